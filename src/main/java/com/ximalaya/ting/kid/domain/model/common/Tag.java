/*
 * A serializable tag whose id and name are held by Name.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag extends Name implements Serializable {

    public Tag(long id, String name) {
        super(id, name);
    }
}
