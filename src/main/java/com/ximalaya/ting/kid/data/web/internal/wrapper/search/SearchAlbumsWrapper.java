package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.AlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.album.Albums;

import java.util.List;

/**
 * One page of albums found by keyword, with the album fields AutoWordWrapper reads. The server's
 * albumIsLast flag is inverted into a has-more flag.
 */
public class SearchAlbumsWrapper extends BaseWrapper<SearchAlbumsWrapper.Data> implements Convertible<Albums> {

    public static class Data {
        public int albumTotalCount;
        public boolean albumIsLast = true;
        public List<AlbumWrapper> albumList;
    }

    @Override
    public Albums convert() {
        return new Albums(bulkConvert(data.albumList), !data.albumIsLast, data.albumTotalCount);
    }
}
