/*
 * Checked exception that declares no fields or members of its own.
 */
package com.ximalaya.ting.kid.playerservice.source;

public class MediaSourceException extends Exception {
}
