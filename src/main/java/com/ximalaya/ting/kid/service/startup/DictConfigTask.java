/*
 * Fetches server-side configuration values for a fixed set of keys and persists them for the rest
 * of the app. run requests all keys joined by commas. On a non-empty reply, saveDictValues first
 * pads the list with empty entries for keys the server omitted, then routes each code to an
 * AppPreferences setter, a shared-preference string, a splash-ad field or an asset preload. The
 * same list is then posted to a static LiveData and the static dictLoaded flag is set. An empty
 * reply or an error only sets the flag, leaving values stored by earlier runs in place.
 */
package com.ximalaya.ting.kid.service.startup;

import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.platform.http.bean.Dict;
import com.jaltalor.platform.http.bean.ad.SplashAD;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.AdImageLoader;
import com.ximalaya.ting.kid.util.OpenKeyManager;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import app.service.ServiceFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DictConfigTask extends AppTask {

    /**
     * Receives the list delivered by a successful fetch, including the empty entries
     * fillAbsentDictKeys appended to that same list object. After an empty reply or an error, no
     * value is posted.
     */
    private static androidx.lifecycle.MutableLiveData<List<Dict>> dictLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Each key here is both requested from the server and padded with an empty value when absent,
     * so its case in saveDictValues runs even if the server drops it (a string pref is then
     * overwritten with ""). A new key needs an entry here and a case below. A key with no case
     * falls to default and is ignored. A case whose key is missing here is never requested.
     */
    private static final String[] dictKeys = {"is_wechat_share", "play_success_wechat_text",
            "app_open_screen_click_url", "app_open_screen_url", "app_open_screen_url_w",
            "free_album_get_type", "app_open_screen_bgcolor", "app_is_clock_activity",
            "ximalaya_app_key", "ximalaya_app_secret",
            "app_login_top_ad",
            "app_home_ad_img_url", "app_home_ad_link_url",
            "app_album_ad_img_url", "app_album_ad_click_url",
            "app_player_ad_img_url", "app_player_ad_click_url",
            "app_login_hint_voice_url", "app_buy_vip_hint_voice_url", "app_hear_vip_hint_voice_url", "app_login_succeed_url",
            "app_launch_auto_play", "notice_trigger_setting",
            "app_vip_due_alert", "app_is_download", "app_payalbum_open_vip",
            "xxm_recommend_vip_sku_list", "app_person_show_vip", "app_is_show_old_course", "app_is_show_exchange",
            "app_home_top_bgimg_url", "app_home_top_welcome", "app_home_top_click_url_n", "app_home_top_ipimg_url_n", "app_home_top_ipimg_url_w_n", "app_home_top_bgimg_url_w", "app_home_ort_menu",
            "vip_page_ad", "corner_config", "ximao_story_home", "union_vip_list",
            "free_vip_qrcode", "vip_study_plan", "app_is_open_record", "app_thirdparty_pay", "app_search_voice_url", "app_album_level_reading_url", "app_youxuepai_loign_open", "app_channel_auth_login_open",
            "ort_salepage_config",
            "app_home_recommend_information",
            "app_is_home_grey", "h5_offline_enable"};
    /**
     * Set after both success and error, so it means the fetch attempt has finished, not that
     * values were stored.
     */
    private static boolean dictLoaded = false;

    private void saveDictValues(List<Dict> apiResponse) {
        // The stored splash ad is read and updated in place, so fields this reply does not touch
        // keep their earlier values. When the read yields null, a fresh SplashAD is used instead.
        BaseSharedPreferencesUtil sharedPrefUtil = SharedPreferencesUtil.getInstance(AppContext.get());
        SplashAD spAd = GsonHelper.fromJson(sharedPrefUtil.getString("splash_ad"), SplashAD.class);
        if (spAd == null) {
            spAd = new SplashAD();
        }
        // Because of the padding, every key in dictKeys reaches its case on every successful run,
        // whether or not the server sent it.
        for (Dict dict : fillAbsentDictKeys(apiResponse)) {
            switch (dict.getCode()) {
                case "is_wechat_share":
                    AppPreferences.getDefault().setShowWxShare(DensityUtils.parseInt(dict.getValue()));
                    break;

                case "vip_page_ad":
                    sharedPrefUtil.saveString("dict_app_vip_page_ad", dict.getValue());
                    break;

                case "app_is_show_exchange":
                    int showExchange = DensityUtils.parseInt(dict.getValue());
                    // A parsed result of 0 is stored as 1, and any other result is stored
                    // unchanged. The same 0-to-1 fallback applies to the other integer flags
                    // below, except app_home_ort_menu.
                    AppPreferences.getDefault().setShowExchange(showExchange != 0 ? showExchange : 1);
                    break;

                case "app_is_show_old_course":
                    int showOldCourse = DensityUtils.parseInt(dict.getValue());
                    AppPreferences.getDefault().setShowOldCourse(showOldCourse != 0 ? showOldCourse : 1);
                    break;

                case "free_album_get_type":
                    int freeAlbumGetType = DensityUtils.parseInt(dict.getValue());
                    AppPreferences.getDefault().setFreeAlbumGetType(freeAlbumGetType != 0 ? freeAlbumGetType : 1);
                    break;

                case "app_open_screen_bgcolor":
                    spAd.setBackgroundColor(dict.getValue());
                    break;

                // Both orientations share this branch. An empty value leaves the stored URL and
                // cache untouched. A non-empty value is stored in the matching field, and when
                // that image is not cached yet, the whole ad cache is cleared, lastShowTime goes
                // back to 0 and a download to the URL's cache path starts on the app executor.
                case "app_open_screen_url":
                case "app_open_screen_url_w":
                    if (TextUtils.isEmpty(dict.getValue())) {
                        break;
                    }

                    if ("app_open_screen_url_w".equals(dict.getCode())) {
                        spAd.setLandADImgUrl(dict.getValue());
                    } else {
                        spAd.setVerticalADImgUrl(dict.getValue());
                    }

                    if (AdImageLoader.hasAdCache(dict.getValue())) {
                        break;
                    }

                    AdImageLoader.clearAdCache();
                    spAd.setLastShowTime(0);
                    AdImageLoader.getInstance().downloadImageAsync(TingApplication.getInstance().getExecutor(), dict.getValue(),
                            AdImageLoader.getAdCachePath(dict.getValue()), null);
                    break;

                case "app_open_screen_click_url":
                    spAd.setActionUrl(dict.getValue());
                    break;

                case "xxm_recommend_vip_sku_list":
                    sharedPrefUtil.saveString("dict_app_recommend_vip_sku", dict.getValue());
                    break;

                case "app_person_show_vip":
                    sharedPrefUtil.saveString("dict_app_person_show_vip", dict.getValue());
                    break;

                case "app_vip_due_alert":
                    sharedPrefUtil.saveString("dict_app_vip_due_alert", dict.getValue());
                    break;

                case "app_home_top_bgimg_url":
                    sharedPrefUtil.saveString("dict_app_home_top_bgimg_url", dict.getValue());
                    break;

                case "app_home_top_welcome":
                    sharedPrefUtil.saveString("dict_app_home_top_welcome", dict.getValue());
                    break;

                case "app_home_ad_img_url":
                    sharedPrefUtil.saveString("dict_app_home_ad_img_url", dict.getValue());
                    break;

                case "app_home_ad_link_url":
                    sharedPrefUtil.saveString("dict_app_home_ad_link_url", dict.getValue());
                    break;

                case "app_album_ad_img_url":
                    sharedPrefUtil.saveString("dict_app_album_ad_img_url", dict.getValue());
                    break;

                // The stored name uses "link" while the server key uses "click", so readers must
                // use the stored name. The player ad click URL below follows the same pattern.
                case "app_album_ad_click_url":
                    sharedPrefUtil.saveString("dict_app_album_ad_link_url", dict.getValue());
                    break;

                case "app_player_ad_img_url":
                    sharedPrefUtil.saveString("dict_app_player_ad_img_url", dict.getValue());
                    break;

                case "app_player_ad_click_url":
                    sharedPrefUtil.saveString("dict_app_player_ad_link_url", dict.getValue());
                    break;

                case "app_is_download":
                    int openDown = DensityUtils.parseInt(dict.getValue());
                    AppPreferences.getDefault().setOpenDown(openDown != 0 ? openDown : 1);
                    break;

                case "app_payalbum_open_vip":
                    sharedPrefUtil.saveString("dict_app_is_payment_tips", dict.getValue());
                    break;

                case "app_home_top_click_url_n":
                    sharedPrefUtil.saveString("dict_app_home_top_click_url", dict.getValue());
                    break;

                case "app_home_top_ipimg_url_n":
                    sharedPrefUtil.saveString("dict_app_home_top_ipimg_url", dict.getValue());
                    break;

                case "app_home_top_ipimg_url_w_n":
                    sharedPrefUtil.saveString("dict_app_home_top_land_ipimg_url", dict.getValue());
                    break;

                case "app_home_top_bgimg_url_w":
                    sharedPrefUtil.saveString("dict_app_home_top_land_bgimg_url", dict.getValue());
                    break;

                // Stored as parsed, with no 0 fallback, unlike the flags around it.
                case "app_is_clock_activity":
                    AppPreferences.getDefault().setClockActivity(DensityUtils.parseInt(dict.getValue()));
                    break;

                case "app_home_ort_menu":
                    int showHomeOrt = DensityUtils.parseInt(dict.getValue());
                    // Here a parsed 0 falls back to 2, not 1.
                    AppPreferences.getDefault().setShowHomeOrt(showHomeOrt != 0 ? showHomeOrt : 2);
                    break;

                // Each voice-hint case starts a quiet download of the clip and also stores the URL
                // under the same key name used for the download.
                case "app_hear_vip_hint_voice_url":
                    VoicePlayUtils.downloadVoiceQuietly("dict_app_hear_vip_hint_voice_url", dict.getValue());
                    sharedPrefUtil.saveString("dict_app_hear_vip_hint_voice_url", dict.getValue());
                    break;

                case "app_buy_vip_hint_voice_url":
                    VoicePlayUtils.downloadVoiceQuietly("dict_app_buy_vip_hint_voice_url", dict.getValue());
                    sharedPrefUtil.saveString("dict_app_buy_vip_hint_voice_url", dict.getValue());
                    break;

                case "app_login_hint_voice_url":
                    VoicePlayUtils.downloadVoiceQuietly("dict_app_login_hint_voice_url", dict.getValue());
                    sharedPrefUtil.saveString("dict_app_login_hint_voice_url", dict.getValue());
                    break;

                case "app_login_succeed_url":
                    sharedPrefUtil.saveString("dict_app_login_succeed_url", dict.getValue());
                    break;

                case "play_success_wechat_text":
                    sharedPrefUtil.saveString("play_success_wechat_text", dict.getValue());
                    break;

                // 启动是否自动播放
                case "app_launch_auto_play":
                    sharedPrefUtil.saveString("dict_app_launch_auto_play", dict.getValue());
                    break;

                case "ximalaya_app_key":
                case "ximalaya_app_secret":
                    // Both the key and the secret go to OpenKeyManager as whole Dict objects, code
                    // included, rather than as bare values.
                    OpenKeyManager.saveDict(dict);
                    break;

                case "app_login_top_ad":
                    sharedPrefUtil.saveString("dict_app_login_top_ad", dict.getValue());
                    break;

                case "app_is_home_grey":
                    sharedPrefUtil.saveString("dict_app_is_home_grey", dict.getValue());
                    break;
                // 推送设置
                case "notice_trigger_setting":
                    sharedPrefUtil.saveString("dict_app_notice_trigger_setting", dict.getValue());
                    break;
                case "h5_offline_enable":
                    sharedPrefUtil.saveString("dict_app_h5_offline_enable", dict.getValue());
                    break;
                //角标配置
                case "corner_config":
                    sharedPrefUtil.saveString("dict_app_corner_config", dict.getValue());
                    break;
                case "ximao_story_home":
                    String storyHome = dict.getValue();
                    // Home pull images are preloaded from the raw value before that value is
                    // stored.
                    ProjectDictConfig.getInstance().preloadHomePullImages(storyHome);
                    sharedPrefUtil.saveString("dict_app_ximao_story_home", storyHome);
                    break;
                case "union_vip_list":
                    sharedPrefUtil.saveString("dict_app_union_vip_list", dict.getValue());
                    break;
                case "free_vip_qrcode":
                    sharedPrefUtil.saveString("dict_app_vip_qr_code", dict.getValue());
                    break;
                case "vip_study_plan":
                    // Stored under a name unrelated to the server key, as are
                    // app_channel_auth_login_open and ort_salepage_config below.
                    sharedPrefUtil.saveString("dict_app_vip_category_id", dict.getValue());
                    break;
                case "app_is_open_record":
                    int openRecord = DensityUtils.parseInt(dict.getValue());
                    AppPreferences.getDefault().setOpenRecord(openRecord != 0 ? openRecord : 1);
                    break;
                case "app_thirdparty_pay":
                    // Only a parsed value of exactly 2 turns third-party pay on. Every other
                    // value, 0 and 1 included, turns it off.
                    AppPreferences.getDefault().setOpenThirdPartyPay(DensityUtils.parseInt(dict.getValue()) == 2 ? true : false);
                    break;
                case "app_search_voice_url":
                    VoicePlayUtils.downloadVoiceQuietly("dict_app_search_voice_url", dict.getValue());
                    sharedPrefUtil.saveString("dict_app_search_voice_url", dict.getValue());
                    break;
                case "app_album_level_reading_url":
                    sharedPrefUtil.saveString("dict_app_album_level_read_url", dict.getValue());
                    break;
                case "app_youxuepai_loign_open":
                    sharedPrefUtil.saveString("dict_app_youxuepai_loign_open", dict.getValue());
                    break;
                case "app_channel_auth_login_open":
                    sharedPrefUtil.saveString("dict_app_dushulang_loign_open", dict.getValue());
                    break;
                case "ort_salepage_config":
                    ProjectDictConfig.getInstance().preloadOrtImage(dict.getValue());
                    sharedPrefUtil.saveString("dict_app_ort_sale_page_config", dict.getValue());
                    break;
                case "app_home_recommend_information":
                    sharedPrefUtil.saveString("dict_app_home_recommend_information", dict.getValue());
                    break;
                default:
                    break;
            }
        }
        // Written once, after the loop, so all splash fields gathered from this reply are saved
        // together as one JSON string.
        sharedPrefUtil.saveString("splash_ad", GsonHelper.toJson(spAd));
    }

    /**
     * Mutates and returns the caller's list, appending a Dict with an empty value for each
     * requested key whose code is not present. For example, a reply holding only is_wechat_share
     * gets every other key appended. The list must be mutable, or add throws
     * UnsupportedOperationException. Duplicate codes in the reply are kept and each is processed.
     */
    private List<Dict> fillAbsentDictKeys(List<Dict> response) {
        Set<String> keys = new HashSet<>();
        for (Dict dict : response) {
            keys.add(dict.getCode());
        }

        for (String key : dictKeys) {
            if (!keys.contains(key)) {
                Log.v("DictTask", "absent key " + key);
                response.add(new Dict(key, ""));
            }
        }

        return response;
    }

    private String joinDictKeys() {
        // Yields one comma-separated string such as
        // "is_wechat_share,play_success_wechat_text,...", in array order.
        return TextUtils.join(",", dictKeys);
    }

    public static androidx.lifecycle.MutableLiveData<List<Dict>> getDictLiveData() {
        return dictLiveData;
    }

    public static boolean isDictLoaded() {
        return dictLoaded;
    }

    @Override
    public void run() {
        ServiceFactory.getXxmApi().getProjectDictValueList(joinDictKeys())
                .subscribeOnMainUI(new CommonObserver<List<Dict>>() {
                    @Override
                    public void onNext(List<Dict> data) {
                        // A list that DensityUtils.isEmpty reports as empty is handled through
                        // this observer's own onError, so only dictLoaded changes.
                        if (DensityUtils.isEmpty(data)) {
                            onError("dict list is null");
                            return;
                        }
                        saveDictValues(data);
                        // postValue can be called from any thread and delivers on the main thread
                        // later, so dictLoaded may read true before observers have received the
                        // list.
                        dictLiveData.postValue(data);
                        dictLoaded = true;
                    }

                    @Override
                    public void onError(String message) {
                        dictLoaded = true;
                    }
                });
    }
}
