package com.ximalaya.ting.kid.domain.exception.net;

import com.ximalaya.ting.kid.domain.exception.DomainException;

/**
 * A request succeeded but returned no data.
 */
public class NoDataException extends DomainException {
}
