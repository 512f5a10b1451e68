package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.DomainException;

/**
 * A request the server refused for a business reason.
 */
public class BusinessException extends DomainException {
}
