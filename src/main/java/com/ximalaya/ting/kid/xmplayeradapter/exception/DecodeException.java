/*
 * Has only the default constructor, so it carries no message; only its type matters.
 */
package com.ximalaya.ting.kid.xmplayeradapter.exception;

public class DecodeException extends  Exception{
}
