/*
 * Holds the app's feature switches, loaded from a private SharedPreferences file and kept as one
 * shared instance for the process. The constructor reads the stored values once into fields. Most
 * is-methods turn an int flag into a boolean by comparing it with 1. Most setters update the field
 * and write the same key back, so reads in this process see the new value at once while the disk
 * write finishes in the background. The portrait tab icon list is cached as parsed objects and
 * reloaded from its stored JSON when the cache is empty. IdSet parses pipe-separated id lists.
 */
package com.jaltalor.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.jaltalor.platform.http.bean.activity.ConfigResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从配置文件读取的属性类
 */
public class AppPreferences {
    /**
     * Created lazily by getInstance and kept for the life of the process; the fields below mirror
     * the stored values.
     */
    private static AppPreferences instance;
    /**
     * Backing store: every read and write in this class goes through this one file.
     */
    private final SharedPreferences preferences;

    /** 是否开启HomeOrt: 1：显示，2：隐藏（默认 2为 隐藏）*/
    private int showHomeOrt;

    /** 是否开启微信分享： 1：开启，2：关闭*/
    private int showWxShare;

    /** 是否开启vip免费： 1: 是免费 0： 不免费*/
    private int authVipFree;

    /** 是否开启打卡活动: 1：开启。2：关闭*/
    private int clockActivity;

    /** 是否要显示云币兑换 1：显示2：不显示*/
    private int showExchange;

    /** 是否要在已购展示旧课程 1：显示2：不显示*/
    private int showOldCourse;

    /** 是否开启第三方支付（默认关闭）*/
    private boolean openThirdPartyPay;

    /** 是否缓存 1：可以 2：不可以 （默认1）*/
    private int openDown;

    /** 是否开启录制 1：开启 2：不开启 （默认1）*/
    private int openRecord;


    /** 竖版 Tab 的图标列表*/
    private List<ConfigResult.TabIcon> portraitTabIcons;

    private AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. If the file name changes, every
        // stored switch falls back to its default.
        preferences = context.getSharedPreferences("JaltalorTemporaryProperty",
                Context.MODE_PRIVATE);
        boolean showXmlyCategory = preferences.getBoolean("showXmlyCategory", false);
        int industryId = preferences.getInt("industryId", 0);
        int hotWordCategoryId = preferences.getInt("hotWordCategoryId", 0);
        String showModelList = preferences.getString("showModelList", "");
        String mainShowModeList = preferences.getString("mainShowModeList", "");
        IdSet idSet = new IdSet(showModelList);
        int generalizeApp = preferences.getInt("isGeneralizeApp", 0);
        String payType = preferences.getString("payType", "1,2,3");
        int authPaid = preferences.getInt("authPaid", 0);
        // Defaults differ by key. When a key was never written, isOpenRecord, isShowExchange,
        // isShowOldCourse and isOpenDown read 1 (on). authVipFree, isShowWxShare and clockActivity
        // read 0, and isShowHomeORT reads 2, all of which count as off.
        authVipFree = preferences.getInt("authVipFree", 0);
        String welcomeWord = preferences.getString("osWelcomeWord", "");
        showWxShare = preferences.getInt("isShowWxShare", 0);
        int freeAlbumGetType = preferences.getInt("freeAlbumGetType", 1);
        openRecord = preferences.getInt("isOpenRecord", 1);
        clockActivity = preferences.getInt("clockActivity", 0);
        showExchange = preferences.getInt("isShowExchange", 1);
        showOldCourse = preferences.getInt("isShowOldCourse", 1);
        openDown = preferences.getInt("isOpenDown", 1);
        showHomeOrt = preferences.getInt("isShowHomeORT", 2);
        openThirdPartyPay = preferences.getBoolean("isOpenThirdPartyPay", false);

