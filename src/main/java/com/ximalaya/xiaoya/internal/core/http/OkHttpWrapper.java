/*
 * Sends HTTP requests through one shared OkHttp client and reports results through chains of
 * BaseCallback. post sends a form body the caller has already built and decodes the reply into the
 * callback's type argument through ResponseParsingCallback. get builds a sorted, URL-encoded query
 * plus a sig parameter and hands the raw Response to the callback. Both pass responses through
 * wrapCallback, which turns any status other than 200 into onFail, using the server's error code
 * when the body parses.
 */
package com.ximalaya.xiaoya.internal.core.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.DelegatingCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.MainThreadCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.OkHttpCallback;
import com.ximalaya.xiaoya.internal.core.http.response.XYOsErrorBean;

import com.ximalaya.xiaoya.internal.core.util.EncryptUtil;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class OkHttpWrapper {

    /**
     * Shared by every request and limited to HTTP/1.1, so HTTP/2 is never negotiated.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .build();

    private static final MediaType FORM_MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded");

    private static BaseCallback<Response> wrapCallback(BaseCallback<Response> callback) {

        return new DelegatingCallback<Response>(callback) {
            @Override
            public void onSuccess(Response response) {
                // Only exactly 200 counts as success; 201 or 204 also take the error path.
                if (response.code() == 200) {
                    // The body is left unread on this path, since an OkHttp body can be consumed
                    // only once and ResponseParsingCallback reads it for post.
                    super.onSuccess(response);
                } else { // 服务器返回错误状态码
                    String body = "";
                    try {
                        body = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(body)) {
                        try {
                            Gson gson = JsonUtils.JsonHolder.getGson();
                            // A parsable JSON body supplies errorCode and message. Malformed JSON
                            // falls back to the HTTP status and reason, for example 500 and its
                            // message.
                            XYOsErrorBean errorBean = gson.fromJson(body, XYOsErrorBean.class);
                            // 接口异常
                            onFail(errorBean.getErrorCode(), errorBean.getMessage());
                        } catch (JsonSyntaxException e) {
                            onFail(response.code(), response.message());
                        }
                    } else { // 服务器无返回
                        // An empty body, or one that could not be read, reports 701404 with the
                        // HTTP reason appended.
                        onFail(701404, "服务端错误，接口请求不可用: " + response.message());
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
            }
        };

    }

    /**
     * Encodes as application/x-www-form-urlencoded, so a space becomes + and & becomes %26. If
     * encoding throws, the input is returned unencoded.
     */
    private static String urlEncode(String str){
        try {
             str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 按key排序拼接URL编码后的查询参数
    private static String buildQuery(Map<String, String> params) {
        // The TreeMap orders keys by natural String order, so the query and the signature list the
        // parameters in the same order.
        Map<String, String> sortMap = new TreeMap<>(params);
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            buf.append(entry.getKey()).append("=").append(urlEncode(entry.getValue())).append("&");
        }
        // Drops the trailing &. The map needs at least one entry: on an empty map buf.length() is
        // 0, and delete(-1, 0) throws StringIndexOutOfBoundsException.
        buf.delete(buf.length() - 1, buf.length());
        return buf.toString();
    }

    public static <T> void post(String url, String paramsStr, BaseCallback<T> callback) {
        XiaoyaLog.info("OkHttpWrapper", "post() url: " + url + ", paramsStr: " + paramsStr);

        // paramsStr is sent as given, so the caller must already have encoded it as key=value
        // pairs.
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, paramsStr);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);

        MainThreadCallback<T> mainThreadCallback = new MainThreadCallback<T>(callback);
        // The callback's runtime class is passed so ResponseParsingCallback can find T from its
        // generic superclass. The callback should therefore be a subclass that names T, such as an
        // anonymous new BaseCallback<Foo>() {}.
        Class<? extends BaseCallback> aClass = callback.getClass();
        ResponseParsingCallback<T> parsingCallback = new ResponseParsingCallback<T>(mainThreadCallback, aClass);
        // On delivery a response passes through OkHttpCallback, then the status check, then JSON
        // parsing, then MainThreadCallback, and finally reaches the caller's callback.
        BaseCallback<Response> wrappedCallback = wrapCallback(parsingCallback);
        call.enqueue(new OkHttpCallback(wrappedCallback));
    }

    public static void get(String url, Map<String, String> params, BaseCallback<Response> callback) {
        Request request = new Request.Builder()
                .url(url + "?" + buildQuery(params) + "&sig=" + sign(params))
                .build();
        client.newCall(request)
                .enqueue(new OkHttpCallback(wrapCallback(callback)));
    }

    // 计算参数签名
    private static String sign(Map<String, String> map) {
        Map<String, String> sortMap = new TreeMap<>(map);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.delete(sb.length() - 1, sb.length());
        IConfigSdk configSdk = IConfigSdk.Holder.getIns();
        String productSecret = configSdk.getProductSecret();
        if (!TextUtils.isEmpty(productSecret)) {
            // The secret is appended after the sorted pairs, not sorted in with them: {a=1, b=2}
            // signs "a=1&b=2&productSecret=<secret>". When no secret is configured, only the pairs
            // are signed.
            sb.append("&").append("productSecret=").append(productSecret);
        }
        return EncryptUtil.sign(sb.toString());
    }
}
