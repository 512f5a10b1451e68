/*
 * A serializable named column; its id and name live in the Name base class.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

/**
 * 栏目
 */
public class Column extends Name implements Serializable {

    public Column(long id, String name) {
        super(id, name);
    }
}
