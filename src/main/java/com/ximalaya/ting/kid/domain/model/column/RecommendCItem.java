/*
 * One section of a type-C home feed. itemType holds a numeric section code from the TYPE_
 * constants, and the payload fields beside it carry data for partitions, banners, most-listened
 * albums, picture-book lists, listening lists, courses, ranks and a capsule banner. Header fields
 * (title, more text and link) and ids are public and also have accessors, while payload fields are
 * private and reached only through getters and setters. Nothing here checks that itemType matches
 * the payload that is set.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;
import com.ximalaya.ting.kid.domain.model.album.ReadAlbum;
import com.ximalaya.ting.kid.domain.model.course.Course;
import com.ximalaya.ting.kid.domain.model.course.UserCourse;
import com.ximalaya.ting.kid.domain.model.rank.Rank;

import java.util.List;

public class RecommendCItem {

    /**
     * Codes for itemType. The numbering skips 13, 14 and 18, so a new code must use a value not
     * already listed to avoid colliding with an existing section.
     */
    public static final int TYPE_FOCUS = 1;
    public static final int TYPE_PARTITION = 2;
    public static final int TYPE_NO_LOGIN = 3;
    public static final int TYPE_MOST_LISTEN = 4;
    public static final int TYPE_VIP = 5;
    public static final int TYPE_THEME_H = 6;
    public static final int TYPE_THEME_V = 7;
    public static final int TYPE_THEME_RANK = 8;
    public static final int TYPE_THEME_FEED = 9;
    public static final int TYPE_TEXTBOOK = 10;
    public static final int TYPE_TEXTBOOK_RECOMMEND = 11;
    public static final int TYPE_YZ_IMAGE = 12;

    public static final int TYPE_CAPSULE = 15;
    public static final int TYPE_IMAGE_RESOURCES = 16;
    public static final int TYPE_THEME_H_V2 = 17;

    public static final int TYPE_COURSE_RECOMMEND = 19; // 课推荐列表
    public static final int TYPE_COURSE_LEARN = 20; // 正在学习

    public static final int TYPE_READ_ALBUM = 21; // 推荐绘本
    public static final int TYPE_READ_WALL = 22;//绘本阅读排名
    public static final int TYPE_READ_STAT = 23;//绘本阅读统计

    /**
     * Public fields; direct assignment and the setters write the same storage, so either path is
     * seen by the getters.
     */
    public String dataTag;
    public String title;
    public String moreText;
    public String moreLink;
    /**
     * Defaults to 0, which matches none of the TYPE_ codes, so an item whose type was never set
     * fits no known section.
     */
    public int itemType;
    public int viewId;
    public int pageId;
    public String itemId;
    /**
     * Payload fields default to null, so a getter returns null for any section data that was never
     * set.
     */
    private Partition mPartition;
    private HomeBg mHomeBg;
    private ReadStat mReadStat;
    private List<ReadWall> mReadWallList;
    /**
     * mBanners is a list, while mCapsule holds a single Banner of the same type.
     */
    private List<Banner> mBanners;
    /**
     * Most-listened entries here are HomeAlbum cards, unlike the FrequentlyPlaying list in
     * RecommendBItem.
     */
    private List<HomeAlbum> mMostListens;
    private List<ReadAlbum> mReadAlbumList;
    /**
     * A list of TingList, whereas RecommendBItem holds a single TingList.
     */
    private List<TingList> mTingList;
    /**
     * Reached through getRecommendList and setRecommendList, not by its type name.
     */
    private ThemeItemC mRecommendList;
    private List<Course> mCourseList;
    private List<UserCourse> mCourseHistoryList;
    private List<Rank> mRanks;
    private Banner mCapsule;


    public List<Banner> getBanners() {
        return mBanners;
    }

    public Banner getCapsule() {
        return mCapsule;
    }

    public List<UserCourse> getCourseHistoryList() {
        return mCourseHistoryList;
    }

    public List<Course> getCourseList() {
        return mCourseList;
    }

    public String getDataTag() {
        return dataTag;
    }

    public HomeBg getHomeBg() {
        return mHomeBg;
    }

    public String getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public String getMoreText() {
        return moreText;
    }

    public List<HomeAlbum> getMostListens() {
        return mMostListens;
    }

    public int getPageId() {
        return pageId;
    }

    public Partition getPartition() {
        return mPartition;
    }

    public List<Rank> getRanks() {
        return mRanks;
    }

    public List<ReadAlbum> getReadAlbumList() {
        return mReadAlbumList;
    }

    public ReadStat getReadStat() {
        return mReadStat;
    }

    public List<ReadWall> getReadWallList() {
        return mReadWallList;
    }

    public ThemeItemC getRecommendList() {
        return mRecommendList;
    }

    public List<TingList> getTingList() {
        return mTingList;
    }

    public String getTitle() {
        return title;
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * Lists are stored by reference, so edits the caller makes after setting show through the
     * getters.
     */
    public void setBanners(List<Banner> banners) {
        this.mBanners = banners;
    }

    public void setCapsule(Banner capsule) {
        this.mCapsule = capsule;
    }

    public void setCourseHistoryList(List<UserCourse> courseHistoryList) {
        this.mCourseHistoryList = courseHistoryList;
    }

    public void setCourseList(List<Course> courseList) {
        this.mCourseList = courseList;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public void setHomeBg(HomeBg homeBg) {
        this.mHomeBg = homeBg;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public void setMostListens(List<HomeAlbum> mostListens) {
        this.mMostListens = mostListens;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPartition(Partition partition) {
        this.mPartition = partition;
    }

    public void setRanks(List<Rank> ranks) {
        this.mRanks = ranks;
    }

    public void setReadAlbumList(List<ReadAlbum> readAlbumList) {
        this.mReadAlbumList = readAlbumList;
    }

    public void setReadStat(ReadStat readStat) {
        this.mReadStat = readStat;
    }

    public void setReadWallList(List<ReadWall> readWallList) {
        this.mReadWallList = readWallList;
    }

    public void setRecommendList(ThemeItemC recommendList) {
        this.mRecommendList = recommendList;
    }

    public void setTingList(List<TingList> tingList) {
        this.mTingList = tingList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
