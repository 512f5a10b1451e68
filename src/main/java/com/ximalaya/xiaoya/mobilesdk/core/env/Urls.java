/*
 * Chooses base URLs for the SDK's backend services and builds endpoint URLs from them. Most
 * getters read Constant.getEnvironment() on every call: 0 selects test hosts, 1 selects
 * pre-release hosts, and any other value falls through to production. Services that have primary
 * and backup hosts also call OrionSwitchUtil.isDefualService() each time, taking the primary when
 * it returns true. Endpoint getters append a fixed path to one of these base getters, so a change
 * of environment or switch takes effect on the next call.
 */
package com.ximalaya.xiaoya.mobilesdk.core.env;

import android.util.Log;

import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;
import com.ximalaya.xiaoya.mobilesdk.utils.OrionSwitchUtil;

/**
 * 服务器环境地址
 */
public class Urls {

    /**
     * Environment codes are compared with Constant.getEnvironment(). The getters test TYPE_DEBUG
     * by name but test the middle tier with the literal 1, which routes to the *_PRE_* hosts. The
     * value 2 matches no branch and so gets production hosts.
     */
    public static final int TYPE_DEBUG = 0;
    public static final int TYPE_YU_SHANG_XIAN = 2;
    public static final int TYPE_RELEASE = 1;
    private static final String KEY_DEBUG_SELECTED_ID = "key_debug_selected_id";
    /**
     * getAiTaskUrl reads only the test and release AI task constants; the pre constant is not used
     * by any getter here.
     */
    private static final String AI_TASK_H5_TEST_URL = "https://aitasktest.service.example";//AI任务测试服地址
    private static final String AI_TASK_H5_PRE_URL = "https://aitask.service.example";//AI任务预发服地址

    private static final String AI_TASK_H5_RELEASE_URL = "https://aitask.service.example";//AI任务线上服地址
    /**
     * Most services below come as a primary and backup pair, and the getters pick between the two
     * with OrionSwitchUtil.isDefualService().
     */
    public static final String OVS_TEST_URL = "http://ovstest.service.example:8091";//ovs 测试服地址，主域名。

    private static final String SMART_HOME_TEST_URL = "http://homeapi.test.service.example";//智能家居地址
    private static final String SMART_HOME_TEST_URL_BACKUP = "http://homeapi1.test.service.example";//智能家居地址 备

    public static final String OVS_TEST_URL_BACKUP = "http://ovstest1.service.example:8091";//ovs 测试服地址，备域名。
    private static final String SMART_HOME_PRE_URL = "http://homeapi.pre.service.example";//智能家居地址
    private static final String SMART_HOME_PRE_URL_BACKUP = "http://homeapi1.pre.service.example";//智能家居地址 备

    private static final String SMART_HOME_RELEASE_URL_ = "https://homeapi-prod.service.example";
    private static final String SMART_HOME_RELEASE_URL_BACKUP = "https://homeapi-prod1.service.example";//智能家居地址 备

    private static final String CONTENT_TEST_URL = "http://203.0.113.10:18080/content";
    private static final String CONTENT_PRE_URL = "https://api-ovs.service.example/content";
    private static final String CONTENT_URL = "https://api-ovs.service.example/content";

    private static final String CONTENT_FIRST_LEVEL_TEST_URL = "http://api.test.service.example";
    private static final String CONTENT_FIRST_LEVEL_PRE_URL = "http://ovspre.service.example";
    private static final String CONTENT_FIRST_LEVEL_RELEASE_URL = "https://api-ovs-prod.service.example";

    public static final String OVS_PRE_URL = "http://ovspre.service.example:80";//预发ovs地址

    public static final String OVS_PRE_URL_BACKUP = "http://ovspre1.service.example:80";//预发ovs地址

    /*** ucenter*/
    public static final String U_CENTER_TEST_URL = "http://passporttest.service.example:8888";//ucenter 测试服地址，主域名。
    public static final String U_CENTER_TEST_URL_BACKUP = "http://passporttest1.service.example:8888";//ucenter 测试服地址，备域名。
    public static final String U_CENTER_PRE_URL = "https://passport.service.example:8888";
    public static final String U_CENTER_PRE_URL_BACKUP = "https://passport1.service.example:8888";

    public static final String OVS_URL_BACKUP = "https://ovs-prod1.service.example:443";//线上ovs地址

    /*** pay*/
    public static final String OVS_PAY_PRE_URL = "https://pay.service.example:443";

