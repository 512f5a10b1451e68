/* Stand-in for the in-house login service's settings: environment, third-party app ids and the login-type to third-party-id table. */
package com.ximalaya.ting.android.loginservice;

import java.util.HashMap;
import java.util.Map;

public class ConstantsForLogin {

    /** 1 = production, 2 = test. */
    public static int environmentId = 1;

    /** Set by initWeiXinRegisterInfo. */
    public static String WEIXIN_APP_ID = "";

    /** Set by initQQRegisterInfo. */
    public static String QQ_APP_ID = "";

    /** WeChat OAuth scope for reading the user's basic profile. */
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private static final Map<Integer, Integer> loginFlagToThirdId = new HashMap<>();

    private ConstantsForLogin() {
    }

    public static void initWeiXinRegisterInfo(String appId) {
        WEIXIN_APP_ID = appId != null ? appId : "";
    }

    public static void initQQRegisterInfo(String appId) {
        QQ_APP_ID = appId != null ? appId : "";
    }

    /** Replaces the table of login type (2 QQ, 4 WeChat, ...) to the server's third-party id. */
    public static synchronized void initLoginFlagToThirdId(Map<Integer, Integer> table) {
        loginFlagToThirdId.clear();
        if (table != null) {
            loginFlagToThirdId.putAll(table);
        }
    }

    /** The third-party id of a login type, or -1 when the type is not in the table. */
    public static synchronized int getThirdIdByLoginFlag(int loginFlag) {
        Integer id = loginFlagToThirdId.get(loginFlag);
        return id != null ? id : -1;
    }
}
