package com.ximalaya.ting.kid.domain.exception.auth;

import com.ximalaya.ting.kid.domain.exception.DomainException;

/**
 * The server reports the login token as expired.
 */
public class TokenExpiredException extends DomainException {
}
