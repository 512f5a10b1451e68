/*
 * A serializable course category whose id and name are held by the Name base class.
 */
package com.ximalaya.ting.kid.domain.model.course;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

/**
 * 课程分类
 */
public class Category extends Name implements Serializable {

    public Category(long id, String name) {
        super(id, name);
    }
}
