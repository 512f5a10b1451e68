/*
 * Implements the user-data service for one account and, optionally, one child, combining local
 * stores and web calls. Play history calls are forwarded to a PlayRecordManager and resource
 * records to a RecordService, both built in the constructor on the shared database looper, so
 * dbHandlerThread must be started before any instance is made. Each web call builds a parameter
 * map, adds the user ids through addUserIds, and passes a handler that converts the response
 * wrapper for the callback. Search history is read and written whole through the DataStore;
 * synchronized methods guard that read-modify-write, and listeners are told about each saved list.
 */
package com.ximalaya.ting.kid.data;

import android.os.HandlerThread;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.data.download.PlayRecordManager;
import com.ximalaya.ting.kid.data.internal.record.RecordService;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BooleanWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.FrequentlyPlayingsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.AutoWordWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.HotSearchResultWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.HotWordsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.SearchAlbumsWrapper;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.album.Albums;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlayings;
import com.ximalaya.ting.kid.domain.model.record.Record;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.HotSearches;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.domain.service.listener.SearchHistoryListener;
import com.ximalaya.ting.kid.domain.service.page.KeywordPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * UserDataService of one account, or of one of its children. Play history goes through a
 * PlayRecordManager and resource records through a RecordService, both working on the
 * dbHandlerThread; search, hot words, collections and frequently played come from the web
 * service. The search history is kept in the DataStore under a key of its own per child.
 */
public class UserDataImpl extends BaseTingService implements UserDataService {

    /**
     * Set by the application once the thread has started; every instance posts its database work
     * to this thread's looper.
     */
    public static HandlerThread dbHandlerThread;

    /**
     * Both the web calls here and the PlayRecordManager go through this client.
     */
    private WebServiceClient httpClient;
    private DataStore dataStore;
    /**
     * account and child may be null; addUserIds then leaves out their ids and searchHistoryKey
     * uses 0 for the child.
     */
    private Account account;
    private Child child;

    private PlayRecordManager playRecordManager;
    private RecordService recordService;

    /**
     * Copy-on-write sets let a listener unregister during a notification loop without a
     * ConcurrentModificationException; a listener added twice is held only once.
     */
    private final Set<PlayRecordListener> playRecordListeners = new CopyOnWriteArraySet<>();
    private final Set<SearchHistoryListener> searchHistoryListeners = new CopyOnWriteArraySet<>();
    private final Set<CollectionStateListener> collectionStateListeners = new CopyOnWriteArraySet<>();

    /**
     * The manager keeps a single listener, so this one passes every change on to all registered
     * listeners.
     */
    private final PlayRecordListener playRecordDispatcher = records -> {
        for (PlayRecordListener listener : playRecordListeners) {
            listener.onPlayRecordChanged(records);
        }
    };

    public UserDataImpl(WebServiceEnv env, WebServiceClient httpClient, DataStore dataStore,
                        Account account, Child child, MMKV cache) {
        super(env, cache);
        this.httpClient = httpClient;
        this.dataStore = dataStore;
        this.account = account;
        this.child = child;
        // service comes from BaseTingService, which receives env and cache first; if the
        // dbHandlerThread field was never set, getLooper() throws a NullPointerException here.
        playRecordManager = new PlayRecordManager(httpClient, service, env.getContext(),
                dbHandlerThread.getLooper(), account, child);
        recordService = new RecordService(env.getContext(), dbHandlerThread.getLooper(), account, child);
    }

    /**
     * Adds uid and babyId only when an account or a child exists.
     */
    private void addUserIds(Map<String, Object> m) {
        // With neither present, the map carries only the request's own parameters.
        if (account != null) {
            m.put("uid", account.getId());
        }
        if (child != null) {
            m.put("babyId", child.getId());
        }
    }

    @Override
    public Record getRecord(ResId resId) {
        return recordService.get(resId);
    }

    @Override
    public void putRecord(Record record) {
        recordService.put(record);
    }

    @Override
    public void registerPlayRecordListener(PlayRecordListener listener) {
        playRecordListeners.add(listener);
        // Registering queues a notify, so the listeners get the current list from the database
        // thread.
        playRecordManager.registerListener(playRecordDispatcher);
    }

    @Override
    public void unregisterPlayRecordListener(PlayRecordListener listener) {
        // Only the set shrinks; the dispatcher stays attached to the manager until release().
        playRecordListeners.remove(listener);
    }

    @Override
    public void registerSearchHistoryListener(SearchHistoryListener dbListener) {
        searchHistoryListeners.add(dbListener);
        // The new listener gets the current list at once, on the caller's thread.
        dbListener.onSearchHistoryChanged(getSearchHistory());
    }

    @Override
    public void unregisterSearchHistoryListener(SearchHistoryListener dbListener) {
        searchHistoryListeners.remove(dbListener);
    }

    @Override
    public void getFirstPlayRecord(Callback<PlayRecord> callback) {
        playRecordManager.getLatestRecord(callback);
    }

