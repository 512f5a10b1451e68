/*
 * Domain exception with no extra state; its code is -1 through DomainException's no-argument
 * constructor.
 */
package com.ximalaya.ting.kid.domain.exception;

public class GenericException extends DomainException {
}
