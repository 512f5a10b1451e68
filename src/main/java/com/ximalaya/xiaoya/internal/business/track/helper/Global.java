/*
 * Gathers the device and SDK fields that prefix every uploaded track line, and serializes them to
 * JSON with the shared Gson instance.
 */
package com.ximalaya.xiaoya.internal.business.track.helper;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;

@Keep
public class Global {

    /* 日志上报时间 */
    private long report_time;

    /* 设备的唯一标识 */
    private String sn;

    /* 音响的os，即android */
    private String os;

    /* 音响的rom版本 */
    private String rom_ver;

    /* sdk类型 */
    private String sdk_type;

    /* sdk版本号 */
    private String sdk_ver;

    /* 用户ID */
    private String user_id;

    /* 第三方用户ID */
    private String third_user_id;

    /* 产品ID */
    private String product_id;

    /* 客户端ID */
    private String client_id;

    /* 网络模式 */
    private String network_mode;

    /* 音响的mac地址 */
    private String mac;

    /* 音响所在的纬度 */
    private int lat;

    /* 音响所在的经度 */
    private int lng;

    /* 应用ID */
    private int appId;

    /**
     * report_time is taken at construction. Because DrainTask builds one Global per line, it
     * records when the upload was prepared, not when the event was tracked. Identity fields are
     * re-read from IConfigSdk each time; the rest are fixed values.
     */
    public Global() {
        report_time = System.currentTimeMillis();
        sn = IConfigSdk.Holder.getIns().getDeviceId();
        os = "Android";
        rom_ver = IConfigSdk.Holder.getIns().getRomVersion();
        sdk_type = "mobile";
        sdk_ver = IConfigSdk.Holder.getIns().getSpeakerVersion();
        user_id = IConfigSdk.Holder.getIns().getUserId();
        third_user_id = "";
        product_id = IConfigSdk.Holder.getIns().getProductID();
        client_id = "";
        network_mode = "NETWORK_TYPE_WIFI";
        mac = "";
        lat = 0;
        lng = 0;
        appId = 1002;
    }

    /**
     * Returns an empty string if serialization throws. DrainTask then sends a zero-length header
     * and an unchanged line.
     */
    public String createJsonStr() {
        try {
            return JsonUtils.JsonHolder.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