    public static final String OVS_PAY_PRE_URL_BACkUP = "https://pay1.service.example:443";

    public static final String OVS_PAY_TEST_URL = "http://paytest.service.example:8199";

    public static final String OVS_PAY_TEST_URL_BACkUP = "http://paytest1.service.example:8199";

    public static final String OVS_PAY_URL = "https://pay-prod.service.example";

    public static final String OVS_PAY_URL_BACkUP = "https://pay-prod1.service.example";

    public static final String OVS_URL = "https://ovs-prod.service.example:443";//线上ovs地址
    // tcp dns 支持的地址
    public static String OVS_URL_HTTP_DNS = OVS_URL;

    public static final String U_CENTER_URL = "https://passport-prod.service.example:8888";
    public static final String U_CENTER_URL_BACKUP = "https://passport-prod1.service.example:8888";
    // tcp dns 支持的地址
    public static String U_CENTER_URL_HTTP_DNS = U_CENTER_URL;


    public static final String ORION_PLATFORM_BASE_PRE_URL = "http://www.service.example/";
    public static final String ORION_PLATFORM_BASE_URL = "https://www.service.example/";
    public static final String ORION_PLATFORM_QQ_PAY_URL = "https://y.qq.com/m/act/cloudvip/index.html";
    /**
     * The intercept URLs reuse the platform base, which already ends in a slash. That is why the
     * Alipay callback path is appended without a leading separator.
     */
    public static final String ORION_PLATFORM_QQ_INTERCEPT_PRE_URL = ORION_PLATFORM_BASE_PRE_URL;
    public static final String ORION_PLATFORM_QQ_INTERCEPT_URL = ORION_PLATFORM_BASE_URL;
    public static final String ORION_PLATFORM_ALI_INTERCEPT_PRE_URL = ORION_PLATFORM_BASE_PRE_URL + "alipay_wap/callback";
    public static final String ORION_PLATFORM_ALI_INTERCEPT_URL = ORION_PLATFORM_BASE_URL + "alipay_wap/callback";


    public static final String XY_BASE_HOST_DEBUG = "http://203.0.113.10:18080";
    /**
     * Each XY base URL is its host plus the same /intent/invoke path.
     */
    public static final String XY_BASE_URL_DEBUG = XY_BASE_HOST_DEBUG + "/intent/invoke";

    public static final String XY_BASE_HOST_YUSHANGXIAN = "http://api.pre.service.example";
    public static final String XY_BASE_URL_YUSHANGXIAN = XY_BASE_HOST_YUSHANGXIAN + "/intent/invoke";


    public static final String XY_BASE_HOST_RELEASE = "https://apispeaker-prod.service.example";
    public static final String XY_BASE_URL_RELEASE = XY_BASE_HOST_RELEASE + "/intent/invoke";

    public static final String SPEAKER_UPGRADE_TEST = "http://203.0.113.20:8081";
    public static final String SPEAKER_UPGRADE_RELEASE = "https://apiupdate-prod.service.example";

    private static final String XIAOYA_OS_TEST_URL = "http://api.uat.platform.example";
    private static final String XIAOYA_OS_URL = "https://api.platform.example";

    /**
     * Only two tiers: debug gets the test host and every other environment gets release, with no
     * backup switch.
     */
    public static String getAiTaskUrl() {
        if (Constant.getEnvironment() == TYPE_DEBUG) {
            return AI_TASK_H5_TEST_URL;
        }
        return AI_TASK_H5_RELEASE_URL;
    }

