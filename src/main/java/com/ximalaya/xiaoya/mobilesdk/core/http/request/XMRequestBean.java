/*
 * Holds the fields of one request, turns them into a signature, and copies them into a
 * StringRequest. Signing joins each non-empty field as key=value&, with params and session written
 * as Gson JSON, and stores that text without the secret in paramStr. It then appends productSecret
 * and hashes the result with MD5Utils.md5Str32 into sig. generateParamStr uses a fixed order and
 * ignores custom fields; generateParamStrV2 sorts all keys, custom ones included. Set every field
 * before sign or signV2, and call appendQueryParam after signing.
 */
package com.ximalaya.xiaoya.mobilesdk.core.http.request;

import android.text.TextUtils;
import android.util.Log;

import com.zalrovo.task.StringRequest;
import com.ximalaya.xiaoya.mobilesdk.utils.GsonSingleton;
import com.ximalaya.xiaoya.mobilesdk.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description: 请求bean
 */
public class XMRequestBean {
    private String intent;
    private String osRefreshToken;
    private String paramStr;
    private ParamsBean params;
    private String ptfId;
    private SessionBean session;
    private String sid;
    private String sig;
    private String thirdAccessToken;
    /**
     * A value of zero counts as unset, so the field is left out of signing and out of the request.
     */
    private int thirdAccessTokenExpiresTime;
    private String thirdRefreshToken;
    private String thirdScope;
    private String thirdOpenId;
    private String thirdUid;
    /**
     * Used only as the trailing productSecret= segment of the hashed string; appendQueryParam
     * never sends it.
     */
    private String productSecret;

    //本次记录自定义参与参数签名计算和参数添加
    private Map<String, String> customFields = new HashMap<>();

    /**
     * Joins the set fields in this fixed order, each as name=value&, with values not URL-encoded.
     * Null or empty strings are skipped. Example: with only intent "a" and sid "s" set, paramStr
     * becomes intent=a&sid=s and the returned string is intent=a&sid=s&productSecret=P.
     */
    private String generateParamStr() {

        StringBuilder paramStr = new StringBuilder();
        if (!TextUtils.isEmpty(intent)) {
            paramStr.append("intent=").append(intent).append("&");
        }
        if (!TextUtils.isEmpty(osRefreshToken)) {
            paramStr.append("osRefreshToken=").append(osRefreshToken).append("&");
        }
        if (params != null) {
            String paramsJson = GsonSingleton.get().toJson(params);
            if (!TextUtils.isEmpty(paramsJson)) {
                paramStr.append("params=").append(paramsJson).append("&");
            }
        }
        if (!TextUtils.isEmpty(ptfId)) {
            paramStr.append("ptfId=").append(ptfId).append("&");
        }
        if (session != null) {
            String sessionJson = GsonSingleton.get().toJson(session);
            if (!TextUtils.isEmpty(sessionJson)) {
                paramStr.append("session=").append(sessionJson).append("&");
            }
        }
        if (!TextUtils.isEmpty(sid)) {
            paramStr.append("sid=").append(sid).append("&");
        }
        if (!TextUtils.isEmpty(thirdAccessToken)) {
            paramStr.append("thirdAccessToken=").append(thirdAccessToken).append("&");
        }
        if (thirdAccessTokenExpiresTime != 0) {
            paramStr.append("thirdAccessTokenExpiresTime=").append(thirdAccessTokenExpiresTime).append("&");
        }
        if (!TextUtils.isEmpty(thirdRefreshToken)) {
            paramStr.append("thirdRefreshToken=").append(thirdRefreshToken).append("&");
        }
        if (!TextUtils.isEmpty(thirdScope)) {
            paramStr.append("thirdScope=").append(thirdScope).append("&");
        }
        if (!TextUtils.isEmpty(thirdOpenId)) {
            paramStr.append("thirdOpenId=").append(thirdOpenId).append("&");
        }
        if (!TextUtils.isEmpty(thirdUid)) {
            paramStr.append("thirdUid=").append(thirdUid).append("&");
        }

        // Drops the trailing &. At least one field must be set: on an empty builder this delete
        // starts at -1 and throws StringIndexOutOfBoundsException.
        paramStr.delete(paramStr.length() - 1, paramStr.length());
        //保存未加签的拼接字符串
        setParamStr(paramStr.toString());
        // paramStr was stored just above, so the secret is hashed but never kept there. When
        // productSecret is empty, the string is hashed without it.
        if (!TextUtils.isEmpty(productSecret)) {
            paramStr.append("&");
            paramStr.append("productSecret=").append(productSecret);
        }
        return paramStr.toString();
    }

