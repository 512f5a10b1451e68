/*
 * Maps one page of a recommendation feed to domain items: Data carries the paging totals and a
 * list of Mix entries, and each Mix becomes a RecommendItem through convert. A Mix fills only the
 * sections whose fields are non-null, so one entry can carry any mix of theme, banner list,
 * listening list, frequently played and home partition content.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.HomePartitionWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.ThemeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.TingListWrapper;
import com.ximalaya.ting.kid.domain.model.column.RecommendItem;

import java.util.List;

public class RecommendWrapper extends BaseWrapper<RecommendWrapper.Data> {

    public static class Data {
        public long totalCount;
        /**
         * Starts true, so the page counts as the last one unless the response sets this field.
         */
        public boolean isLast = true;
        public List<Mix> contentList;
    }

    public static class Mix implements Convertible<RecommendItem> {

        String type;
        ThemeWrapper theme;
        List<BannerWrapper> bigPicList;
        TingListWrapper tingList;
        List<FrequentlyPlayingWrapper> mostListens;
        List<HomePartitionWrapper> homePartitionList;

        @Override
        public RecommendItem convert() {
            // The type is always copied; each null section is skipped and stays unset on the item.
            RecommendItem model = new RecommendItem();
            model.setType(type);
            if (bigPicList != null) {
                model.setBigPicList(bulkConvert(bigPicList));
            }
            if (theme != null) {
                model.setTheme(theme.convert());
            }
            if (homePartitionList != null) {
                model.setHomePartitionList(bulkConvert(homePartitionList));
            }
            if (tingList != null) {
                model.setTingList(tingList.convert());
            }
            if (mostListens != null) {
                model.setMostListens(bulkConvert(mostListens));
            }
            return model;
        }
    }

}
