/*
 * Reads dictionary settings stored in SharedPreferences and turns them into typed values. A single
 * instance, created on the first getInstance call from the application context, reads its key on
 * every call, so each result reflects the latest stored string. JSON values are parsed with
 * GsonHelper into the nested model classes; when parsing yields nothing, some getters substitute a
 * default and others return null. The preload methods take a JSON string directly and warm the
 * image cache with the image URLs it contains.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.GsonHelper;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 SharedPreferences 中读取后台下发的字典配置
 */
public class ProjectDictConfig {

    /**
     * These maps are reused: getTabMap and getNavMap clear and refill them on each call, so a map
     * returned earlier changes when its getter runs again.
     */
    private final Map<String, String> tabMap = new HashMap<>();
    private final Map<String, String> navMap = new HashMap<>();
    private SharedPreferencesUtil preferences;

    public static ProjectDictConfig getInstance() {
        return Holder.instance;
    }

    /**
     * The holder class delays building the instance until getInstance first touches it, and JVM
     * class initialization runs that creation only once.
     */
    public static class Holder {
        public static final ProjectDictConfig instance = new ProjectDictConfig(AppContext.getContext());
    }

    private ProjectDictConfig(Context context) {
        preferences = SharedPreferencesUtil.getInstance(context);
    }

