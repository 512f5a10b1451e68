/*
 * Wraps a paged recommendation feed whose entries carry a type string plus optional blocks. The
 * blocks are banners, a home background, a theme, a partition, a listening list and most-listened
 * items. Each Mix converts into a RecommendBItem, copying the type and converting only the blocks
 * that are present.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.HomeBgWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.PartitionWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.ThemeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.TingListWrapper;
import com.ximalaya.ting.kid.domain.model.column.RecommendBItem;

import java.util.List;

public class RecommendBWrapper extends BaseWrapper<RecommendBWrapper.Data> {

    public static class Data {

        public long totalCount;
        public List<Mix> contentList;
        public boolean isLast = true;

    }

    public static class Mix implements Convertible<RecommendBItem> {

        /**
         * The fields are package-private. type is copied as-is and does not choose which blocks
         * get converted.
         */
        String type;
        List<BannerWrapper> bigPicList;
        HomeBgWrapper homeBg;
        ThemeWrapper theme;
        PartitionWrapper homePartition;
        TingListWrapper tingList;
        List<FrequentlyPlayingWrapper> mostListens;

        @Override
        public RecommendBItem convert() {
            // Every non-null block is converted whatever the type, so an entry with several blocks
            // fills several slots, and absent blocks leave their slots unset. bulkConvert is
            // reached unqualified as a static member inherited through the enclosing BaseWrapper
            // subclass.
            RecommendBItem recommendBItem = new RecommendBItem();
            recommendBItem.setType(type);
            if (bigPicList != null) {
                recommendBItem.setBigPicList(bulkConvert(bigPicList));
            }
            if (homeBg != null) {
                recommendBItem.setHomeBg(homeBg.convert());
            }
            if (theme != null) {
                recommendBItem.setTheme(theme.convert());
            }
            if (homePartition != null) {
                recommendBItem.setHomePartition(homePartition.convert());
            }
            if (tingList != null) {
                recommendBItem.setTingList(tingList.convert());
            }
            if (mostListens != null) {
                recommendBItem.setMostListens(bulkConvert(mostListens));
            }
            return recommendBItem;
        }
    }
}
