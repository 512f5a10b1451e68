/*
 * Wraps a paged column response whose content list mixes kinds of items. Each item is converted
 * into a ColumnItem according to its type string.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banners;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.HomeBg;

import java.util.List;

public class ColumnItemsWrapper extends BaseWrapper<ColumnItemsWrapper.Data> {

    public static class Data {

        public long totalCount;
        public List<Mix> contentList;
        public boolean isLast = true;

    }

    public static class Mix implements Convertible<ColumnItem> {

        /**
         * theme:主题包
         * album:专辑
         * bigPic:大图
         */
        public String type;
        public AlbumPackageWrapper theme;
        public AlbumWrapper album;
        public List<BannerWrapper> bigPicList;

        @Override
        public ColumnItem convert() {
            // The type is compared with string literals, so a null type throws
            // NullPointerException and an unmatched type returns null. The nested wrapper for the
            // matched branch must be non-null.
            if (type.equals("theme")) {
                return theme.convert();
            } else if (type.equals("bigPic")) {
                // A bigPic item becomes a Banners with a fixed first argument of 1 and a newly
                // constructed HomeBg.
                return new Banners(1, new HomeBg(), BaseWrapper.bulkConvert(bigPicList));
            } else if (type.equals("album")) {
                return album.convert();
            }
            return null;
        }
    }

}