    /**
     * Reads the local records on the caller's thread and returns the one of this album, or null.
     */
    @Deprecated
    @Override
    public PlayRecord getPlayRecord(long id) {
        List<PlayRecord> records = playRecordManager.getLocalRecords();
        if (records != null) {
            for (PlayRecord record : records) {
                if (record.albumId == id) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public void getPlayRecord(long id, Callback<PlayRecord> callback) {
        playRecordManager.getRecordByAlbumId(id, callback);
    }

    @Override
    public List<PlayRecord> getPlayRecords() {
        return playRecordManager.getLocalRecords();
    }

    @Override
    public void addCollectionStateListener(CollectionStateListener listener) {
        collectionStateListeners.add(listener);
    }

    @Override
    public void removeCollectionStateListener(CollectionStateListener listener) {
        collectionStateListeners.remove(listener);
    }

    @Override
    public boolean addCollection(ResId resId) throws Throwable {
        // The result is used directly, so the request and its parsing block the caller until the
        // server answers.
        return changeCollection(service.subscribeAddUrl(), resId, true);
    }

    @Override
    public boolean removeCollection(ResId resId) throws Throwable {
        return changeCollection(service.cancelSubscribeUrl(), resId, false);
    }

    /**
     * A track (type 6) is sent with its album and type "1", as the subscribed-track list asks for
     * it; albums and picture books are sent by album id. Listeners hear of a successful change.
     */
    private boolean changeCollection(String url, ResId resId, boolean collected) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        // Example: track 42 of album 7 sends albumId 7, trackId 42 and type "1"; album 7 sends
        // only albumId 7.
        if (resId.getResType() == ResId.RES_TYPE_MEDIA_OF_ALBUM) {
            m.put("albumId", resId.getGroupId());
            m.put("trackId", resId.getId());
            m.put("type", "1");
        } else {
            m.put("albumId", resId.getId());
        }
        addUserIds(m);
        boolean success = new ResponseParser<Boolean, BooleanWrapper>(httpClient.executePostMap(url, m)) {
            @Override
            protected Boolean transform(BooleanWrapper wrapper) {
                // Any ret other than 0 counts as failure and leaves the listeners untouched.
                return wrapper.ret == 0;
            }
        }.parse();
        if (success) {
            // Listeners run on the thread that made the request, after the server has confirmed
            // the change.
            for (CollectionStateListener listener : collectionStateListeners) {
                listener.onCollectionStateChanged(collected, resId);
            }
        }
        return success;
    }

    @Override
    public CancelToken getHotSearches(Callback<List<HotSearches>> callback) {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        // The client returns a token the caller can use to cancel; the handler turns the wrapper
        // into the domain list before calling onSuccess.
        return httpClient.getWithParams(service.hotSearchListUrl(), m,
                new ResponseHandler<List<HotSearches>, HotSearchResultWrapper>(callback) {
                    @Override
                    protected void handleResult(HotSearchResultWrapper wrapper, Callback<List<HotSearches>> callback) {
                        callback.onSuccess(wrapper.convert());
                    }
                });
    }

    @Override
    public CancelToken getHotWords(Callback<List<HotWord>> callback) {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        return httpClient.getWithParams(service.hotWordUrl(), m,
                new ResponseHandler<List<HotWord>, HotWordsWrapper>(callback) {
                    @Override
                    protected void handleResult(HotWordsWrapper wrapper, Callback<List<HotWord>> callback) {
                        callback.onSuccess(HotWordsWrapper.bulkConvert(wrapper.data));
                    }
                });
    }

    /**
     * WebUrlProvider has no search carousel endpoint, so the request fails at once through the
     * callback and no token is returned.
     */
    @Override
    public CancelToken searchCarousel(Callback<List<String>> callback) {
        callback.onError(new UnsupportedOperationException("no search carousel endpoint"));
        return null;
    }

    @Override
    public CancelToken getAutomatedKeyword(String content, Callback<AutoWord> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("keyValue", content);
        addUserIds(m);
        return httpClient.getWithParams(service.associativeWordUrl(), m,
                new ResponseHandler<AutoWord, AutoWordWrapper>(callback) {
                    @Override
                    protected void handleResult(AutoWordWrapper wrapper, Callback<AutoWord> callback) {
                        callback.onSuccess(wrapper.convert());
                    }
                });
    }

    @Override
    public CancelToken searchAlbums(KeywordPage page, Callback<Albums> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("keyValue", page.text);
        m.put("currentPage", page.pageNum);
        m.put("pageSize", page.pageSize);
        addUserIds(m);
        // Unlike the GET calls above, the keyword search posts its map.
        return httpClient.postMap(service.searchUrl(), m,
                new ResponseHandler<Albums, SearchAlbumsWrapper>(callback) {
                    @Override
                    protected void handleResult(SearchAlbumsWrapper wrapper, Callback<Albums> callback) {
                        callback.onSuccess(wrapper.convert());
                    }
                });
    }

    @Override
    public CancelToken searchAlbum(String content, SearchOrder isLatest, int pageNum, int pageSize, Callback<AutoWord> callback) {
        // Album and track searches share one endpoint and differ only in the type value, "album"
        // or "record".
        return search("album", content, isLatest, pageNum, pageSize, callback);
    }

    @Override
    public CancelToken searchTrack(String content, SearchOrder isLatest, int page, int row, Callback<AutoWord> callback) {
        return search("record", content, isLatest, page, row, callback);
    }

    /**
     * Same body as the album search of FlowApi: LatestUpdate is sort type 2, MostStar 3 and every
     * other order 1.
     */
    private CancelToken search(String type, String content, SearchOrder order, int page, int pageSize, Callback<AutoWord> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("keyValue", content);
        m.put("currentPage", page);
        m.put("pageSize", pageSize);
        // Example: MostStar sends sortType 3, while a null order matches neither comparison and
        // sends 1.
        m.put("sortType", order == SearchOrder.LatestUpdate ? 2 : order == SearchOrder.MostStar ? 3 : 1);
        addUserIds(m);
        return httpClient.postMap(service.v2SearchUrl(), m,
                new ResponseHandler<AutoWord, AutoWordWrapper>(callback) {
                    @Override
                    protected void handleResult(AutoWordWrapper wrapper, Callback<AutoWord> callback) {
                        callback.onSuccess(wrapper.convert());
                    }
                });
    }

    private String searchHistoryKey() {
        // Without a child the key is "search_history_0", so every instance without a child that
        // uses the same DataStore shares one history.
        return "search_history_" + (child != null ? child.getId() : 0);
    }

    @SuppressWarnings("unchecked")
    private synchronized List<String> getSearchHistory() {
        // Whatever object is stored under the key is cast unchecked to a list of strings; when
        // nothing is stored, the result is an empty list.
        List<String> history = (List<String>) dataStore.getObject(searchHistoryKey());
        return history != null ? history : new ArrayList<>();
    }

    private synchronized void saveSearchHistory(ArrayList<String> history) {
        // The whole list is written back each time, and listeners then receive the same list
        // object that was stored.
        dataStore.putObject(searchHistoryKey(), history);
        for (SearchHistoryListener listener : searchHistoryListeners) {
            listener.onSearchHistoryChanged(history);
        }
    }

    /**
     * The key moves to the front; an earlier entry of the same key is dropped.
     */
    @Override
    public synchronized void addSearchKey(String key) {
        // A copy is edited, so the list read from the store is never changed in place.
        ArrayList<String> history = new ArrayList<>(getSearchHistory());
        // remove(Object) drops only the first equal entry, but because every add removes before
        // inserting, the list stays free of duplicates. Example: [b, a] plus a gives [a, b]. There
        // is no size cap, so each new distinct key makes the list longer.
        history.remove(key);
        history.add(0, key);
        saveSearchHistory(history);
    }

    @Override
    public synchronized void clearSearchHistory() {
        // Clearing also notifies the listeners, with an empty list.
        saveSearchHistory(new ArrayList<>());
    }

    /**
     * Drops this user's local play history and records and the search history.
     */
    @Override
    public void clearData() {
        // The steps run in order: play history, then records, then search history, which is the
        // only step that notifies listeners from this class.
        playRecordManager.release();
        recordService.clear();
        clearSearchHistory();
    }

    @Override
    public void getFrequentlyPlayings(Callback<FrequentlyPlayings> callback) {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        // No token is returned, so the caller cannot cancel this request.
        httpClient.getWithParams(service.mostListenRecordUrl(), m,
                new ResponseHandler<FrequentlyPlayings, FrequentlyPlayingsWrapper>(callback) {
                    @Override
                    protected void handleResult(FrequentlyPlayingsWrapper wrapper, Callback<FrequentlyPlayings> callback) {
                        callback.onSuccess(wrapper.convert());
                    }
                });
    }

    /**
     * Stops the play record handler and closes its database, and releases the record managers.
     */
    @Override
    public void release() {
        // The listener sets are emptied first, so nothing the dispatcher passes on during teardown
        // reaches the old listeners.
        playRecordListeners.clear();
        searchHistoryListeners.clear();
        collectionStateListeners.clear();
        // The dispatcher is detached from the manager; the search history in the DataStore is left
        // in place.
        playRecordManager.unregisterListener();
        recordService.release();
    }

    @Override
    public void removePlayRecord(List<PlayRecord> playRecords) {
        // These four writes pass the records to the manager unchanged.
        playRecordManager.removeRecords(playRecords);
    }

    @Override
    public void clearPlayRecords() {
        playRecordManager.clearAll();
    }

    @Override
    public void addPlayRecord(PlayRecord playRecord) {
        playRecordManager.addRecord(playRecord);
    }

    @Override
    public void addPlayRecords(List<PlayRecord> playRecords) {
        playRecordManager.addRecords(playRecords);
    }
}
