/*
 * One page of paid albums: its number, its size, whether it is the last page, and the albums on
 * it. The constructor stores the given list as is, without copying.
 */
package com.ximalaya.ting.kid.domain.model.paid;

import java.util.List;

public class PaidAlbums {

    public List<PaidAlbum> getContent() {
        return content;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    int pageSize;

    public boolean isLast() {
        return isLast;
    }

    boolean isLast;
    int pageNo;
    List<PaidAlbum> content;

    public PaidAlbums(int pageNo, int pageSize, boolean isLast, List<PaidAlbum> content) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.isLast = isLast;
        this.content = content;
    }
}
