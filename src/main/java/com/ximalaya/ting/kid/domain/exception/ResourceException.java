/*
 * Domain exception naming the ResId of a resource; its code is -1 from the superclass no-argument
 * constructor.
 */
package com.ximalaya.ting.kid.domain.exception;

import com.ximalaya.ting.kid.domain.model.ResId;

public class ResourceException extends DomainException {
    private ResId resId;

    public ResourceException(ResId resId) {
        this.resId = resId;
    }

    public ResId getResId() {
        return this.resId;
    }
}
