/*
 * Marker exception; MobileDataPolicy retries the current media on it, up to three times.
 */
package com.ximalaya.ting.kid.xmplayeradapter.exception;

public class RetryableException extends Exception {
}
