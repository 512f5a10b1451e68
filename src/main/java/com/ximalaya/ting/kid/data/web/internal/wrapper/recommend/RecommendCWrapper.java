/*
 * Describes one page of a mixed recommendation feed: Data carries paging flags and a list of Mix
 * entries, and each Mix converts itself into a RecommendCItem. Every entry copies its shared
 * header fields and background, then its itemType picks which payload, if any, is attached. Banner
 * entries arrive as a raw JSON array that is parsed only at conversion time, while the other
 * payloads are already-typed wrappers run through bulkConvert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BannerV2Wrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.data.web.internal.wrapper.HomeAlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ReadStatWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ReadWallWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.CoursesWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.UserCoursesWrapper;
import com.ximalaya.ting.kid.domain.model.album.ReadAlbum;
import com.ximalaya.ting.kid.domain.model.column.Banner;
import com.ximalaya.ting.kid.domain.model.column.HomeBg;
import com.ximalaya.ting.kid.domain.model.column.RecommendCItem;
import com.ximalaya.ting.kid.domain.model.column.ThemeItemC;
import com.ximalaya.ting.kid.domain.model.rank.Rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecommendCWrapper extends BaseWrapper<RecommendCWrapper.Data> {

    /**
     * Page-level payload; content defaults to an immutable empty list, and isLast, totalSize,
     * pageSize and currentPage place this page within the feed.
     */
    public static class Data {
        public boolean isLast;
        public Map<String, String> groupMap;
        public List<Mix> content = Collections.emptyList();
        public int totalSize;
        public int pageSize;
        public int currentPage;
    }


    /**
     * One feed entry of any kind; convert reads the common header fields plus only the fields that
     * belong to its itemType branch.
     */
    static class Mix implements Convertible<RecommendCItem> {
        //推荐类
        int pageId;
        BannersWrapper banner;

        //运营数据
        String itemId;

        String link;
        String coverPath;

        List<Rank> ranks;
        int groupId;
        String groupTitle;

        String title;
        int itemType;

        int viewId;
        String moreLink;
        String moreText;
        int uiType;
        String dataTag;

        List<HomePartitionWrapper> homePartitionList = Collections.emptyList();
        List<HomeAlbumWrapper> mostListens = Collections.emptyList();

        ReadStatWrapper readPageCard;
        List<ReadWallWrapper> readWorkList;

        int bgType;
        String bgInvoke;
        List<UserCoursesWrapper.UserCourseWrapper> courseHistory;

        List<HomeAlbumWrapper> albumList = Collections.emptyList();
        /**
         * Defaults to 1 and is copied into the ThemeItemC of type-21 entries as its column value.
         */
        int column = 1;
        int grade;
        List<TingListWrapper> tingListList = Collections.emptyList();

        int type;

        // for Course
        List<CoursesWrapper.RecommendItem> courses;
        boolean hasMore;
        int term;
        String viewCoverUrl;
        int twoOrFour;


        /**
         * Kept as raw JSON so it can be parsed later; only type 1 reads it, as a banner list.
         */
        JsonArray items;

        String baseMapPath;

        int currentPage;
        int pageSize;
        boolean isLast;
        boolean isMoreGroup;


        @Override
        public RecommendCItem convert() {
            RecommendCItem item = new RecommendCItem();
            item.itemType = itemType;
            item.pageId = pageId;
            item.title = title;
            item.moreLink = moreLink;
            item.moreText = moreText;
            item.itemId = itemId;
            item.dataTag = dataTag;
            item.viewId = viewId;

            HomeBg homeBg = new HomeBg();
            homeBg.setBgType(bgType);
            homeBg.setBgInvoke(bgInvoke);
            item.setHomeBg(homeBg);


            switch (itemType) {
                case 1: {
                    if (items != null) {
                        // Parses the raw array with the shared ResponseHandler gson, using a
                        // TypeToken so the elements become BannerV2Wrapper, then converts each
                        // one; a null array yields an empty banner list instead.
                        List<BannerV2Wrapper> bannerList = ResponseHandler
                                .gson.fromJson(items, new TypeToken<List<BannerV2Wrapper>>() {
                        }.getType());
                        item.setBanners(bulkConvert(bannerList));
                    } else
                        item.setBanners(Collections.emptyList());
                }
                break;
                case 4:
                    item.setMostListens(bulkConvert(mostListens));
                    break;

                case 8:
                    // Ranks are already domain objects and are attached as the same list without
                    // conversion.
                    item.setRanks(ranks);
                    break;
                case 15:
                    // A capsule is a single Banner built from link and coverPath, with the
                    // remaining constructor arguments fixed.
                    item.setCapsule(new Banner(1, link, coverPath, null, 0L, null));
                    break;
                case 19:
                    // Types 19, 20, 22 and 23 attach their payload only when the source is
                    // non-null; otherwise the item's matching field is left untouched.
                    if (courses != null)
                        item.setCourseList(bulkConvert(courses));
                    break;
                case 20:
                    if (courseHistory != null)
                        item.setCourseHistoryList(bulkConvert(courseHistory));
                    break;
                case 21:
                    if (albumList != null) {
                        // Copies four fields of each HomeAlbumWrapper into a ReadAlbum by hand;
                        // for example two albums give a two-element list in the same order.
                        List<ReadAlbum> readAlbums = new ArrayList<>();
                        for (HomeAlbumWrapper homeAlbumWrapper : albumList) {
                            ReadAlbum readAlbum = new ReadAlbum();
                            readAlbum.id = homeAlbumWrapper.albumId;
                            readAlbum.coverPath = homeAlbumWrapper.coverPath;
                            readAlbum.isRead = homeAlbumWrapper.isRead;
                            readAlbum.title = homeAlbumWrapper.title;
                            readAlbums.add(readAlbum);
                        }
                        item.setReadAlbumList(readAlbums);
                        // Layout settings uiType and column travel in a ThemeItemC attached next
                        // to the read albums, and only when albumList is non-null.
                        ThemeItemC themeItemC = new ThemeItemC();
                        themeItemC.setUiType(uiType);
                        themeItemC.setColumn(column);
                        item.setRecommendList(themeItemC);
                    }
                    break;
                case 22:
                    if (readWorkList != null)
                        item.setReadWallList(bulkConvert(readWorkList));
                    break;
                case 23:
                    if (readPageCard != null)
                        item.setReadStat(readPageCard.convert());
                    break;
            }

            return item;
        }
    }
}
