/*
 * Wraps one tag text as an ITagEntity whose tag string is that text.
 */
package com.ximalaya.ting.kid.widget.course;

import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;

import java.util.Objects;

/**
 * 依据标签文本构建标签实体
 */
public final class StringTagEntity implements ITagEntity {

    public final String tagText;

    public StringTagEntity(String tagText) {
        this.tagText = tagText;
    }

    @Override
    public final String getTagString() {
        // A null text is accepted by the constructor but throws NullPointerException here, when
        // the tag string is read.
        Objects.requireNonNull(tagText);
        return tagText;
    }
}
