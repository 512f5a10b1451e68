/*
 * Runs HTTP GET, POST and PUT requests for the page through the app's HTTP component and returns
 * the status and body. doAction dispatches on the type. The helpers turn the header and data
 * fields into an OkHttp Request.Builder, executeHttp registers and enqueues it, and callJs
 * converts the outcome into an HttpNativeResponse. Three static maps, all guarded by the
 * requestMap lock, tie each builder to its callback, its settings and its owning container.
 * release drops a container's entries on reset or destroy so that later responses are discarded.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.internal.request.CallTrackingCallback;
import com.ximalaya.ting.kid.data.web.internal.request.HttpRequests;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.jsapi.jssdk.HttpNativeResponse;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: js sdk请求
 *
 */

public class JsSdkRequestAction extends JsAbility {

    /**
     * Maps each builder to the page callback waiting on it. callJs removes the entry before
     * delivering, so each callback fires at most once. Being static, all three maps are shared by
     * every instance.
     */
    private static final Map<Request.Builder, Callback2> requestMap = new HashMap<>();
    /**
     * Maps each container to the builders it has in flight; release uses this to find that
     * container's entries.
     */
    private static final Map<JsBridge, List<Request.Builder>> containerListMap = new HashMap<>();
    /**
     * Maps each builder to its request settings; callJs reads respType and container from here.
     */
    private static final Map<Request.Builder, RequestHolder> requestHolderMap = new HashMap<>();

    /**
     * Per-request settings read from the page JSON: url, dataType as respType and cache as
     * cacheType, plus the container and action url.
     */
    private static class RequestHolder {
        private String url;
        private String respType;
        private String cacheType;
        private JsBridge container;
        private String jsActionUrl;

        RequestHolder(JsBridge hybridContainer, JSONObject jsonObject, String jsActionUrl) {
            this.container = hybridContainer;
            this.url = jsonObject.optString("url");
            this.respType = jsonObject.optString("dataType");
            this.cacheType = jsonObject.optString("cache");
            this.jsActionUrl = jsActionUrl;
        }
    }

    /**
     * Adds every entry of headerMap as a header; a null map adds none. Returns the same builder,
     * or null when given a null builder.
     */
    private Request.Builder addHeader(Request.Builder requestBuilder, Map<String, String> headerMap) {
        if (requestBuilder == null)
            return null;
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        return requestBuilder;
    }

