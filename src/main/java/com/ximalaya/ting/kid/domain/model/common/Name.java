/*
 * Abstract serializable base that passes the id on to Id and adds a public, mutable name field.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

public abstract class Name extends Id implements Serializable {

    private static final long serialVersionUID = 4037147766043967355L;

    public String name;

    public Name(long id, String name) {
        super(id);
        this.name = name;
    }

}
