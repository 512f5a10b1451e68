/*
 * Marker exception; MobileDataPolicy skips to the next media when it sees one.
 */
package com.ximalaya.ting.kid.xmplayeradapter.exception;

public class AbortException extends Exception {
}
