/*
 * Holds the app id that XMWXEntryActivity passes when it creates the API. It is empty until
 * assigned.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

public class WxAppConfig {
    public static String appId = "";
}
