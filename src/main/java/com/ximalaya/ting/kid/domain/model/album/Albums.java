/*
 * List page of albums that hands its items, the has-more flag and the total count straight to the
 * generic Items base.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.io.Serializable;
import java.util.List;

/**
 * 内容列表
 */
public class Albums extends Items<Album> implements Serializable {

    public Albums(List<Album> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
