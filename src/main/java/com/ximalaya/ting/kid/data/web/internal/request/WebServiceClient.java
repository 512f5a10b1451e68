/*
 * Sends app HTTP calls through one shared OkHttpClient, adding a Cookie header built from client,
 * account and device data, plus a User-Agent. Async methods build a request with HttpRequests;
 * enqueueCall then attaches a new CallCanceller to the callback before enqueueing and returns it
 * for cancellation. The execute methods run on the caller's thread and return the Response, or
 * null after an IO failure other than a timeout. Session variants put the session string where the
 * client version normally goes in both headers. The single instance exists only after init.
 */
package com.ximalaya.ting.kid.data.web.internal.request;

import android.text.TextUtils;

import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.CallCanceller;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebServiceClient {

    /**
     * Null until init is called; getInstance does no lazy creation, and a second init replaces the
     * instance.
     */
    private static WebServiceClient instance;

    public static WebServiceClient getInstance() {
        return instance;
    }

    public static void init(OkHttpClient okHttpClient, WebServiceEnv env) {
        instance = new WebServiceClient(okHttpClient, env);
    }

    private OkHttpClient httpClient;
    private WebServiceEnv env;
    /**
     * Built once in the constructor, so later client info changes do not reach it, unlike the
     * cookie, which is rebuilt for each request.
     */
    private String userAgent;
    /**
     * Each of these is appended as a raw cookie fragment when it is not empty.
     */
    private String extraCookie;
    private String appendedCookie;

    private WebServiceClient(OkHttpClient httpClient, WebServiceEnv env) {
        this.httpClient = httpClient;
        this.env = env;
        initUserAgent();
    }

    private void initUserAgent() {
        userAgent = buildUserAgent(null);
    }

    public CallCanceller get(String url, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.getRequestBuilder(url, null), callback);
    }

    public CallCanceller getWithParams(String path, Map<String, Object> params, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.getRequestBuilder(path, params), callback);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getCookie() {
        return buildCookie(null);
    }

    /**
     * Builds one Cookie header value from semicolon-separated pairs; the first entry,
     * <envId>&_device=<device>&<deviceId>&<version>, packs several fields into one pair named by
     * the environment id. A non-null version replaces the client version there. The token and
     * babyId entries appear only when an account with basic info exists, so the header reflects
     * the login state at the moment of the call.
     */
    public String buildCookie(String version) {
        ClientInfo clientInfo = env.getClientInfo();
        StringBuilder cookiesb = new StringBuilder();
        cookiesb.append(env.getEnvironmentId()).append("&_device=").append(clientInfo.getDevice()).append("&");
        cookiesb.append(clientInfo.getDeviceId()).append("&").append(version == null ? clientInfo.getVersion() : version).append(";");
        cookiesb.append("channel=").append(clientInfo.getChannel()).append(";");
        cookiesb.append("device_type=").append(clientInfo.getDeviceType()).append(";");
        cookiesb.append("osversion=").append(clientInfo.getOsVersion()).append(";");
        cookiesb.append("impl=").append(clientInfo.getImpl()).append(";");
        if (!TextUtils.isEmpty(clientInfo.getOpenAppKey())) {
            cookiesb.append("app_key=").append(clientInfo.getOpenAppKey()).append(";");
        }

        if (!TextUtils.isEmpty(extraCookie)) {
            cookiesb.append(extraCookie).append(";");
        }

        if (!TextUtils.isEmpty(appendedCookie)) {
            cookiesb.append(appendedCookie).append(";");
        }

        // Zero means no value was ever set, so the entry is left out.
        if (ResponseHandler.userActiveTime != 0) {
            cookiesb.append("userActiveTime=").append(ResponseHandler.userActiveTime).append(";");
        }

        if (!TextUtils.isEmpty(clientInfo.getMacAddress())) {
            cookiesb.append("XUM=").append(clientInfo.getMacAddress()).append(";");
        }
        cookiesb.append("XD=").append(clientInfo.getXD()).append(";");
        // "XIM=" and its closing ";" are always written; a hex value is added only when the IMEI
        // parses as a decimal long, e.g. "255" becomes "ff", otherwise the entry stays empty.
        cookiesb.append("XIM=");
        try {
            String imei = clientInfo.getImei();
            if (!TextUtils.isEmpty(imei)) {
                cookiesb.append(Long.toHexString(Long.valueOf(imei)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cookiesb.append(";");
        String oaid = clientInfo.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            cookiesb.append("oaid=").append(oaid).append(";");
        }
        if (!TextUtils.isEmpty(clientInfo.getMobileOperator())) {
            try {
                // URL-encoded so that non-ASCII names or separator characters cannot break the
                // cookie syntax.
                String mobileOper = URLEncoder.encode(clientInfo.getMobileOperator(), "utf-8");
                cookiesb.append("c-oper=").append(mobileOper).append(";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(clientInfo.getNetworkType())) {
            cookiesb.append("net-mode=").append(clientInfo.getNetworkType()).append(";");
        }
        String manufacturer = clientInfo.getManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            cookiesb.append("manufacturer=").append(manufacturer).append(";");
        }
        String deviceSoftwareVersion = clientInfo.getDeviceSoftwareVersion();
        // If encoding throws, the catch drops the whole device_software_version entry.
        try {
            deviceSoftwareVersion = URLEncoder.encode(deviceSoftwareVersion, "utf-8");
            cookiesb.append("device_software_version=").append(deviceSoftwareVersion).append(";");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceModel = clientInfo.getDeviceModel();
        // An empty model becomes "unknown", so device_model is sent unless encoding fails.
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = "unknown";
        }
        try {
            deviceModel = URLEncoder.encode(deviceModel, "utf-8");
            cookiesb.append("device_model=").append(deviceModel).append(";");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Width and height are joined by a comma that encodes to %2C, e.g. 1080 and 1920 give
            // res=1080%2C1920.
            String res = URLEncoder.encode(clientInfo.getScreenWidth() + "," + clientInfo.getScreenHeight(), "utf-8");
            cookiesb.append("res=").append(res).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Account account = AccountManager.getInstance().getAccount();
        if (account != null && account.getBasicInfo() != null) {
            cookiesb.append(env.getEnvironmentId()).append("&_token=").append(account.getId()).append("&").append(account.getBasicInfo().token).append(";");
            Child selectedChild = AccountManager.getInstance().getSelectedChild();
            if (selectedChild != null) {
                cookiesb.append("babyId=").append(selectedChild.getId()).append(";");
            }
        }
        // The preview flag needs both the operator role and preview mode.
        if (AccountManager.getInstance().isOperator() && AccountManager.getInstance().isPreviewModeEnabled()) {
            cookiesb.append("xxm_preview=1;");
        }
        return cookiesb.toString();
    }

    /**
     * Returns a subset of the cookie data as a map; token and uid are present only when signed in,
     * and values can be null since HashMap accepts them.
     */
    public Map<String, String> getClientInfoMap() {
        ClientInfo clientInfo = env.getClientInfo();
        Map<String, String> clientInfoMap = new HashMap<>();
        clientInfoMap.put("channel", clientInfo.getChannel());
        clientInfoMap.put("device", clientInfo.getDevice());
        clientInfoMap.put("deviceId", clientInfo.getDeviceId());
        clientInfoMap.put("version", clientInfo.getVersion());
        clientInfoMap.put("impl", clientInfo.getImpl());
        Account account = AccountManager.getInstance().getAccount();
        if (account != null && account.getBasicInfo() != null) {
            clientInfoMap.put("token", account.getBasicInfo().token);
            clientInfoMap.put("uid", account.getId() + "");
        }
        return clientInfoMap;
    }

    /**
     * Blocks the calling thread. Timeouts are rethrown, but any other IOException is swallowed and
     * null returned, so callers must check for null and close a returned response.
     */
    public Response executeGet(String path, Map<String, Object> params) throws SocketTimeoutException {
        Response response = null;
        try {
            Request.Builder requestBuilder = HttpRequests.getRequestBuilder(path, params);
            response = httpClient.newCall(requestBuilder.addHeader("Cookie", getCookie()).addHeader("User-Agent", userAgent).build()).execute();
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                throw (SocketTimeoutException) e;
            }
        }
        return response;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public WebServiceEnv getEnv() {
        return env;
    }

    public CallCanceller postObject(String url, Object object, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.postObject(url, object), callback);
    }

    public CallCanceller postJson(String url, String json, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.postJson(url, json), callback);
    }

    /**
     * The session string takes the place of the client version in both the cookie and the
     * User-Agent.
     */
    public CallCanceller postMapWithSession(String url, String session, Map<String, Object> params, CallTrackingCallback callback) {
        return enqueueCallWithSession(HttpRequests.postMap(url, params), session, callback);
    }

    public CallCanceller postMap(String url, Map<String, Object> params, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.postMap(url, params), callback);
    }

    public CallCanceller enqueueRequest(Request.Builder requestBuilder, CallTrackingCallback callback) {
        return enqueueCall(requestBuilder, callback);
    }

    public CallCanceller postForm(String path, Map<String, String> params, CallTrackingCallback callback) {
        return enqueueCall(HttpRequests.postForm(path, params), callback);
    }

    /**
     * Starts from a plain JSON request as a fallback, then swaps in a gzip-compressed body typed
     * application/json; if compression throws, the uncompressed request is sent.
     */
    public CallCanceller postGzip(String url, String json, CallTrackingCallback callback) {
        Request.Builder requestBuilder = HttpRequests.postJson(url, json);
        try {
            byte[] bytes = json.getBytes("UTF-8");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream outputStream = new GZIPOutputStream(byteArrayOutputStream);
            outputStream.write(bytes);
            // Closing the GZIP stream writes its trailer, so it has to happen before toByteArray.
            outputStream.close();
            requestBuilder = HttpRequests.postBytes(url, byteArrayOutputStream.toByteArray(), "application/json");
            // The headers are set on the builder itself, which is the object enqueueCall sends.
            requestBuilder.header("Content-Encoding", "gzip").header("Transfer-Encoding", "chunked").build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enqueueCall(requestBuilder, callback);
    }

    public Response executePostMap(String path, Map<String, Object> params) throws SocketTimeoutException {
        Response response = null;
        try {
            Request.Builder postBuilder = HttpRequests.postMap(path, params);
            response = httpClient.newCall(postBuilder.addHeader("Cookie", getCookie()).addHeader("User-Agent", userAgent).build()).execute();
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                throw (SocketTimeoutException) e;
            }
        }
        return response;
    }

    /**
     * Works like executePostMap, but the session string replaces the version in both headers.
     */
    public Response executePostWithSession(String path, String session, Map<String, Object> params) throws SocketTimeoutException {
        Response response = null;
        try {
            Request.Builder postBuilder = HttpRequests.postMap(path, params);
            response = httpClient.newCall(postBuilder.addHeader("Cookie", buildCookie(session)).addHeader("User-Agent", buildUserAgent(session)).build()).execute();
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                throw (SocketTimeoutException) e;
            }
        }
        return response;
    }

    /**
     * setCallImpl runs before enqueue because ResponseHandler locks callImpl in its callbacks,
     * which can fire as soon as the call is queued; a null field there would throw. Any earlier
     * User-Agent is removed so only one is sent, while Cookie is added without removing an
     * existing one.
     */
    private CallCanceller enqueueCall(Request.Builder requestBuilder, CallTrackingCallback callback) {
        requestBuilder.addHeader("Cookie", getCookie());
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", userAgent);
        Call call = getHttpClient().newCall(requestBuilder.build());
        CallCanceller callCanceller = new CallCanceller(call);
        callback.setCallImpl(callCanceller);
        call.enqueue(callback);
        return callCanceller;
    }

    private CallCanceller enqueueCallWithSession(Request.Builder requestBuilder, String session, CallTrackingCallback callback) {
        requestBuilder.addHeader("Cookie", buildCookie(session));
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", buildUserAgent(session));
        Call call = getHttpClient().newCall(requestBuilder.build());
        CallCanceller callCanceller = new CallCanceller(call);
        callback.setCallImpl(callCanceller);
        call.enqueue(callback);
        return callCanceller;
    }

    /**
     * Produces ting_<version>(<encoded model>,Android<sdk level>); e.g. model "Model X" on SDK 30
     * gives ting_<version>(Model+X,Android30).
     */
    private String buildUserAgent(String version) {
        StringBuilder sb = new StringBuilder();
        sb.append("ting_").append(version == null ? env.getClientInfo().getVersion() : version).append("(");
        try {
            sb.append(URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(",").append("Android" + android.os.Build.VERSION.SDK_INT).append(")");
        return sb.toString();
    }

}
