/*
 * Declares the per-user data contract: play records and listening history, collections, search
 * history, and searches with hot words and auto-completion, plus the frequently-played list.
 * Blocking methods return their result directly. Register and unregister pairs report changes to
 * listeners. Callback-based calls deliver results asynchronously, and those that return a
 * CancelToken can be cancelled through TingService.cancel.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.Albums;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlayings;
import com.ximalaya.ting.kid.domain.model.record.Record;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.HotSearches;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.domain.service.listener.SearchHistoryListener;
import com.ximalaya.ting.kid.domain.service.page.KeywordPage;

import java.util.List;

/**
 * 用户数据服务
 */
public interface UserDataService extends TingService {

    /**
     * 获取该声音的记录
     */
    Record getRecord(ResId resId);

    /**
     * 添加记录
     */
    void putRecord(Record record);

    /**
     * 注册监听
     */
    void registerPlayRecordListener(PlayRecordListener listener);

    /**
     * 反注册监听
     */
    void unregisterPlayRecordListener(PlayRecordListener listener);

    /**
     * 添加搜索历史区的dbListener
     *
     * @param dbListener 搜索历史dbListener
     */
    void registerSearchHistoryListener(SearchHistoryListener dbListener);

    /**
     * 取消订阅搜索历史区的dbListener
     *
     * @param dbListener 搜索历史dbListener
     */
    void unregisterSearchHistoryListener(SearchHistoryListener dbListener);

    /**
     * 获取第一条播放记录
     *
     * @param callback 查询结果的回调
     */
    void getFirstPlayRecord(Callback<PlayRecord> callback);

    /**
     * 对应id的播放记录
     *
     * @param id 播放记录id
     * @deprecated
     */
    @Deprecated
    PlayRecord getPlayRecord(long id);

    /**
     * 对应id的播放记录
     *
     * @param id       播放记录id
     * @param callback 查询结果的回调
     */
    void getPlayRecord(long id, Callback<PlayRecord> callback);

    /**
     * 本地播放记录
     */
    List<PlayRecord> getPlayRecords();

    /**
     * Listeners added here are removed with removeCollectionStateListener; the add and remove
     * collection calls are blocking and throw on failure.
     */
    void addCollectionStateListener(CollectionStateListener listener);

    /**
     * 添加收藏（单条）
     */
    boolean addCollection(ResId resId) throws Throwable;

    void removeCollectionStateListener(CollectionStateListener listener);

    /**
     * 删除收藏（单条）
     */
    boolean removeCollection(ResId resId) throws Throwable;


    /**
     * 获取热门搜索
     */
    CancelToken getHotSearches(Callback<List<HotSearches>> callback);

    /**
     * 获取热门词汇
     */
    CancelToken getHotWords(Callback<List<HotWord>> callback);

    /**
     * 获取搜索轮播词
     */
    CancelToken searchCarousel(Callback<List<String>> callback);

    /**
     * 搜索词自动补齐
     */
    CancelToken getAutomatedKeyword(String content, Callback<AutoWord> callback);

    /**
     * 获取搜索关键词搜索到的专辑内容
     *
     * @param page     关键词搜索实体
     * @param callback 回调
     */
    CancelToken searchAlbums(KeywordPage page, Callback<Albums> callback);

    /**
     * Pages by pageNum and pageSize, takes the order through the SearchOrder parameter named
     * isLatest, and delivers an AutoWord through the callback.
     */
    CancelToken searchAlbum(String content, SearchOrder isLatest, int pageNum, int pageSize, Callback<AutoWord> callback);

    /**
     * Same shape as searchAlbum, but with the paging parameters named page and row.
     */
    CancelToken searchTrack(String content, SearchOrder isLatest, int page, int row, Callback<AutoWord> callback);

    void addSearchKey(String key);

    void clearData();

    /**
     * 获取常听
     */
    void getFrequentlyPlayings(Callback<FrequentlyPlayings> callback);

    /**
     * 释放操作.
     */
    void release();

    /**
     * 删除历史收听
     */
    void removePlayRecord(List<PlayRecord> playRecords);

    /**
     * 清空播放记录
     */
    void clearPlayRecords();

    /**
     * 添加一条播放记录
     */
    void addPlayRecord(PlayRecord playRecord);

    /**
     * Batch form of addPlayRecord that takes a whole list.
     */
    void addPlayRecords(List<PlayRecord> playRecords);

    void clearSearchHistory();

    /**
     * 搜索的排序
     */
    enum SearchOrder {
        /**
         * Three constants, given to searchAlbum and searchTrack as their order argument.
         */
        Common,
        LatestUpdate,
        MostStar

    }

}
