/*
 * Supplies the log upload library's settings: the OkHttp client, a Global filled with device and
 * app fields, an enabled flag and a key. Device values are kept in static fields, so they are read
 * once per process on the first getGlobal and shared by every instance. The network type and uid
 * are applied on each call. expendInquiry adds the uid to the extra log parameters.
 */
package com.ximalaya.ting.kid.service.xmlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.manager.IExpendInquiry;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadConfig;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class XmLogGlobalProvider implements UploadConfig {

    private Context appContext;
    private OkHttpClient httpClient;

    public IExpendInquiry expendInquiry = (s, s2) -> buildExtraParams(s, s2);

    private Map buildExtraParams(String s, String s2) {
        // Both arguments are ignored; the map holds only uid, and it is empty when uid is 0 or
        // negative.
        Map map = new HashMap(2);
        if (uid > 0) {
            map.put("uid", uid);
        }

        return map;
    }

    // 静态资源
    private static String appPackage;
    private static String carrierOperator;
    private static String channel;
    private static String version;
    private static String deviceId;
    private static String imei;
    private static String macAddress;

    static {
        String timestamp = "" + System.currentTimeMillis();
    }

    private long uid;

    public XmLogGlobalProvider(Context appContext, OkHttpClient httpClient, long uid) {
        this.appContext = appContext;
        this.httpClient = httpClient;
        this.uid = uid;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return httpClient;
    }

    @Override
    public Global getGlobal() throws Exception {
        if (macAddress == null) {
            macAddress = DeviceUtil.getSerialNumber(appContext);
        }
        if (imei == null) {
            imei = DeviceUtil.getMacAddress(appContext);
        }
        if (carrierOperator == null) {
            carrierOperator = DeviceUtil.getSimOperatorName(appContext);
        }

        if (appPackage == null) {
            appPackage = appContext.getPackageName();
        }
        if (channel == null) {
            channel = EnvManager.getInstance(appContext).getWebServiceEnv().getClientInfo().getChannel();
        }
        if (version == null) {
            // A fixed string, the same one XmLogInitializer passes to XmLogConfig.
            version = "3.16.5";
        }
        if (deviceId == null) {
            deviceId = DeviceUtil.getDeviceToken(appContext);
        }

        // Read on every call rather than cached, so each upload reports the current connection
        // type.
        String networkMode = DeviceUtil.getNetworkType(appContext);

        // The object returned here has its fields overwritten on each call with the values below.
        Global global = Global.getGlobal();
        global.setAppPackage(appPackage);
        global.setCarrierOperator(carrierOperator);
        global.setChannel(channel);
        global.setDeviceId(deviceId);
        global.setImei(imei);
        global.setAppId(Integer.parseInt("1010"));
        global.setMacAddress(macAddress);
        global.setNetworkMode(networkMode);
        // Sent as a string even when no user is known; for example, uid 0 gives "0".
        global.setUid(uid + "");
        global.setVersion(version);
        return global;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }
}
