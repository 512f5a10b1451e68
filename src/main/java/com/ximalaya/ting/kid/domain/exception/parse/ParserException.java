package com.ximalaya.ting.kid.domain.exception.parse;

import com.ximalaya.ting.kid.domain.exception.DomainException;

/**
 * A response or media could not be parsed.
 */
public class ParserException extends DomainException {
}