    /**
     * Uses the same inputs and skip rules as generateParamStr, plus customFields, but joins the
     * pairs in TreeMap key order, which compares by character code and is case-sensitive. Example:
     * intent i, params P, session S and a custom appKey=k give
     * appKey=k&intent=i&params=P&session=S. The &productSecret= segment is then appended after the
     * sorted part.
     */
    private String generateParamStrV2() {
        //有序映射，按键名排序拼接
        Map<String, String> map = new TreeMap<>();

        if (!TextUtils.isEmpty(intent)) {
            map.put("intent", intent);
        }
        if (!TextUtils.isEmpty(osRefreshToken)) {
            map.put("osRefreshToken", osRefreshToken);
        }
        if (params != null) {
            String paramsJson = GsonSingleton.get().toJson(params);
            if (!TextUtils.isEmpty(paramsJson)) {
                map.put("params", paramsJson);
            }
        }
        if (!TextUtils.isEmpty(ptfId)) {
            map.put("ptfId", ptfId);
        }
        if (session != null) {
            String sessionJson = GsonSingleton.get().toJson(session);
            if (!TextUtils.isEmpty(sessionJson)) {
                map.put("session", sessionJson);
            }
        }
        if (!TextUtils.isEmpty(sid)) {
            map.put("sid", sid);
        }
        if (!TextUtils.isEmpty(thirdAccessToken)) {
            map.put("thirdAccessToken", thirdAccessToken);
        }
        if (thirdAccessTokenExpiresTime != 0) {
            map.put("thirdAccessTokenExpiresTime", thirdAccessTokenExpiresTime + "");
        }
        if (!TextUtils.isEmpty(thirdRefreshToken)) {
            map.put("thirdRefreshToken", thirdRefreshToken);
        }
        if (!TextUtils.isEmpty(thirdScope)) {
            map.put("thirdScope", thirdScope);
        }
        if (!TextUtils.isEmpty(thirdOpenId)) {
            map.put("thirdOpenId", thirdOpenId);
        }
        if (!TextUtils.isEmpty(thirdUid)) {
            map.put("thirdUid", thirdUid);
        }

        //自定义参数
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            // Custom entries are added after the standard keys, so a custom key with the same name
            // replaces that field's value in the signed string.
            map.put(entry.getKey(), entry.getValue());
        }


