/*
 * Turns a paged paid-album response into PaidAlbums, passing the page number, page size, last-page
 * flag and the content list of domain PaidAlbum objects straight through.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.paid.PaidAlbum;
import com.ximalaya.ting.kid.domain.model.paid.PaidAlbums;

import java.util.List;

public class PaidAlbumsWrapper extends BaseWrapper<PaidAlbumsWrapper.Data> implements Convertible<PaidAlbums> {

    @Override
    public PaidAlbums convert() {
        return new PaidAlbums(this.data.pageNo, this.data.pageSize, this.data.last, this.data.content);
    }

    public static class Data {
        int pageNo;
        int pageSize;
        boolean last;
        List<PaidAlbum> content;
    }
}