    /**
     * Same selection as getUcenterUrl. The account-link and QQ login endpoints are built from this
     * method instead.
     */
    public static String getUcenterUrlForLogin() {
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            // Example: environment 0 with isDefualService() false returns
            // U_CENTER_TEST_URL_BACKUP. Environment 1 with it true returns U_CENTER_PRE_URL.
            return OrionSwitchUtil.isDefualService() ? U_CENTER_TEST_URL : U_CENTER_TEST_URL_BACKUP;
        } else if (env == 1) {
            return OrionSwitchUtil.isDefualService() ? U_CENTER_PRE_URL : U_CENTER_PRE_URL_BACKUP;
        }
        return OrionSwitchUtil.isDefualService() ? U_CENTER_URL : U_CENTER_URL_BACKUP;
    }

    public static String getUcenterUrl() {
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            return OrionSwitchUtil.isDefualService() ? U_CENTER_TEST_URL : U_CENTER_TEST_URL_BACKUP;
        } else if (env == 1) {
            return OrionSwitchUtil.isDefualService() ? U_CENTER_PRE_URL : U_CENTER_PRE_URL_BACKUP;
        }
        return OrionSwitchUtil.isDefualService() ? U_CENTER_URL : U_CENTER_URL_BACKUP;
    }

    public static String getAuthorize() {
        // The endpoint getters below each join a base URL and a fixed path. The base is re-chosen
        // per call, so they follow the current environment and primary/backup switch.
        return getUcenterUrl() + "/oauth2/authorize/app";
    }

    public static String getOrionPlatformLoginUrl() {
        return getUcenterUrlForLogin() + "/account/link/login";
    }

    public static String getOrionPlatformRemoveUrl() {
        return getUcenterUrlForLogin() + "/account/link/remove";
    }

    public static String getOrionPlatformInfoUrl() {
        return getUcenterUrlForLogin() + "/account/link/info";
    }

    public static String getOrionPlatformAliPayUrl() {
        // The Alipay trade endpoint is built on the pay host, not on the ucenter host.
        return getOvsPayUrl() + "/trade/alipay/wap";
    }

    public static String getRefreshToken() {
        return getUcenterUrl() + "/oauth2/token";
    }

    public static String getBindMuseLogin() {
        return getUcenterUrl() + "/account/muse";
    }

    public static String getBindLogin() {
        return getUcenterUrl() + "/account/bind/msmart";
    }

    public static String getHttpDnsParse() {
        // This resolver endpoint is fixed: it does not depend on environment or the backup switch.
        return "http://119.29.29.29/d";
    }

    public static String getBaseOvsUrl() {
        // Ends with a trailing slash, unlike getOvsUrl, so the text appended after it should not
        // start with one.
        String baseOvsUrl = (getOvsUrl() + "/app/invoke/");
        return baseOvsUrl;
    }

    public static String getBaseXiaoWeiUrl() {
        String baseXiaoWeiUrl = (getOvsUrl() + "/intent/invoke/");
        return baseXiaoWeiUrl;
    }

    public static String getOvsUrl() {
        // Logs the environment on every call, including the indirect calls from getBaseOvsUrl and
        // getBaseXiaoWeiUrl.
        Log.d("test_env","getOvsUrl"+" env:"+Constant.getEnvironment());
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            return OrionSwitchUtil.isDefualService() ? OVS_TEST_URL : OVS_TEST_URL_BACKUP;
        } else if (env == 1) {
            return OrionSwitchUtil.isDefualService() ? OVS_PRE_URL : OVS_PRE_URL_BACKUP;
        }
        return OrionSwitchUtil.isDefualService() ? OVS_URL : OVS_URL_BACKUP;

    }

    /**
     * Same mapping as getOvsUrl, but takes the environment code as a parameter instead of reading
     * Constant. For example, passing 1 yields the pre-release primary or backup host.
     */
    public static String getOvsUrlByDebug(int debugServiceEnv) {
        if (debugServiceEnv == 0) {
            return OrionSwitchUtil.isDefualService() ? OVS_TEST_URL : OVS_TEST_URL_BACKUP;
        } else if (debugServiceEnv == 1) {
            return OrionSwitchUtil.isDefualService() ? OVS_PRE_URL : OVS_PRE_URL_BACKUP;
        }
        return OrionSwitchUtil.isDefualService() ? OVS_URL : OVS_URL_BACKUP;

    }


    /**
     * Pay hosts follow the same three-tier, primary/backup scheme as OVS.
     */
    public static String getOvsPayUrl() {
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            return OrionSwitchUtil.isDefualService() ? OVS_PAY_TEST_URL : OVS_PAY_TEST_URL_BACkUP;
        } else if (env == 1) {
            return OrionSwitchUtil.isDefualService() ? OVS_PAY_PRE_URL : OVS_PAY_PRE_URL_BACkUP;
        }
        return OrionSwitchUtil.isDefualService() ? OVS_PAY_URL : OVS_PAY_URL_BACkUP;

    }

    public static String getOrionQQNativeLoginUrl() {
        return getUcenterUrlForLogin() + "/bindQQInfo";
    }

    public static String getUserId() {
        return getUcenterUrl() + "/ucenter/foundation/user";
    }

    public static String getWeiXinAuth() {
        return getUcenterUrl() + "/account/third/bind";
    }


    /**
     * These three helpers apply only the primary/backup switch. getSmartHomeUrl picks which one to
     * call by environment.
     */
    private static String getSmartHomeUrlTest() {
        return OrionSwitchUtil.isDefualService() ? SMART_HOME_TEST_URL : SMART_HOME_TEST_URL_BACKUP;
    }

    private static String getSmartHomeUrlPre() {
        return OrionSwitchUtil.isDefualService() ? SMART_HOME_PRE_URL : SMART_HOME_PRE_URL_BACKUP;
    }

    private static String getSmartHomeUrlRelease() {
        return OrionSwitchUtil.isDefualService() ? SMART_HOME_RELEASE_URL_ : SMART_HOME_RELEASE_URL_BACKUP;
    }

    // tcp dns
    public static String SMART_HOME_URL_HTTP_DNS = "https://homeapi-prod.service.example";

    public static String getSmartHomeUrl() {
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            return getSmartHomeUrlTest();
        } else if (env == 1) {
            return getSmartHomeUrlPre();
        }
        return getSmartHomeUrlRelease();
    }

    /**
     * Only test and release tiers exist here, so any environment except debug gets CONTENT_URL.
     */
    public static String getContentUrl() {
        if (Constant.getEnvironment() == TYPE_DEBUG) {
            return CONTENT_TEST_URL;
        }
        return CONTENT_URL;
    }

    /**
     * Three tiers like OVS, but with no backup hosts, so isDefualService() is not consulted.
     */
    public static String getFirstLevelContentUrl() {
        int env = Constant.getEnvironment();
        if (env == TYPE_DEBUG) {
            return CONTENT_FIRST_LEVEL_TEST_URL;
        } else if (env == 1) {
            return CONTENT_FIRST_LEVEL_PRE_URL;
        }
        return CONTENT_FIRST_LEVEL_RELEASE_URL;

    }

    /**
     * Two tiers only, without a backup switch. It logs on every call, so each Xiaoya gateway
     * endpoint getter below also logs.
     */
    public static String getXiaoyaOsUrl() {
        Log.d("test_env","getXiaoyaOsUrl"+" env:"+Constant.getEnvironment());
        if (Constant.getEnvironment() == TYPE_DEBUG) {
            return XIAOYA_OS_TEST_URL;
        }
        return XIAOYA_OS_URL;
    }

    /**
     * The skill, device-code, login and token endpoints all build on getXyBaseUCenterUrl. They
     * therefore follow getXiaoyaOsUrl's debug-or-release choice.
     */
    public static String getXySkillListUrl() {
        return getXyBaseUCenterUrl() + "/user/skill-list";
    }
    public static String getXyDeviceCodeUrl() {
        return getXyBaseUCenterUrl() + "/user/device-code";
    }

    public static String getXyAppLoginUrl() {
        return getXyBaseUCenterUrl() + "/account/app-login";
    }
    
    public static String getXyThirdLoginUrl () {
        return getXyBaseUCenterUrl() + "/account/third-login";
    }
    public static String getXyCredentialLoginUrl () {
        return getXyBaseUCenterUrl() + "/account/login";
    }

    public static String getXyRefreshTokenUrl () {
        return getXyBaseUCenterUrl() + "/account/refresh-token";
    }

    /**
     * This is the gateway's ucenter prefix. The app invoke URL uses a sibling path under the same
     * gateway.
     */
    public static String getXyBaseUCenterUrl() {
        return getXiaoyaOsUrl() + "/smart-os-gateway/xy-os-ucenter";
    }

    public static String getXySkillDetailUrl() {
        return getXyBaseUCenterUrl() + "/skill/detail";
    }

    public static String getXyBaseAppInvokeUrl () {
        return getXiaoyaOsUrl() + "/smart-os-gateway/app/invoke";
    }

    /**
     * Debug gets the test upgrade host; any other environment gets release.
     */
    public static String getSpeakerUpgradeHost() {
        if (Constant.getEnvironment() == TYPE_DEBUG) {
            return SPEAKER_UPGRADE_TEST;
        }
        return SPEAKER_UPGRADE_RELEASE;
    }

    /**
     * Returns the release upgrade host whatever the environment, unlike getSpeakerUpgradeHost.
     */
    public static String getXYSpeakerUpgradeHost(){
        return SPEAKER_UPGRADE_RELEASE;
    }

    /**
     * Like getXYSpeakerUpgradeHost, this always returns the release host.
     */
    public static String getYaMiSpeakerUpgradeHost(){
        return SPEAKER_UPGRADE_RELEASE;
    }

}