        StringBuilder paramStr = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            paramStr.append(entry.getKey()).append("=");
            paramStr.append(entry.getValue()).append("&");
        }

        // Same precondition as above: an empty map makes this delete throw.
        paramStr.delete(paramStr.length() - 1, paramStr.length());
        //保存未加签的拼接字符串
        setParamStr(paramStr.toString());
        if (!TextUtils.isEmpty(productSecret)) {
            paramStr.append("&");
            paramStr.append("productSecret=").append(productSecret);
        }
        return paramStr.toString();
    }


    /**
     * 添加公共参数值到request中
     */
    public void appendQueryParam(StringRequest request) {


        // Applies the same skip rules as the signing strings, so the sent values match the signed
        // ones. They are added in this fixed order and without productSecret.
        if (!TextUtils.isEmpty(intent)) {
            request.add("intent", intent);
        }
        if (!TextUtils.isEmpty(osRefreshToken)) {
            request.add("osRefreshToken", osRefreshToken);
        }
        if (params != null) {
            String paramsJson = GsonSingleton.get().toJson(params);
            if (!TextUtils.isEmpty(paramsJson)) {
                request.add("params", paramsJson);
            }
        }
        if (!TextUtils.isEmpty(ptfId)) {
            request.add("ptfId", ptfId);
        }
        if (session != null) {
            String sessionJson = GsonSingleton.get().toJson(session);
            if (!TextUtils.isEmpty(sessionJson)) {
                request.add("session", sessionJson);
            }
        }
        if (!TextUtils.isEmpty(sid)) {
            request.add("sid", sid);
        }
        if (!TextUtils.isEmpty(thirdAccessToken)) {
            request.add("thirdAccessToken", thirdAccessToken);
        }
        if (thirdAccessTokenExpiresTime != 0) {
            request.add("thirdAccessTokenExpiresTime", thirdAccessTokenExpiresTime + "");
        }
        if (!TextUtils.isEmpty(thirdRefreshToken)) {
            request.add("thirdRefreshToken", thirdRefreshToken);
        }
        if (!TextUtils.isEmpty(thirdScope)) {
            request.add("thirdScope", thirdScope);
        }
        if (!TextUtils.isEmpty(thirdOpenId)) {
            request.add("thirdOpenId", thirdOpenId);
        }
        if (!TextUtils.isEmpty(thirdUid)) {
            request.add("thirdUid", thirdUid);
        }

        //自定义参数
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            request.add(entry.getKey(), entry.getValue());
        }
        //签名
        if (!TextUtils.isEmpty(sig)) {
            // sig stays empty until sign or signV2 has run; until then the parameter is omitted.
            request.add("sig", sig);
        }

    }


    public String getIntent() {
        return intent;
    }

    public String getOsRefreshToken() {
        return osRefreshToken;
    }

    /**
     * Null until a generate method runs. After sign or signV2 it holds the joined string without
     * productSecret, followed by &sig= and the hash.
     */
    public String getParamStr() {
        return paramStr;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public String getPtfId() {
        return ptfId;
    }

    public SessionBean getSession() {
        return session;
    }

    public String getSid() {
        return sid;
    }

    public String getSig() {
        return sig;
    }

    /**
     * Calling this also regenerates paramStr and logs the hash, and sign() depends on that reset.
     */
    public String getSign() {
        String paramStr = generateParamStr();
        String sign = MD5Utils.md5Str32(paramStr);
        Log.i("XMRequestBean", sign);
        return sign;
    }

    /**
     * Same as getSign, but hashes the sorted string that includes customFields.
     */
    public String getSignV2() {
        String paramStr = generateParamStrV2();
        String sign = MD5Utils.md5Str32(paramStr);
        Log.i("XMRequestBean", sign);
        return sign;
    }

    public String getThirdAccessToken() {
        return thirdAccessToken;
    }

    public int getThirdAccessTokenExpiresTime() {
        return thirdAccessTokenExpiresTime;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public String getThirdRefreshToken() {
        return thirdRefreshToken;
    }

    public String getThirdScope() {
        return thirdScope;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    /**
     * Backed by a HashMap, so putting an existing key replaces its value. Call this before signV2
     * for the entry to be signed.
     */
    public void putCustomField(String customKey, String customValue) {
        customFields.put(customKey, customValue);
    }

    /**
     * 自定义字段接口回调
     */
    public interface OnAppendCustomFieldCallback {
        void onAppendCustomField(XMRequestBean requestBean);
    }


    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setOsRefreshToken(String osRefreshToken) {
        this.osRefreshToken = osRefreshToken;
    }

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setProductSecret(String productSecret) {
        this.productSecret = productSecret;
    }

    public void setPtfId(String ptfId) {
        this.ptfId = ptfId;
    }

    public void setSession(SessionBean session) {
        this.session = session;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setThirdAccessToken(String thirdAccessToken) {
        this.thirdAccessToken = thirdAccessToken;
    }

    public void setThirdAccessTokenExpiresTime(int thirdAccessTokenExpiresTime) {
        this.thirdAccessTokenExpiresTime = thirdAccessTokenExpiresTime;
    }

    public void setThirdOpenId(String thirdOpenId) {
        this.thirdOpenId = thirdOpenId;
    }

    public void setThirdRefreshToken(String thirdRefreshToken) {
        this.thirdRefreshToken = thirdRefreshToken;
    }

    public void setThirdScope(String thirdScope) {
        this.thirdScope = thirdScope;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    /**
     * getSign rebuilds paramStr before the sig segment is appended, so calling sign again does not
     * pile up sig segments.
     */
    public void sign() {
        this.sig = getSign();
        this.paramStr += "&" + "sig=" + sig;
    }

    /**
     * Works like sign but over the sorted string, so custom fields are part of the hash.
     */
    public void signV2() {
        this.sig = getSignV2();
        this.paramStr += "&" + "sig=" + sig;
    }

    /**
     * Serialized by GsonSingleton into one JSON value that is both signed and sent. Changing a
     * field after signing makes the sent params differ from what sig covers.
     */
    public static class ParamsBean {
        private String appVersion;
        /**
         * 设备标识
         */
        private String deviceId;
        /**
         * getXYOSCommonRequestBean always overwrites this default with Constant.getDeviceType().
         */
        private int deviceType = 2;
        /**
         * 系统时间
         */
        private long dt;
        private String lat;
        private String lng;
        private String osAccessToken;
        private String osClientId;
        private String productId;

        private String romVersion;
        private String sn;
        private String speakerVersion;
        private int sysType;
        private String sysVersion;
        private String xn;

        public String getAppVersion() {
            return appVersion;
        }

        public String getDevice_id() {
            return deviceId;
        }

        public int getDevice_type() {
            return deviceType;
        }

        public long getDt() {
            return dt;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getOs_access_token() {
            return osAccessToken;
        }

        public String getOs_client_id() {
            return osClientId;
        }

        public String getProduct_id() {
            return productId;
        }

        public String getRomVersion() {
            return romVersion;
        }

        public String getSn() {
            return sn;
        }

        public String getSpeakerVersion() {
            return speakerVersion;
        }

        public int getSysType() {
            return sysType;
        }

        public String getSysVersion() {
            return sysVersion;
        }

        public String getXn() {
            return xn;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setDevice_id(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDevice_type(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDt(long dt) {
            this.dt = dt;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setOs_access_token(String osAccessToken) {
            this.osAccessToken = osAccessToken;
        }

        public void setOs_client_id(String osClientId) {
            this.osClientId = osClientId;
        }

        public void setProduct_id(String productId) {
            this.productId = productId;
        }

        public void setRomVersion(String romVersion) {
            this.romVersion = romVersion;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSpeakerVersion(String speakerVersion) {
            this.speakerVersion = speakerVersion;
        }

        public void setSysType(int sysType) {
            this.sysType = sysType;
        }

        public void setSysVersion(String sysVersion) {
            this.sysVersion = sysVersion;
        }

        public void setXn(String xn) {
            this.xn = xn;
        }
    }

    /**
     * Serialized to JSON as the session value. getXYOSCommonRequestBean fills sid with a new
     * random UUID for each bean.
     */
    public static class SessionBean {
        private String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }
    }
}
