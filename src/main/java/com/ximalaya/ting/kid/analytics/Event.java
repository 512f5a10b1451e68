/*
 * Builds one analytics event as a map of named properties plus a creation time, filled through
 * chained setters that each return the same Event. Callers describe context in the nested Page and
 * Item holders, then pass them to setCurPage, setPrePage, setRootPage, setCurItem, setPreItem or
 * setRootItem, which copy the holder's fields into the map through the package-private
 * single-value setters. Most setters drop null, empty or negative input and keep any earlier
 * value, while the root page, page id, module, item and item id setters remove their key instead.
 * send passes the event to Analytics.add, and the map stays live, so setters or getProps can still
 * change it afterwards.
 */
package com.ximalaya.ting.kid.analytics;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 埋点信息
 */
public class Event {

    /**
     * Keys under which values are stored in the props map. Several setters write the same text as
     * a literal rather than through the constant, so changing a key's text means changing the
     * constant and those literals together.
     */
    public static final String CUR_PAGE = "currPage";
    public static final String CUR_PAGE_ID = "currPageId";
    public static final String PRE_PAGE = "prevPage";
    public static final String PRE_PAGE_ID = "prevPageId";
    public static final String ROOT_PAGE = "rootPage";
    public static final String ROOT_PAGE_ID = "rootPageId";
    public static final String CUR_PAGE_TYPE = "currPageType";
    public static final String PRE_PAGE_DURATION = "prevDurationTime";
    public static final String CUR_MODULE = "currModule";
    public static final String CUR_MODULE_ID = "currModuleId";
    public static final String CUR_MODULE_TYPE = "currModuleType";
    public static final String ROOT_MODULE_NAME = "rootModuleName";
    public static final String ROOT_MODULE_ID = "rootModuleId";
    public static final String PRE_MODULE_NAME = "prevModuleName";
    public static final String MODULE_NAME = "moduleName";
    public static final String CUR_ITEM_STATUS = "currItemStatus";
    public static final String CUR_ITEM_POSITION = "currItemPosition";
    public static final String CUR_ITEM = "currItem";
    public static final String PRE_MODULE = "prevModule";
    public static final String ROOT_MODULE = "rootModule";
    public static final String SRC_POSITION = "srcPosition";
    public static final String MODULE_POSITION = "modulePosition";
    public static final String ROOT_ITEM = "rootItem";
    public static final String START_AT = "startAt";
    public static final String END_AT = "endAt";
    public static final String IS_VIP = "isVIP";
    public static final String IS_FREE = "isFree";
    public static final String CUR_ITEM_TYPE = "currItemType";
    public static final String CUR_ITEM_ID = "currItemId";
    public static final String PRE_ITEM = "prevItem";
    public static final String PRE_ITEM_ID = "prevItemId";
    public static final String ROOT_ITEM_ID = "rootItemId";
    public static final String PRE_MODULE_ID = "prevModuleId";
    public static final String KEYWORD = "keyword";
    public static final String ACTION_URL = "action-url";
    public static final String SEARCH_ID = "searchId";
    public static final String STYLE = "moduleStyle";
    public static final String CUR_POSITION = "currPosition";
    public static final String PLAY_DURATION = "duration";
    public static final String PLAY_START_TIME = "startTime";
    public static final String PLAY_END_TIME = "endTime";
    public static final String PLAY_TYPE = "playType";
    public static final String PLAY_PROCESS = "playProcess";
    public static final String BANNER_BM = "bm";
    public static final String BANNER_BR = "br";
    public static final String CUR_MODULE_POSITION = "currModulePosition";
    public static final String ALBUM_ID = "albumId";
    public static final String TRACK_ID = "trackId";
    public static final String SERVICE_ID = "serviceId";
    public static final String PLAY_PROGRESS = "playedSecs";
    public static final String TRACK_DURATION = "trackDuration";
    public static final String OFFLINE_FLAG = "offlineFlag";
    public static final String PICTURE = "picture";
    public static final String NAME = "name";
    public static final String RESULTS = "resultID";
    public static final String REC_TRACK = "recTrack";
    public static final String REC_SRC = "recSrc";
    public static final String TOTAL_NUMBER = "totalReturnNumber";
    public static final String LOGIN_TYPE = "loginMethod";
    public static final String PERMISSION_TYPE = "premissionType";
    public static final String PERMISSION_GRANTED = "premissionGranted";
    public static final String SEQ = "id";
    public static final String USER_ID = "user_id";
    public static final String SESSION = "trace_id";
    /**
     * Values for setServiceId that name the kind of event; isPlayEvent compares against
     * SERVICE_PLAY, so that value decides which events count as play events.
     */
    public static final String SERVICE_ACTIVE = "engagement";
    public static final String SERVICE_PLAY = "played";
    public static final String SERVICE_SHARE = "share";
    public static final String SERVICE_CLICK = "click";
    public static final String SERVICE_DIALOG = "dialog";
    public static final String SERVICE_PAGE_VIEW = "PageView";
    public static final String SERVICE_ITEM_PAGE_VIEW = "ItemPageView";
    public static final String SERVICE_BAR_VIEW = "barView";
    public static final String SERVICE_LAUNCH = "openAPP";
    public static final String SERVICE_LOGIN = "loginSusseed";
    public static final String SERVICE_LEAVE = "sleep";
    public static final String SERVICE_REQUEST_PERMISSION = "premissionChange";
    /**
     * Values meant for setLoginType, which stores whatever non-empty string it is given without
     * checking it against this set.
     */
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WEIBO = "weibo";
    public static final String LOGIN_TYPE_WECHAT = "weixin";
    public static final String LOGIN_TYPE_PASSWORD = "password";
    public static final String LOGIN_TYPE_VERIFY_CODE = "security-code";
    public static final String TAG = "tag";
    public static final String TYPE = "type";

