/*
 * Builds backend endpoint URLs from the environment reported by IConfigSdk. An env of 0 selects
 * the production hosts, and any other value selects the test hosts. The environment is read on
 * every call, so switching it takes effect for the next URL built.
 */
package com.ximalaya.xiaoya.internal.core.env;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

@Keep
public class Urls {

    private static final String XIAOYA_OS_URL = "https://api.voiceos.example";
    private static final String XIAOYA_OS_TEST_URL = "http://api.uat.voiceos.example";

    public static String getXiaoyaOsUrl() {
        int env = IConfigSdk.Holder.getIns().getEnv();
        XiaoyaLog.info("Urls", "getXiaoyaOsUrl env:" + env);
        // env为0时使用正式环境
        if (env == 0) {
            return XIAOYA_OS_URL;
        } else {
            return XIAOYA_OS_TEST_URL;
        }
    }

    public static String getXyBaseUCenterUrl() {
        return getXiaoyaOsUrl() + "/smart-os-gateway/xy-os-ucenter";
    }

    public static String getXyCredentialLoginUrl() {
        return getXyBaseUCenterUrl() + "/account/login";
    }

    public static String getXyRefreshTokenUrl() {
        return getXyBaseUCenterUrl() + "/account/refresh-token";
    }

    public static String getXyBaseAppInvokeUrl() {
        return getXiaoyaOsUrl() + "/smart-os-gateway/app/invoke";
    }

    public static String getXyTtsUrl() {
        return getXiaoyaOsUrl() + "/smart-os-gateway/voice/text2audio";
    }

    public static String getXyAsrUrl() {
        // Uses separate WebSocket hosts and writes no log line, unlike the HTTP getters.
        int env = IConfigSdk.Holder.getIns().getEnv();
        if (env == 0) {
            return "wss://xvstc.voicestar.example/ws/voice-service";
        } else {
            return "wss://voice.uat.voiceos.example/voice-service";
        }
    }
}
