/*
 * Builds the signed common request for the XYOS app-invoke endpoint and the JSON intent text that
 * can go inside it. getXYOSCommonRequestBean fills an XMRequestBean with product, device, token
 * and timestamp values and a fresh session id. It then lets an optional callback add fields and
 * signs the bean with signV2. getXYOSCommonRequest has that callback set the intent, then copies
 * intent, params, session and sig into a form-encoded StringRequest. getXYIntent serializes an
 * Action's domain and code, optional slots and the app version into a JSON string.
 */
package com.ximalaya.xiaoya.mobilesdk.core.http.request;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalrovo.task.StringRequest;
import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;
import com.ximalaya.xiaoya.mobilesdk.core.env.Urls;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;
import com.ximalaya.xiaoya.mobilesdk.utils.GsonSingleton;
import com.ximalaya.xiaoya.mobilesdk.utils.PublicMethod;

import java.util.UUID;

public class CommonParamsUtil {
    /**
     * action.domain fills both domain and english_domain, and action.code becomes the intent.
     */
    public static String getXYIntent(Action action, Object... slot) {
        return getXYIntent(action.domain, action.domain, action.code, slot);
    }

    /**
     * XYOS公共请求体参数
     */
    public static StringRequest getXYOSCommonRequest(String inputIntent) {

        //提交的数据
        StringRequest request = new StringRequest(Urls.getXyBaseAppInvokeUrl());

        //公共请求体
        XMRequestBean requestBean = getXYOSCommonRequestBean(new XMRequestBean.OnAppendCustomFieldCallback() {
            @Override
            public void onAppendCustomField(XMRequestBean requestBean) {
                // Setting the intent inside the callback means it is in place before signV2 runs,
                // so it is covered by sig.
                requestBean.setIntent(inputIntent);
            }
        });
        // Only these four fields are posted. productSecret is part of the hashed string but is
        // never added to the form.
        request.add("intent", inputIntent);
        request.add("params", GsonSingleton.get().toJson(requestBean.getParams()));
        request.add("session", GsonSingleton.get().toJson(requestBean.getSession()));
        request.add("sig", requestBean.getSig());

        request.contentType("application/x-www-form-urlencoded");
        return request;
    }

    public static XMRequestBean getXYOSCommonRequestBean() {
        return getXYOSCommonRequestBean(null);
    }

    private static String getXYIntent(String domain, String english_domain, String intent, Object... slottt) {

        ParamsXYIntent params = new ParamsXYIntent();
        params.setIntent(intent);
        params.setDomain(domain);
        params.setEnglish_domain(english_domain);
        params.setIntent(intent);

        // Each slot object is serialized with Gson and parsed back into a JsonElement. slots is
        // overwritten on every pass, so with several slot arguments only the last one reaches the
        // payload. With no slot arguments, slots stays null.
        JsonElement slots = null;
        if (slottt != null && slottt.length > 0) {
            JsonParser parser = new JsonParser();
            Gson gson = GsonSingleton.get();
            for (Object json : slottt) {
                slots = parser.parse(gson.toJson(json));
            }
            params.setSlots(slots);
        }
        params.setSlots(slots);
        params.setVersion(PublicMethod.getVersion(XYMobileSdk.getContext()));

        return GsonSingleton.get().toJson(params);

    }

    /**
     * XYOS公共请求体参数
     */
    public static XMRequestBean getXYOSCommonRequestBean(XMRequestBean.OnAppendCustomFieldCallback callback) {

        //公共请求体
        XMRequestBean requestBean = new XMRequestBean();
        requestBean.setProductSecret(Constant.getProductSecret());
        //公共请求体-params
        XMRequestBean.ParamsBean paramsBean = new XMRequestBean.ParamsBean();
        paramsBean.setProduct_id(Constant.getProductId());
        //公共请求体-session
        XMRequestBean.SessionBean sessionBean = new XMRequestBean.SessionBean();
        // A new random UUID on each call gives every bean its own session id. The bean's top-level
        // sid is left empty, so it is skipped in signing.
        sessionBean.setSid(UUID.randomUUID().toString());
        // params
        paramsBean.setDevice_type(Constant.getDeviceType());
        //app场景添加
        if (Constant.isDeviceTypeApp()) {
            paramsBean.setDevice_id(PublicMethod.getDeviceId());
            // Integer.parseInt throws NumberFormatException if os_type is not a decimal integer.
            paramsBean.setSysType(Integer.parseInt(Constant.os_type));
            paramsBean.setAppVersion(PublicMethod.getVersion(XYMobileSdk.getContext()));
            paramsBean.setSysVersion(Build.VERSION.RELEASE);
        }

        paramsBean.setSn(Constant.getSpeakerSn());
        paramsBean.setSpeakerVersion(Constant.getSpeakerVersion());
        paramsBean.setRomVersion(Constant.getRomVersion());
        paramsBean.setOs_access_token(Constant.getAccessToken());
        paramsBean.setDt(PublicMethod.getSystemTimelong());

        requestBean.setParams(paramsBean);
        requestBean.setSession(sessionBean);

        //回调自定义字段
        if (callback != null) {
            // The callback runs after params and session are attached and before signing. Anything
            // it sets, including putCustomField values, is therefore part of sig.
            callback.onAppendCustomField(requestBean);
        }
        // This call must stay last, because sig is a snapshot of the field values at this point.
        requestBean.signV2();

        return requestBean;
    }


    /**
     * Holds the payload serialized by getXYIntent. slots is embedded as a JSON tree rather than as
     * a quoted string.
     */
    private static class ParamsXYIntent {

        private String intent;
        private JsonElement slots;
        private String domain;
        private String english_domain;
        private String version;

        public String getDomain() {
            return domain;
        }

        public String getEnglish_domain() {
            return english_domain;
        }

        public String getIntent() {
            return intent;
        }

        public JsonElement getSlots() {
            return slots;
        }

        public String getVersion() {
            return version;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setEnglish_domain(String english_domain) {
            this.english_domain = english_domain;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public void setSlots(JsonElement slots) {
            this.slots = slots;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

}