    /**
     * Holds every property of the event, starting with the appName entry from the constructor.
     * HashMap accepts null values, so setKeyword and setType can store a null under their key.
     */
    private Map<String, Object> mProps = new HashMap<>();

    /**
     * Fixed once in the constructor, so it records when the event was created, not when send was
     * called.
     */
    private long mTimestamp;

    /**
     * Every event starts with appName set to "kid-event" and the current wall-clock time in
     * milliseconds; setProp with key "appName" can overwrite that entry later.
     */
    public Event() {
        mProps.put("appName", "kid-event");
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * Returns the map itself, not a copy, so changes made through it show up in this event.
     */
    public Map<String, Object> getProps() {
        return mProps;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * True only when the serviceId entry equals "played", for example after
     * setServiceId(SERVICE_PLAY); without a serviceId entry the result is false. The entry is cast
     * to String before comparing.
     */
    public boolean isPlayEvent() {
        String id = (String) mProps.get(SERVICE_ID);
        return id != null && id.equals(SERVICE_PLAY);
    }

    /**
     * Hands this event to Analytics.add and returns nothing, so it ends a setter chain.
     */
    public void send() {
        Analytics.add(this);
    }

    /**
     * Accepts zero and positive values only; int arguments widen to long here. For example, an
     * Item whose position was never set carries -1, so setCurItemPosition(-1) fails this check and
     * writes nothing.
     */
    private boolean checkArg(long value) {
        return value >= 0;
    }

    /**
     * Rejects both null and the empty string via TextUtils.isEmpty, so "" never reaches the map
     * through the checked setters.
     */
    private boolean checkArg(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Used only by setProp, where any non-null value passes, including empty strings and negative
     * numbers.
     */
    private boolean checkValue(Object value) {
        return value != null;
    }

    /**
     * A null page changes nothing. Otherwise the name, id and type are each passed to their own
     * String setter, and each one skips a null or empty part on its own, so a Page with only a
     * name sets just currPage.
     */
    public Event setCurPage(Page page) {
        if (page != null) {
            setCurPage(page.getPage()).setCurPageId(page.getPageId()).setCurPageType(page.getPageType());
        }
        return this;
    }

    /**
     * Copies only the name and id; the page type is not recorded for the previous page.
     */
    public Event setPrePage(Page page) {
        if (page != null) {
            setPrePage(page.getPage()).setPrePageId(page.getPageId());
        }
        return this;
    }

    /**
     * Unlike setCurPage and setPrePage, a Page with a missing name or id clears rootPage or
     * rootPageId, because the root String setters remove the key on empty input.
     */
    public Event setRootPage(Page page) {
        if (page != null) {
            setRootPage(page.getPage()).setRootPageId(page.getPageId());
        }
        return this;
    }

    /**
     * Copies nine fields in one chain, each through its own checked setter. The module name goes
     * under the shared "moduleName" key rather than a "curr" key, and an Item position of -1 is
     * dropped by the non-negative check.
     */
    public Event setCurItem(Item item) {
        if (item != null) {
            setCurModule(item.getModule()).setCurItem(item.getItem()).setCurItemId(item.getItemId())
                    .setCurItemType(item.getItemType()).setCurItemPosition(item.getItemPosition())
                    .setCurModuleName(item.getModuleName()).setCurModuleId(item.getModuleId())
                    .setCurModuleType(item.getModuleType()).setCurItemStatus(item.getItemStatus());
        }
        return this;
    }

    /**
     * Copies only module, item, item id, module name and module id; the type, position and status
     * of the previous item are not recorded.
     */
    public Event setPreItem(Item item) {
        if (item != null) {
            setPreModule(item.getModule()).setPreItem(item.getItem()).setPreItemId(item.getItemId())
                    .setPreModuleName(item.getModuleName()).setPreModuleId(item.getModuleId());
        }
        return this;
    }

    /**
     * With an Item whose module, item or item id is null, those three root keys are removed, while
     * rootModuleId and rootModuleName keep any earlier value because their setters only write and
     * never remove.
     */
    public Event setRootItem(Item item) {
        if (item != null) {
            setRootModule(item.getModule()).setRootItem(item.getItem()).setRootItemId(item.getItemId())
                    .setRootModuleId(item.getModuleId()).setRootModuleName(item.getModuleName());
        }
        return this;
    }

    /**
     * Package-private like the other single-field page and item setters, so outside the package
     * these values are set only through the Page and Item overloads.
     */
    Event setCurPage(String pageName) {
        if (checkArg(pageName)) {
            mProps.put(CUR_PAGE, pageName);
        }
        return this;
    }

    Event setCurPageId(String pageId) {
        if (checkArg(pageId)) {
            mProps.put("currPageId", pageId);
        }
        return this;
    }

    Event setPrePage(String pageName) {
        if (checkArg(pageName)) {
            mProps.put(PRE_PAGE, pageName);
        }
        return this;
    }

    Event setPrePageId(String pageId) {
        if (checkArg(pageId)) {
            mProps.put("prevPageId", pageId);
        }
        return this;
    }

    /**
     * Removing on empty input means a previously set root page does not carry over when a later
     * Page without a name is applied.
     */
    Event setRootPage(String pageName) {
        if (checkArg(pageName)) {
            mProps.put(ROOT_PAGE, pageName);
        } else {
            mProps.remove(ROOT_PAGE);
        }
        return this;
    }

    Event setRootPageId(String pageId) {
        if (checkArg(pageId)) {
            mProps.put("rootPageId", pageId);
        } else {
            mProps.remove("rootPageId");
        }
        return this;
    }

    Event setCurPageType(String pageType) {
        if (checkArg(pageType)) {
            mProps.put(CUR_PAGE_TYPE, pageType);
        }
        return this;
    }

    public Event setPrePageDuration(long duration) {
        if (checkArg(duration)) {
            mProps.put(PRE_PAGE_DURATION, duration);
        }
        return this;
    }

    Event setCurModule(String module) {
        if (checkArg(module)) {
            mProps.put(CUR_MODULE, module);
        }
        return this;
    }

    Event setCurModuleId(String moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(CUR_MODULE_ID, moduleId);
        }
        return this;
    }

    /**
     * Writes the same key as the String overload but stores a boxed Long, so the value's type in
     * the map depends on which overload was called last.
     */
    Event setCurModuleId(long moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(CUR_MODULE_ID, moduleId);
        }
        return this;
    }

    Event setCurModuleType(String moduleType) {
        if (checkArg(moduleType)) {
            mProps.put("currModuleType", moduleType);
        }
        return this;
    }

    /**
     * Keeps any earlier value on empty input, unlike setRootPage and setRootModule, which remove
     * their key.
     */
    Event setRootModuleName(String moduleName) {
        if (checkArg(moduleName)) {
            mProps.put(ROOT_MODULE_NAME, moduleName);
        }
        return this;
    }

    Event setRootModuleId(String moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(ROOT_MODULE_ID, moduleId);
        }
        return this;
    }

