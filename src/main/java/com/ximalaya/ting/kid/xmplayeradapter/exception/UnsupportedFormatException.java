package com.ximalaya.ting.kid.xmplayeradapter.exception;

/**
 * No fields or constructors beyond Exception's; the type is the signal.
 */
public class UnsupportedFormatException extends Exception{

}
