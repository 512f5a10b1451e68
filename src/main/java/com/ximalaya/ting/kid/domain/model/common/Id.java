package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

/**
 * Base of the models that are known by a numeric id.
 */
public abstract class Id implements Serializable {

    public long id;

    public Id(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