    Event setRootModuleId(long moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(ROOT_MODULE_ID, moduleId);
        }
        return this;
    }

    Event setPreModuleName(String moduleName) {
        if (checkArg(moduleName)) {
            mProps.put(PRE_MODULE_NAME, moduleName);
        }
        return this;
    }

    Event setPreModuleId(String moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(PRE_MODULE_ID, moduleId);
        }
        return this;
    }

    Event setPreModuleId(long moduleId) {
        if (checkArg(moduleId)) {
            mProps.put(PRE_MODULE_ID, moduleId);
        }
        return this;
    }

    Event setCurItemStatus(String status) {
        if (checkArg(status)) {
            mProps.put(CUR_ITEM_STATUS, status);
        }
        return this;
    }

    /**
     * Stores under "moduleName", not a key with a "curr" prefix, so it shares the key with no
     * other setter here.
     */
    Event setCurModuleName(String moduleName) {
        if (checkArg(moduleName)) {
            mProps.put(MODULE_NAME, moduleName);
        }
        return this;
    }

    /**
     * The int is stored as an Integer after passing the non-negative check, so position 0 is kept
     * and -1 is not.
     */
    public Event setCurItemPosition(int position) {
        if (checkArg(position)) {
            mProps.put(CUR_ITEM_POSITION, position);
        }
        return this;
    }

    Event setCurItem(String item) {
        if (checkArg(item)) {
            mProps.put(CUR_ITEM, item);
        }
        return this;
    }

    Event setPreModule(String moduleName) {
        if (checkArg(moduleName)) {
            mProps.put(PRE_MODULE, moduleName);
        }
        return this;
    }

    Event setRootModule(String module) {
        if (checkArg(module)) {
            mProps.put(ROOT_MODULE, module);
        } else {
            mProps.remove(ROOT_MODULE);
        }
        return this;
    }

    /**
     * No range check here, so a negative position such as -1 is stored as a Long.
     */
    public Event setSrcPosition(long srcPos) {
        mProps.put(SRC_POSITION, srcPos);
        return this;
    }

    public Event setModulePosition(long modulePos) {
        if (checkArg(modulePos)) {
            mProps.put(MODULE_POSITION, modulePos);
        }
        return this;
    }

    /**
     * Start and end are stored unchecked, so negative or zero values reach the map as given.
     */
    public Event setStartAt(long startAt) {
        mProps.put(START_AT, startAt);
        return this;
    }

    public Event setEndAt(long endAt) {
        mProps.put(END_AT, endAt);
        return this;
    }

    /**
     * Booleans are stored as the integers 1 and 0 here and in setIsFree, setPlayLocal and
     * setOffline, not as Boolean objects.
     */
    public Event setIsVip(boolean vip) {
        mProps.put(IS_VIP, vip ? 1 : 0);
        return this;
    }

    public Event setIsFree(boolean free) {
        mProps.put(IS_FREE, free ? 1 : 0);
        return this;
    }

    Event setRootItem(String item) {
        if (checkArg(item)) {
            mProps.put(ROOT_ITEM, item);
        } else {
            mProps.remove(ROOT_ITEM);
        }
        return this;
    }

    Event setCurItemType(String type) {
        if (checkArg(type)) {
            mProps.put("currItemType", type);
        }
        return this;
    }

    Event setCurItemId(String id) {
        if (checkArg(id)) {
            mProps.put(CUR_ITEM_ID, id);
        }
        return this;
    }

    Event setPreItem(String item) {
        if (checkArg(item)) {
            mProps.put(PRE_ITEM, item);
        }
        return this;
    }

    Event setPreItemId(String id) {
        if (checkArg(id)) {
            mProps.put(PRE_ITEM_ID, id);
        }
        return this;
    }

    Event setRootItemId(String id) {
        if (checkArg(id)) {
            mProps.put(ROOT_ITEM_ID, id);
        } else {
            mProps.remove(ROOT_ITEM_ID);
        }
        return this;
    }

    /**
     * Stored without checking, so a null or empty keyword replaces any earlier one.
     */
    public Event setKeyword(String keyword) {
        mProps.put(KEYWORD, keyword);
        return this;
    }

    public Event setActionUrl(String action) {
        if (checkArg(action)) {
            mProps.put(ACTION_URL, action);
        }
        return this;
    }

    public Event setSearchId(String searchId) {
        if (checkArg(searchId)) {
            mProps.put(SEARCH_ID, searchId);
        }
        return this;
    }

    public Event setStyle(String style) {
        if (checkArg(style)) {
            mProps.put(STYLE, style);
        }
        return this;
    }

    public Event setCurPosition(long pos) {
        if (checkArg(pos)) {
            mProps.put(CUR_POSITION, pos);
        }
        return this;
    }

    /**
     * Stored without checking, so 0 or negative durations are kept; the same holds for
     * setTrackDuration.
     */
    public Event setPlayDuration(int value) {
        mProps.put(PLAY_DURATION, value);
        return this;
    }

    public Event setPlayStartTime(String time) {
        if (checkArg(time)) {
            mProps.put(PLAY_START_TIME, time);
        }
        return this;
    }

    public Event setPlayEndTime(String time) {
        if (checkArg(time)) {
            mProps.put(PLAY_END_TIME, time);
        }
        return this;
    }

    public Event setPlayProcess(String process) {
        if (checkArg(process)) {
            mProps.put(PLAY_PROCESS, process);
        }
        return this;
    }

    public Event setPlayLocal(boolean local) {
        mProps.put(PLAY_TYPE, local ? 1 : 0);
        return this;
    }

    public Event setCurModulePosition(String pos) {
        if (checkArg(pos)) {
            mProps.put(CUR_MODULE_POSITION, pos);
        }
        return this;
    }

    public Event setBannerAction(String value) {
        if (checkArg(value)) {
            mProps.put(BANNER_BR, value);
        }
        return this;
    }

    public Event setBannerImageUrl(String value) {
        if (checkArg(value)) {
            mProps.put(BANNER_BM, value);
        }
        return this;
    }

    /**
     * No range check, unlike setTrackId, so a negative album id is stored.
     */
    public Event setAlbumId(long value) {
        mProps.put(ALBUM_ID, value);
        return this;
    }

    public Event setTrackId(long value) {
        if (checkArg(value)) {
            mProps.put(TRACK_ID, value);
        }
        return this;
    }

    public Event setServiceId(String serviceId) {
        if (checkArg(serviceId)) {
            mProps.put(SERVICE_ID, serviceId);
        }
        return this;
    }

    public Event setPlayProgress(String value) {
        if (checkArg(value)) {
            mProps.put(PLAY_PROGRESS, value);
        }
        return this;
    }

    public Event setTrackDuration(int value) {
        mProps.put(TRACK_DURATION, value);
        return this;
    }

    public Event setOffline(boolean offline) {
        mProps.put(OFFLINE_FLAG, offline ? 1 : 0);
        return this;
    }

    public Event setPicture(String value) {
        if (checkArg(value)) {
            mProps.put(PICTURE, value);
        }
        return this;
    }

    /**
     * Stored without checking, so a null type replaces any earlier value.
     */
    public Event setType(String value) {
        mProps.put(TYPE, value);
        return this;
    }

    public Event setName(String value) {
        if (checkArg(value)) {
            mProps.put(NAME, value);
        }
        return this;
    }

    /**
     * A null or empty list removes the key so no empty result set is recorded. Otherwise the list
     * object itself goes into the map, so later changes to the caller's list appear in this event.
     */
    public Event setResults(List<ModelId> result) {
        if (result == null || result.size() == 0) {
            mProps.remove(RESULTS);
        } else {
            mProps.put(RESULTS, result);
        }
        return this;
    }

    public Event setRecTrack(String value) {
        if (checkArg(value)) {
            mProps.put(REC_TRACK, value);
        }
        return this;
    }

    public Event setRecSrc(String value) {
        if (checkArg(value)) {
            mProps.put(REC_SRC, value);
        }
        return this;
    }

    /**
     * Writes any key only when the key is non-empty and the value non-null, and can overwrite
     * entries set by the typed setters, including appName.
     */
    public Event setProp(String key, Object value) {
        if (checkValue(value) && checkArg(key)) {
            mProps.put(key, value);
        }
        return this;
    }

    /**
     * No range check, so a negative total is stored as a Long.
     */
    public Event setTotalNumber(long value) {
        mProps.put(TOTAL_NUMBER, value);
        return this;
    }

    public Event setLoginType(String value) {
        if (checkArg(value)) {
            mProps.put(LOGIN_TYPE, value);
        }
        return this;
    }

    /**
     * Fixes the permission type to "camera" and records whether it was granted; these are the only
     * places that write the permission keys.
     */
    public Event setCameraPermission(boolean granted) {
        mProps.put(PERMISSION_TYPE, "camera");
        setPermissionGranted(granted);
        return this;
    }

    private Event setPermissionGranted(boolean granted) {
        // Stored as the strings "true" or "false", unlike the 1/0 integers used for the other
        // boolean setters.
        mProps.put(PERMISSION_GRANTED, granted ? "true" : "false");
        return this;
    }

    /**
     * Package-private; a negative sequence number is skipped and leaves any earlier id in place.
     */
    Event setSeq(long seq) {
        if (checkArg(seq)) {
            mProps.put(SEQ, seq);
        }
        return this;
    }

    Event setUserId(long uid) {
        if (checkArg(uid)) {
            mProps.put(USER_ID, uid);
        }
        return this;
    }

    Event setSession(String session) {
        if (checkArg(session)) {
            mProps.put(SESSION, session);
        }
        return this;
    }

    public Event setTag(String tag) {
        if (checkArg(tag)) {
            mProps.put(TAG, tag);
        }
        return this;
    }

    /**
     * Prints only the property map; the timestamp is not included.
     */
    @Override
    public String toString() {
        return "Event{" +
                "mProps=" + mProps +
                '}';
    }

    /**
     * Holds one id and its type as public fields; setResults stores a list of these under the
     * resultID key.
     */
    public static class ModelId {

        public String id;
        public String type;

        public ModelId(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * Mutable holder for item and module context that setCurItem, setPreItem and setRootItem copy
     * from; it is Serializable and its fields are only Strings and an int.
     */
    public static class Item implements Serializable {
        private String mItem;
        private String mItemId;
        /**
         * Starts at -1 so that an item whose position was never set is skipped by the non-negative
         * check in setCurItemPosition.
         */
        private int mItemPosition = -1;
        private String mItemStatus;
        private String mItemType;
        private String mModule;
        private String mModuleId;
        private String mModuleName;
        private String mModuleType;

        public Item() {
        }

        public String getItem() {
            return mItem;
        }

        public String getItemId() {
            return mItemId;
        }

        public int getItemPosition() {
            return mItemPosition;
        }

        public String getItemStatus() {
            return mItemStatus;
        }

        public String getItemType() {
            return mItemType;
        }

        public String getModule() {
            return mModule;
        }

        public String getModuleId() {
            return mModuleId;
        }

        public String getModuleName() {
            return mModuleName;
        }

        public String getModuleType() {
            return mModuleType;
        }

        public Item setItem(String item) {
            mItem = item;
            return this;
        }

        /**
         * Numeric overloads store the decimal text, for example setItem(42L) stores "42", so the
         * getters always return a String.
         */
        public Item setItem(long item) {
            mItem = String.valueOf(item);
            return this;
        }

        public Item setItemId(String itemId) {
            mItemId = itemId;
            return this;
        }

        public Item setItemId(long itemId) {
            mItemId = String.valueOf(itemId);
            return this;
        }

        public Item setItemPosition(int itemPosition) {
            mItemPosition = itemPosition;
            return this;
        }

        public Item setItemStatus(String itemStatus) {
            mItemStatus = itemStatus;
            return this;
        }

        public Item setItemType(String itemType) {
            mItemType = itemType;
            return this;
        }

        public Item setModule(String module) {
            mModule = module;
            return this;
        }

        public Item setModuleId(String moduleId) {
            mModuleId = moduleId;
            return this;
        }

        public Item setModuleId(long moduleId) {
            mModuleId = String.valueOf(moduleId);
            return this;
        }

        public Item setModuleName(String moduleName) {
            mModuleName = moduleName;
            return this;
        }

        public Item setModuleType(String moduleType) {
            mModuleType = moduleType;
            return this;
        }
    }

    /**
     * Mutable holder for page name, id and type that the setCurPage, setPrePage and setRootPage
     * overloads read; any field left null is skipped or, for the root page, removes the key.
     */
    public static class Page implements Serializable {
        private String mPage;
        private String mPageId;
        private String mPageType;

        public Page() {
        }

        public String getPage() {
            return mPage;
        }

        public String getPageId() {
            return mPageId;
        }

        public String getPageType() {
            return mPageType;
        }

        public Page setPage(String page) {
            mPage = page;
            return this;
        }

        public Page setPageId(String pageId) {
            mPageId = pageId;
            return this;
        }

        /**
         * Stores the id as decimal text, for example 7L becomes "7".
         */
        public Page setPageId(long pageId) {
            mPageId = String.valueOf(pageId);
            return this;
        }

        public Page setPageType(String pageType) {
            mPageType = pageType;
            return this;
        }
    }

}
