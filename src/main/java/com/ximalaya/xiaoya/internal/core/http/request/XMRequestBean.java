/*
 * Builds a signed request payload. The constructor takes a fresh session ID, device parameters and
 * the product secret from the config holder, and callers may add an intent and custom fields.
 * signV2 serializes intent, params and session to JSON, merges them with the custom fields in key
 * order, and joins them as key=value pairs. It signs that string with the secret appended, then
 * keeps the joined string without the secret plus a trailing sig pair. getParamStr and
 * getSortedParams reflect only the last signV2; before it they are null and empty.
 */
package com.ximalaya.xiaoya.internal.core.http.request;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.util.EncryptUtil;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils.JsonHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

@Keep
public class XMRequestBean implements Serializable {

    private IntentBean intent;
    private ParamsBean params;
    private SessionBean session;
    private String sig;
    private String paramStr;
    private String productSecret; // for sig

    /**
     * Replaced by the map built in generateParamStrV2; empty until signV2 runs.
     */
    private Map<String, String> mSortedParams;

    /**
     * Extra top-level pairs; a key named intent, params or session replaces that JSON value,
     * because these are merged after the three beans.
     */
    private Map<String, String> customFields;

    public String getParamStr() {
        return paramStr;
    }

    public SessionBean getSession() {
        return session;
    }

    public Map<String, String> getSortedParams() {
        return mSortedParams;
    }

    public XMRequestBean() {
        session = new SessionBean();
        params = new ParamsBean();
        customFields = new HashMap<>();
        // Read once here, so later changes to the configured secret do not affect this request.
        productSecret = IConfigSdk.Holder.getIns().getProductSecret();
        mSortedParams = new TreeMap<>();
    }

    /**
     * Joins entries in TreeMap key order, for example "intent=...&params=...&session=...". The
     * builder returns that string plus the secret for signing, but stores it without the secret.
     */
    private String generateParamStrV2() {

        TreeMap<String, String> sortedParams = new TreeMap<>();
        if (intent != null){
            //把intent值置位
            sortedParams.put("intent", JsonHolder.getGson().toJson(intent));
        }
        if (params != null){
            //把params值置位
            String parmasStr = JsonHolder.getGson().toJson(params);
            if(!TextUtils.isEmpty(parmasStr)){
                sortedParams.put("params", parmasStr);
            }
        }

        if (session != null){
            //把session值置位
            String sessionStr = JsonHolder.getGson().toJson(session);
            if(!TextUtils.isEmpty(sessionStr)){
                sortedParams.put("session", sessionStr);
            }
        }



        // Custom keys are sorted with the rest; for example a custom pair a=1 with params and
        // session gives "a=1&params={...}&session={...}".
        Iterator<Map.Entry<String, String>> iterator = customFields.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            sortedParams.put(entry.getKey(), entry.getValue());
        }


        mSortedParams = sortedParams;
        StringBuilder paramStr = new StringBuilder();
        Iterator<Map.Entry<String, String>> parmaIterator = sortedParams.entrySet().iterator();
        while (parmaIterator.hasNext()){
            Map.Entry<String, String> entry = parmaIterator.next();
            //把入参拼装成key1=value1&key2=value2的格式
            paramStr.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing '&'; the builder is never empty because params and session are
        // created in the constructor and no setter clears them.
        paramStr.delete(paramStr.length() - 1, paramStr.length());
        setParamStr(paramStr.toString());
        // With a null or empty secret the signed string equals the stored paramStr.
        if(!TextUtils.isEmpty(productSecret)){
            //把productSecret关键字追加到拼接字符串的末尾
            paramStr.append("&").append("productSecret").append("=").append(productSecret);
        }

        return paramStr.toString();

    }

    private String getSignV2(){
        return EncryptUtil.sign(generateParamStrV2());
    }

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    public void setIntent(IntentBean intent) {
        this.intent = intent;
    }

    public void putCustomField(String key, String value) {
        customFields.put(key, value);
    }

    /**
     * Rebuilds paramStr on each call before appending, so calling this twice still yields one sig
     * pair, signed over current field values.
     */
    public void signV2() {
        //生成签名
        sig = getSignV2();
        //把签名追加到参数串末尾
        paramStr += "&" + "sig" + "=" + sig;
    }

    @Keep
    public static class SessionBean implements Serializable {
        private String sid;

        public SessionBean() {
            // Each request gets its own random session ID at construction.
            sid = UUID.randomUUID().toString();
        }

        public String getSid() {
            return sid;
        }
    }

    @Keep
    public static class IntentBean implements Serializable {

        private String domain = "";
        private String intent = "";
        private HashMap<String, ?> slots;

        public IntentBean(String domain, String intent) {
            this.domain = domain;
            this.intent = intent;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }


        public void setIntent(String intent) {
            this.intent = intent;
        }


        public void setSlots(HashMap<String, ?> slots) {
            this.slots = slots;
        }
    }

    @Keep
    public static class ParamsBean implements Serializable {
        private String osAccessToken;
        private int deviceType = 2;
        private String productId;
        private String sn;
        private String deviceId;
        private String lat;
        private String lng;
        private String appVersion;
        private String sysVersion;

        private String speakerVersion;
        private String romVersion;

        private int sysType;
        private long dt;

        /**
         * Snapshot of config values at construction; sn and deviceId both come from the configured
         * device ID, and dt is the creation time in milliseconds.
         */
        public ParamsBean() {
            osAccessToken = IConfigSdk.Holder.getIns().getAccessToken();
            productId = IConfigSdk.Holder.getIns().getProductID();
            sn = IConfigSdk.Holder.getIns().getDeviceId();
            deviceId = IConfigSdk.Holder.getIns().getDeviceId();
            speakerVersion = IConfigSdk.Holder.getIns().getSpeakerVersion();
            romVersion = IConfigSdk.Holder.getIns().getRomVersion();
            dt = System.currentTimeMillis();
            // Empty strings rather than null, so these keys serialize with empty values.
            lat = "";
            lng = "";
            appVersion = "";
            sysVersion = "";
        }
    }
}