    /**
     * 是否开启付费提示;
     */
    public boolean isPaymentTipsEnabled() {
        String sysInfoConfig = preferences.getString("dict_app_is_payment_tips");
        // Only the exact string "2" enables tips; a missing key or any other value disables them.
        if ("2".equals(sysInfoConfig)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 首页下拉配置，解析失败时把原值当作 deeplink;
     */
    public HomePullAction getHomePullAction() {
        String string = preferences.getString("dict_app_ximao_story_home");

        HomePullAction pullAction = GsonHelper.fromJson(string, HomePullAction.class);
        // When the stored value does not parse into a HomePullAction, the raw string is kept as
        // the deeplink, so a plain deeplink setting still yields an action.
        if (pullAction == null) {
            pullAction = new HomePullAction();
            pullAction.deepLink = string;
        }

        return pullAction;
    }

    /**
     * tab角标
     */
    public Map<String, String> getTabMap() {
        CornerConfigJSON cornerConfig = null;
        // getTabMap and getNavMap parse the same key and take different sections from it.
        cornerConfig = GsonHelper.fromJson(preferences.getString("dict_app_corner_config"), CornerConfigJSON.class);

        tabMap.clear();
        // A missing or empty tab section leaves the map empty rather than returning null.
        if (cornerConfig != null && cornerConfig.tab != null && !cornerConfig.tab.isEmpty()) {
            tabMap.putAll(cornerConfig.tab);
        }

        return tabMap;
    }

    /**
     * 首页nav角标
     */
    public Map<String, String> getNavMap() {
        CornerConfigJSON cornerConfig;
        cornerConfig = GsonHelper.fromJson(preferences.getString("dict_app_corner_config"), CornerConfigJSON.class);

        navMap.clear();

        if (cornerConfig != null && cornerConfig.nav != null && !cornerConfig.nav.isEmpty()) {
            navMap.putAll(cornerConfig.nav);
        }
        return navMap;
    }

    /**
     * ort配置项，未配置时返回空配置
     */
    public ORTConfig getOrtConfig() {
        ORTConfig ortConfig = GsonHelper.fromJson(preferences.getString("dict_app_ort_sale_page_config"), ORTConfig.class);
        // Never returns null; a missing value gives an ORTConfig whose fields are null.
        return ortConfig == null ? new ORTConfig() : ortConfig;
    }

    /**
     * 会员开通banner
     */
    public VipAdJSON getVipAd() {
        // May return null when nothing parsable is stored, so callers must check the result.
        return GsonHelper.fromJson(preferences.getString("dict_app_vip_page_ad"), VipAdJSON.class);
    }

    /**
     * 推荐的vip商品
     */
    public MembershipRecommend getRecommendVipSku() {
        String json = preferences.getString("dict_app_recommend_vip_sku");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<MembershipRecommend> list = GsonHelper.fromJsonArray(json, MembershipRecommend.class);
        if (DensityUtils.isEmpty(list)) {
            return null;
        }
        // Only the first entry of the stored array is used; an empty string or an empty list gives
        // null instead.
        return list.get(0);
    }

    public String getVipCategoryId() {
        return preferences.getString("dict_app_vip_category_id");
    }

    /**
     * vip付费页面二维码
     */
    public String getVipQrCode() {
        return preferences.getString("dict_app_vip_qr_code");
    }

    public List<UnionVip> getUnionVipList() {
        String json = preferences.getString("dict_app_union_vip_list");
        // The GsonHelper result is returned as it is, so it may be null or empty.
        return GsonHelper.fromJsonArray(json, UnionVip.class);
    }

    /**
     * 提前缓存首页下拉配置中的图片
     */
    public void preloadHomePullImages(String json) {
        // Parses the JSON it is given rather than the stored value, so it can run before that
        // value is saved.
        HomePullAction pullAction = GsonHelper.fromJson(json, HomePullAction.class);
        if (pullAction == null) {
            return;
        }
        if (!TextUtils.isEmpty(pullAction.bottomImageUrl)) {
            GlideImageLoader.preload(AppContext.getContext(), pullAction.bottomImageUrl);
        }
        if (!TextUtils.isEmpty(pullAction.topImageUrl)) {
            GlideImageLoader.preload(AppContext.getContext(), pullAction.topImageUrl);
        }
        if (!TextUtils.isEmpty(pullAction.loadingAnimationUrl)) {
            GlideImageLoader.preload(AppContext.getContext(), pullAction.loadingAnimationUrl);
        }
    }

    /**
     * 提前load ort图片
     */
    public void preloadOrtImage(String json) {
        ORTConfig ortConfig = GsonHelper.fromJson(json, ORTConfig.class);
        if (ortConfig == null) {
            return;
        }

        if (!TextUtils.isEmpty(ortConfig.imgUrl)) {
            GlideImageLoader.preload(AppContext.getContext(), ortConfig.imgUrl);
        }
    }

    /**
     * ort配置项
     */
    @Keep
    public class ORTConfig {
        public String imgUrl;
        private String gotoUrl;

        /**
         * Appends productKey as an appKey query parameter, using & when the URL already has a
         * query: sale?id=3 becomes sale?id=3&appKey=K, while sale becomes sale?appKey=K. An empty
         * or null gotoUrl is returned unchanged.
         */
        public String getGotoUrl(String productKey) {
            if (!TextUtils.isEmpty(gotoUrl)) {
                if (gotoUrl.contains("?")) {
                    return gotoUrl + "&appKey=" + productKey;
                } else {
                    return gotoUrl + "?appKey=" + productKey;
                }
            }

            return gotoUrl;
        }
    }

    @Keep
    public class CornerConfigJSON {
        @SerializedName("tab")
        Map<String, String> tab;
        @SerializedName("nav")
        Map<String, String> nav;
    }

    @Keep
    public class HomePullAction {
        @SerializedName("deeplink")
        public String deepLink;
        @SerializedName("hint")
        public String hint;
        @SerializedName("hint_color")
        public String hintColor;

        @SerializedName("bottom_image_url")
        public String bottomImageUrl;
        @SerializedName("loading_animation_url")
        public String loadingAnimationUrl;
        @SerializedName("top_image_url")
        public String topImageUrl;

        /**
         * Without a SerializedName, Gson matches this field to a JSON key named enable.
         */
        public boolean enable;

        public boolean isEnable() {
            return enable;
        }

        public boolean isStoryPage() {
            // An empty deeplink counts as the story page, as does any deeplink containing
            // interactive_story.
            return TextUtils.isEmpty(deepLink) || deepLink.contains("interactive_story");
        }
    }

    @Keep
    public class VipAdJSON {

        @SerializedName("imgUrl")
        public String imgUrl;
        @SerializedName("name")
        public String name;
        @SerializedName("status")
        public int status;
        @SerializedName("url")
        public String url;

        public boolean isEmpty() {
            // A banner with no image URL or a negative status counts as empty.
            return TextUtils.isEmpty(imgUrl) || status < 0;
        }
    }

    @Keep
    public class UnionVip {

        @SerializedName("imgUrl")
        public String imgUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("name")
        public String name;
    }
}
