/*
 * Immutable suggested keyword: id and name from the Name base class plus a type code.
 */
package com.ximalaya.ting.kid.domain.model.search;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class AutomatedKeyword extends Name implements Serializable {

    /**
     * Type code for album keywords; no other code is named here.
     */
    public static final int TYPE_ALBUM = 1;

    public final int type;

    public AutomatedKeyword(long id, String name, int type) {
        super(id, name);
        this.type = type;
    }

    @Override
    public String toString() {
        return "AutomatedKeyword{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

}
