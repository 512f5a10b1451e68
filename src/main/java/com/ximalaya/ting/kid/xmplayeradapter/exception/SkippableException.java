/*
 * Marker exception; MobileDataPolicy skips to the next media on it, with a capped chain.
 */
package com.ximalaya.ting.kid.xmplayeradapter.exception;

public class SkippableException extends Exception{
}
