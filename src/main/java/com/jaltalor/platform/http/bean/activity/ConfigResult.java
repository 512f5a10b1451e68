/*
 * Wraps a remote configuration response and exposes parts of it with fallbacks. Gson fills the
 * private Config tree from JSON keys that match the field names. Each getter checks hasSuccess and
 * a non-null result before reading a section. When those checks fail, the exchange getter returns
 * null, the dialog getter returns an empty config and the list getters return new empty lists.
 */
package com.jaltalor.platform.http.bean.activity;

import com.talreto.common.android.lib.util.LogUtil;
import com.jaltalor.platform.http.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigResult extends BaseResult {

    private Config result;

    /**
     * Prefers the install exchange config: if both configs are present the install one is
     * returned, and the pop one only when install is absent. The shared ActivityCode interface
     * lets either type come back from this one getter.
     */
    public ActivityCode getExchangeActivityConfig() {
        if (hasSuccess() && null != result) {
            if (null != result.installExchangeActivityConf) return result.installExchangeActivityConf;
        }
        if (hasSuccess() && null != result) {
            if (null != result.popExchangeActivityConf) return result.popExchangeActivityConf;
        }
        return null;
    }

    /**
     * The debug log runs whenever the section is present, even on a failed response. The returned
     * object is never null; its fields are null when the config was not usable.
     */
    public ChildPadNewUserDialogConfig getChildPadNewUserDialogConfig() {
        if (null != result && null != result.childPadNewUserDialogConfig) {
            LogUtil.INSTANCE.debug("---", "childPadNewUserDialogConfig: " + result.childPadNewUserDialogConfig.userIntoHomePagePopJumpUrl);
        }
        if (hasSuccess() && null != result) {
            if (null != result.childPadNewUserDialogConfig) {
                return result.childPadNewUserDialogConfig;
            }
        }
        return new ChildPadNewUserDialogConfig();
    }

    /**
     * Returns the list object held in the section itself, so it can still be null when the section
     * exists but its list key is missing.
     */
    public List<GrowthSideTabIcon> getGrowthSideTabIcons() {
        if (hasSuccess() && null != result) {
            if (null != result.childPadGrowthSideTabIconConfig){
                return result.childPadGrowthSideTabIconConfig.getList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same fallbacks as getGrowthSideTabIcons, applied to the bottom tab section.
     */
    public List<TabIcon> getBottomTabIcons() {
        if (hasSuccess() && null != result) {
            if (null != result.childPadBottomConfig){
                return result.childPadBottomConfig.getList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Each field name doubles as its JSON key, for example installExchangeActivityConf, since none
     * carries a SerializedName.
     */
    private static class Config {
        private PageConfig pageConfig;
        private InstallActivityConfig installExchangeActivityConf;
        private ActivityConfig popExchangeActivityConf;
        //侧边成长tab icon配置
        private GrowthSideTabIconConfig childPadGrowthSideTabIconConfig;
        private ChildPadNewUserDialogConfig childPadNewUserDialogConfig;
        //底部tab配置
        private PortraitBottomTabIconConfig childPadBottomConfig;
    }

    private static class PageConfig {
        private Banner bannerLeft;
        private Banner bannerRight;
    }

    public static class Banner {
        private String imageUrl;
        private String jumpType;
        private String jumpValue;
    }


    public interface ActivityCode {
        String getActivityWindowBgUrl();

        String getActivityCode();
    }

    public static class InstallActivityConfig implements ActivityCode {
        @SerializedName("activity_code")
        private String activityCode;
        @SerializedName("activity_window_bg_url")
        private String activityWindowBgUrl;

        @Override
        public String getActivityCode() {
            return activityCode;
        }

        @Override
        public String getActivityWindowBgUrl() {
            return activityWindowBgUrl;
        }
    }

    /**
     * Has the same two annotated keys as InstallActivityConfig plus describe and price. Those two
     * are reachable only by casting the ActivityCode result.
     */
    public static class ActivityConfig implements ActivityCode {
        @SerializedName("activity_code")
        private String activityCode;
        @SerializedName("activity_window_bg_url")
        private String activityWindowBgUrl;
        private String describe;
        private String price;

        @Override
        public String getActivityCode() {
            return activityCode;
        }

        @Override
        public String getActivityWindowBgUrl() {
            return activityWindowBgUrl;
        }

        public String getDescribe() {
            return describe;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class GrowthSideTabIconConfig{
        private List<GrowthSideTabIcon> list;

        public List<GrowthSideTabIcon> getList() {
            return list;
        }
    }

    public static class GrowthSideTabIcon{
        private String choosed;
        private String name;
        private String unChoosed;

        public String getChoosed() {
            return choosed;
        }

        public String getName() {
            return name;
        }

        public String getUnChoosed() {
            return unChoosed;
        }
    }

    public static class PortraitBottomTabIconConfig{
        private List<TabIcon> list;

        public List<TabIcon> getList() {
            return list;
        }
    }

    public static class TabIcon{
        private String choosed;
        private String unChoosed;

        public String getChoosed() {
            return choosed;
        }

        public String getUnChoosed() {
            return unChoosed;
        }
    }

    /**
     * Fields are package-private, which lets getChildPadNewUserDialogConfig read the jump URL
     * directly for its log line.
     */
    public static class ChildPadNewUserDialogConfig{
        String userIntoHomePagePopJumpUrl;
        String userIntoHomePagePopPicUrl;

        public String getUserIntoHomePagePopJumpUrl() {
            return userIntoHomePagePopJumpUrl;
        }

        public String getUserIntoHomePagePopPicUrl() {
            return userIntoHomePagePopPicUrl;
        }
    }
}
