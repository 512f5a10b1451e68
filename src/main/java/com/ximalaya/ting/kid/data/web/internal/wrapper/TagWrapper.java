package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.common.Tag;

/**
 * Album tag: id and name pass into Tag unchanged.
 */
public class TagWrapper implements Convertible<Tag> {

    public long tagId;
    public String tagName;

    @Override
    public Tag convert() {
        return new Tag(tagId, tagName);
    }
}
