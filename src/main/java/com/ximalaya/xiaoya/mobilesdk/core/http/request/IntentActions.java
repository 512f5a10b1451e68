/*
 * Holds fixed Action constants. Each one pairs a domain with an intent code and passes SOURCE as
 * the third argument.
 */
package com.ximalaya.xiaoya.mobilesdk.core.http.request;

/**
 * Description: 维护意图动作额字段
 */
public class IntentActions {

    /**
     * Read once while the class initializes, so reassigning it later does not change the
     * constants.
     */
    private static int SOURCE = 2;

    //用户体系-手机注册
    public static final Action MOBILE_REGISTER = new Action("BizUser", "mobileRegister", SOURCE);

    //WIFI-获取WiFi连接状态
    public static final Action WIFI_REQUEST_CONNECTEDSTATUS = new Action("BizWifi", "getStatus", SOURCE);
    //WIFI-WiFi信息上传
    public static final Action WIFI_UPLOAD_USERINFO = new Action("BizWifi", "setInfo", SOURCE);
    //WIFI-清除缓存WiFi连接状态
    public static final Action WIFI_CLEAR_CONNECTEDSTATUS = new Action("BizWifi", "clearStatus", SOURCE);


    //个人中心-第三方列表状态查询
    public static final Action UCENTER_THIRD_BIND_STATUS = new Action("Ucenter", "thirdBindStatus", SOURCE);
    //个人中心-解除第三方绑定
    public static final Action UCENTER_THIRD_UNBIND = new Action("Ucenter", "thirdUnbind", SOURCE);


}
