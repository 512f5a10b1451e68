/*
 * Marker exception; MobileDataPolicy moves to the next media on it, without a cap.
 */
package com.ximalaya.ting.kid.xmplayeradapter.exception;

public class SourceException extends Exception{
}