        String iconList = preferences.getString("portraitTabIcon", "");
        // fromJsonArray returns null when the stored string is empty or is not a JSON array, so
        // this field can be null here; getPortraitTabIcons handles that case.
        portraitTabIcons = GsonHelper.fromJsonArray(iconList, ConfigResult.TabIcon.class);
        IdSet mainIdSet = new IdSet(mainShowModeList);
    }

    public static AppPreferences getDefault() {
        // Convenience form of getInstance that takes its context from AppContext.
        return getInstance(AppContext.getContext());
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the long-lived
            // instance does not hold an Activity. Later calls ignore their context argument.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public List<Pair<String, String>> getPortraitTabIcons() {
        // Reloads from the store when the cache is empty, which happens after setPortraitTabIcons
        // clears it or after the first parse failed.
        if (DensityUtils.isEmpty(portraitTabIcons)){
            String iconList = preferences.getString("portraitTabIcon", "");
            if (TextUtils.isEmpty(iconList)){
                return new ArrayList<>();
            }
            portraitTabIcons = GsonHelper.fromJsonArray(iconList, ConfigResult.TabIcon.class);
        }
        // Checked again because parsing can yield null or an empty array.
        if (DensityUtils.isEmpty(portraitTabIcons)){
            return new ArrayList<>();
        }
        List<Pair<String, String>> resultList = new ArrayList<>();
        for (ConfigResult.TabIcon tabIcon: portraitTabIcons){
            // If any one icon lacks either image, the whole list is dropped, so callers get all
            // icons or none.
            if (TextUtils.isEmpty(tabIcon.getChoosed()) || TextUtils.isEmpty(tabIcon.getUnChoosed())){
                return new ArrayList<>();
            }
            // Each pair is ordered as (unselected, selected).
            resultList.add(Pair.create(tabIcon.getUnChoosed(), tabIcon.getChoosed()));
        }
        // Only a list of exactly four icons is used. For example, three valid icons still give an
        // empty list.
        if (resultList.size() != 4){
            return new ArrayList<>();
        }
        return resultList;
    }

    public boolean isVipFree() {
        return authVipFree == 1;
    }

    public boolean isOpenDown(){
        return openDown == 1;
    }

    public boolean isShowExchange(){
        return showExchange == 1;
    }

    public boolean isOpenRecord(){
        return openRecord == 1;
    }

    public boolean isShowHomeOrt() {
        return showHomeOrt == 1;
    }

    public boolean isShowOldCourse(){
        return showOldCourse == 1;
    }

    public boolean isShowWxShare() {
        return showWxShare == 1;
    }

    public void setClockActivity(int clockActivity){
        this.clockActivity = clockActivity;
        // apply() writes in the background, but the field above already holds the new value for
        // readers in this process.
        preferences.edit().putInt("clockActivity", clockActivity).apply();
    }

    public void setFreeAlbumGetType(int freeAlbumGetType){
        // Only the store changes here; no field caches this value.
        preferences.edit().putInt("freeAlbumGetType", freeAlbumGetType).apply();
    }

    public void setOpenDown(int openDown) {
        this.openDown = openDown;
        preferences.edit().putInt("isOpenDown", openDown).apply();
    }

    public void setShowExchange(int showExchange) {
        this.showExchange = showExchange;
        preferences.edit().putInt("isShowExchange", showExchange).apply();
    }

    public void setShowOldCourse(int showOldCourse) {
        this.showOldCourse = showOldCourse;
        preferences.edit().putInt("isShowOldCourse", showOldCourse).apply();
    }

    public void setOpenRecord(int openRecord){
        this.openRecord = openRecord;
        preferences.edit().putInt("isOpenRecord", openRecord).apply();
    }

    public void setOpenThirdPartyPay(boolean openThirdPartyPay){
        this.openThirdPartyPay = openThirdPartyPay;
        preferences.edit().putBoolean("isOpenThirdPartyPay", this.openThirdPartyPay).apply();
    }

    /**
     * Writes the store and clears the cached list, so the next read reloads it from the store.
     */
    public void setPortraitTabIcons(List<ConfigResult.TabIcon> tabIcons) {
        preferences.edit().putString("portraitTabIcon",
                GsonHelper.toJson(tabIcons)).apply();
        portraitTabIcons = null;
    }

    /**
     * Of the ten values, only authVipFree is also kept in memory, so isVipFree reflects it at
     * once. All ten are written through one editor and a single apply.
     */
    public void saveProperties(boolean showXmlyCategory, int industryId, int hotWordCategoryId,
                               String showModelList, int generalizeApp, String payType, int authPaid,
                               int authVipFree, String welcomeWord, String mainShowModeList) {
        new IdSet(showModelList);
        this.authVipFree = authVipFree;
        new IdSet(mainShowModeList);
        preferences.edit()
                .putBoolean("showXmlyCategory", showXmlyCategory)
                .putInt("industryId", industryId)
                .putInt("hotWordCategoryId", hotWordCategoryId)
                .putString("showModelList", showModelList)
                .putString("mainShowModeList", mainShowModeList)
                .putInt("isGeneralizeApp", generalizeApp)
                .putString("payType", payType)
                .putInt("authPaid", authPaid)
                .putInt("authVipFree", authVipFree)
                .putString("osWelcomeWord", welcomeWord)
                .apply();
    }

    public void setShowHomeOrt(int showHomeOrt) {
        this.showHomeOrt = showHomeOrt;
        preferences.edit().putInt("isShowHomeORT", showHomeOrt).apply();
    }

    public void setShowWxShare(int showWxShare) {
        this.showWxShare = showWxShare;
        preferences.edit().putInt("isShowWxShare", showWxShare).apply();
    }

    public boolean isClockActivity() {
        return clockActivity == 1;
    }

    public boolean isOpenThirdPartyPay() {
        return openThirdPartyPay;
    }


    /**
     * Parses text such as "3| 12|3" into the set {3, 12}. It splits on the pipe, trims each part,
     * converts it with DensityUtils.parseInt and drops any part that converts to 0; duplicates
     * collapse in the set.
     */
    public static class IdSet {
        private final Set<Integer> ids;

        public IdSet(String idsText) {
            ids = new HashSet<>();
            // Null or empty text leaves the set empty.
            if (!TextUtils.isEmpty(idsText)) {
                // The pipe is escaped because split takes a regular expression, where a bare |
                // would split between every character.
                String[] idsStr = idsText.split("\\|");
                for (String idStr : idsStr) {
                    int id = DensityUtils.parseInt(idStr.trim());
                    if (id != 0) {
                        ids.add(id);
                    }
                }
            }
        }

        public boolean hasTypeThree() {
            return ids.contains(3);
        }

        public boolean hasTypeTwelve() {
            return ids.contains(12);
        }

    }


}