    /**
     * Builds the page's reply from a status code and body. The callback is taken out under the
     * lock first, so a request that was already answered or released by its container stops here
     * without delivering anything.
     */
    private void callJs(Request.Builder requestBuilder, int responseCode, String responseMsg, long dataLength) {
        Callback2 callback2;
        synchronized (requestMap) {
            if (requestMap == null || requestMap.isEmpty() || requestBuilder == null) {
                return;
            }
            callback2 = requestMap.remove(requestBuilder);
        }
        if (callback2 == null) {
            return;
        }
        int code;
        String msg = "";
        // The failure constant means a transport error, giving code -1 and the message passed in.
        // Any other status gives code 0, and the status itself travels separately as responseCode.
        if (responseCode == BaseCall.ERROR_CODE_DEFALUT) {
            code = -1;
            msg = responseMsg;
        } else {
            code = 0;
            // For a body that is a JSON object, msg comes from its msg field, and a ret of 50
            // rewrites responseCode to 401. For example, status 200 with body {"ret":50,"msg":"x"}
            // is reported as 401 with msg "x". A body that fails to parse leaves msg empty.
            if (!TextUtils.isEmpty(responseMsg) && responseMsg.trim().startsWith("{")) {
                try {
                    JSONObject data = new JSONObject(responseMsg);
                    msg = data.optString("msg", "");
                    if (data.has("ret")) {
                        int retCode = data.optInt("ret");
                        if (retCode == 50) {
                            responseCode = 401;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            // For status 400 or above with no msg, the whole body is used as msg.
            if (responseCode >= 400 && TextUtils.isEmpty(msg)) {
                msg = responseMsg;
            }
        }
        RequestHolder requestHolder;
        synchronized (requestMap) {
            requestHolder = requestHolderMap.get(requestBuilder);
        }
        if (requestHolder == null) {
            return;
        }
        HttpNativeResponse response;
        // A dataType of "string" passes the extra argument 1 to HttpNativeResponse; any other
        // dataType uses the four-argument form.
        if ("string".equals(requestHolder.respType)) {
            response = new HttpNativeResponse(code, responseCode, msg, responseMsg, 1);
        } else {
            response = new HttpNativeResponse(code, responseCode, msg, responseMsg);
        }
        callback2.deliver(response);
        // Delivery happens before the settings entry and list entry are dropped.
        releaseRequest(requestHolder.container, requestBuilder);
    }

    /**
     * Creates the builder for the given method through HttpRequests. For post and put, a String is
     * sent as a JSON body and a map as form fields; for get, the map is passed as request data. An
     * unknown method yields null. Any exception is delivered to the callback as a failure and also
     * yields null, which executeHttp then ignores.
     */
    private Request.Builder getRequestBuilder(RequestHolder requestHolder, Object data, String type, Map<String, String> header, Callback2 callback2) {
        String url = requestHolder.url;
        Request.Builder builder = null;
        try {
            if ("post".equalsIgnoreCase(type)) {
                if (data instanceof String) {
                    builder = HttpRequests.postJson(url, (String) data);
                } else {
                    builder = HttpRequests.postForm(url, data != null ? (Map<String, String>) data : new HashMap<String, String>());
                }
            } else if ("get".equalsIgnoreCase(type)) {
                if (data != null) {
                    // Values are copied into a Map<String, Object> because getRequestBuilder takes
                    // that type.
                    Map<String, Object> requestData = new HashMap<>(((Map<String, String>) data).size());
                    Iterator<Map.Entry<String, String>> iterator = ((Map<String, String>) data).entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        requestData.put(entry.getKey(), entry.getValue());
                    }
                    builder = HttpRequests.getRequestBuilder(url, requestData);
                } else {
                    builder = HttpRequests.getRequestBuilder(url, null);
                }

            } else if ("put".equalsIgnoreCase(type)) {
                if (data instanceof String) {
                    builder = HttpRequests.putJson(url, (String) data);
                } else {
                    builder = HttpRequests.putForm(url, data != null ? (Map<String, String>) data : new HashMap<String, String>());
                }
            }
            if (builder != null) {
                builder = addHeader(builder, header);
            }
        } catch (Exception e) {
            if (callback2 != null) {
                callback2.deliver(NativeResponse.fail(-1, e.getMessage()));
            }
        }
        return builder;
    }

    /**
     * Registers the builder in all three maps before enqueueing, so callJs can find the entries on
     * whichever thread the response arrives. A null builder means nothing is sent.
     */
    private void executeHttp(JsBridge container, RequestHolder requestHolder, Request.Builder requestBuilder, Callback2 callback2) {
        if (requestBuilder == null) {
            return;
        }
        synchronized (requestMap) {
            requestMap.put(requestBuilder, callback2);
            List<Request.Builder> requestBuilderList = containerListMap.get(container);
            if (requestBuilderList == null) {
                requestBuilderList = new ArrayList<>();
                containerListMap.put(container, requestBuilderList);
            }
            requestBuilderList.add(requestBuilder);
            requestHolderMap.put(requestBuilder, requestHolder);
        }
        TingApplication.getInstance().getHttpComponent().enqueueRequest(requestBuilder, new CallTrackingCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResponseHandler.logCallFailure(call, e);
                // A network failure passes BaseCall.ERROR_CODE_DEFALUT so that callJs takes its
                // error branch.
                callJs(requestBuilder, BaseCall.ERROR_CODE_DEFALUT, "网络请求失败", -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When the reported content length is zero or negative, the body's character count
                // is used instead.
                long length = response.body().contentLength();
                BaseResponse baseResponse = new BaseResponse(response);
                try {
                    String str = baseResponse.getResponseBodyToString();
                    if (length <= 0) {
                        length = str.length();
                    }
                    int code = baseResponse.getStatusCode();
                    str = str.trim();
                    callJs(requestBuilder, code, str, length);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while reading the body is reported as status -1 with a fixed
                    // message.
                    callJs(requestBuilder, -1, "数据解析异常", -1);
                }
            }
        });
    }

    /**
     * GET: the header and data fields are read from the page JSON as strings and passed to
     * getRequestBuilder.
     */
    private void httpGet(JsBridge container, JSONObject jsonObject, Callback2 callback, String jsEvent) {
        RequestHolder requestHolder = new RequestHolder(container, jsonObject, jsEvent);

        JSONObject headerObj = jsonObject.optJSONObject("header");
        Map<String, String> headerMap = new HashMap<>();
        if (headerObj != null) {
            Iterator<String> iterator = headerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // opt(key).toString() turns numbers and booleans into text, so a header value of 5
                // becomes "5".
                String value = headerObj.has(key) ? headerObj.opt(key).toString() : "";
                headerMap.put(key, value);
            }
        }

        Map<String, String> dataMap = new HashMap<>();
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                dataMap.put(key, dataObj.optString(key));
            }
        }
        Request.Builder requestBuilder = getRequestBuilder(requestHolder, dataMap, "get", headerMap, callback);
        executeHttp(container, requestHolder, requestBuilder, callback);
    }

    private void httpPost(JsBridge container, JSONObject jsonObject, Callback2 callback, String jsEvent) {
        httpPostInner("post", container, jsonObject, callback, jsEvent);
    }

    private void httpPut(JsBridge container, JSONObject jsonObject, Callback2 callback, String jsEvent) {
        httpPostInner("put", container, jsonObject, callback, jsEvent);
    }

    /**
     * Shared by POST and PUT. The body is sent as JSON only when a header whose key is exactly
     * "Content-Type" contains application/json and does not contain
     * application/x-www-form-urlencoded. In every other case, data is read as a form map.
     */
    private void httpPostInner(String type, JsBridge container, JSONObject jsonObject, Callback2 callback, String jsEvent) {
        RequestHolder requestHolder = new RequestHolder(container, jsonObject, jsEvent);
        JSONObject headerObj = jsonObject.optJSONObject("header");
        Map<String, String> headerMap = new HashMap<>();
        boolean isJson = false; // 默认是表单post
        if (headerObj != null) {
            Iterator<String> iterator = headerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headerObj.has(key) ? headerObj.opt(key).toString() : "";
                if ("Content-Type".equals(key)) {
                    if (TextUtils.isEmpty(value) || !value.contains("application/x-www-form-urlencoded")) {
                        if (!TextUtils.isEmpty(value) && value.contains("application/json")) {
                            isJson = true;
                        }
                    }
                }
                headerMap.put(key, value);
            }
        }
        Request.Builder requestBuilder = null;
        if (isJson) {
            // optString sends an object's JSON text, or "" when data is absent.
            String dataStr = jsonObject.optString("data");
            requestBuilder = getRequestBuilder(requestHolder, dataStr, type, headerMap, callback);
        } else {
            Map<String, String> dataMap = new HashMap<>();
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                Iterator<String> iterator = dataObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    dataMap.put(key, dataObj.optString(key));
                }
            }
            requestBuilder = getRequestBuilder(requestHolder, dataMap, type, headerMap, callback);
        }
        executeHttp(container, requestHolder, requestBuilder, callback);
    }

    /**
     * Removes the callback and settings entries for every builder the container registered, so
     * responses arriving later find nothing in callJs and are not delivered. Only the map entries
     * are touched here.
     */
    private void release(JsBridge hybridContainer) {
        synchronized (requestMap) {
            List<Request.Builder> requestBuilderList = containerListMap.get(hybridContainer);
            if (requestBuilderList != null) {
                for (Request.Builder requestBuilder : requestBuilderList) {
                    requestMap.remove(requestBuilder);
                    requestHolderMap.remove(requestBuilder);
                }
                containerListMap.remove(hybridContainer);
            }
        }
    }

    /**
     * Called after delivery; removes the settings entry and takes the builder out of its
     * container's list. callJs has already removed the callback entry.
     */
    private void releaseRequest(JsBridge container, Request.Builder requestBuilder) {
        synchronized (requestMap) {
            if (requestBuilder == null || requestHolderMap.isEmpty()) {
                return;
            }
            RequestHolder requestHolder = requestHolderMap.remove(requestBuilder);
            if (requestHolder != null) {
                List<Request.Builder> requestBuilderList = containerListMap.get(container);
                if (requestBuilderList != null && !requestBuilderList.isEmpty()) {
                    requestBuilderList.remove(requestBuilder);
                }
            }
        }
    }

    @Override
    public void onDestroy(JsBridge hybridContainer) {
        super.onDestroy(hybridContainer);
        release(hybridContainer);
    }

    @Override
    public void reset(JsBridge container) {
        super.reset(container);
        release(container);
    }

    @Override
    public void doAction(JsBridge container, JSONObject jsonObject, Callback2 callback, String jsEvent) {
        super.doAction(container, jsonObject, callback, jsEvent);
        String type = jsonObject.optString("type", "GET");
        switch (type) {
            case "GET":
                httpGet(container, jsonObject, callback, jsEvent);
                break;
            case "PUT":
                httpPut(container, jsonObject, callback, jsEvent);
                break;
            case "POST":
                httpPost(container, jsonObject, callback, jsEvent);
                break;
            default:
                break;
        }
    }
}
