/*
 * Runs a risk check through a lazily created singleton that is configured once through init.
 * verifyWithBizType validates the config, builds a session id and a query URL, and requests the
 * verification endpoint asynchronously. If the response has needCaptcha set to true, a captcha
 * dialog is shown and its result is forwarded; otherwise the returned token is the success result.
 * Results and errors reach the RiskCallback through callbackDispatcher, which runs them on the
 * main thread.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证器管理 单例
 */
public class RiskVerifyManager {

    private static final String TAG="RiskVerifyManager";
    private RiskConfig config;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared; it posts callbacks to the main looper via mainHandler.
     */
    protected static CallbackDispatcher callbackDispatcher = new CallbackDispatcher(mainHandler);

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization ensures the instance is created once.
     */
    private static class InstanceHolder {// innerClass
        private static RiskVerifyManager instance = new RiskVerifyManager();
    }

    public static RiskVerifyManager getInstance() {
        return InstanceHolder.instance;
    }

    private RiskVerifyManager() {
    }

    public RiskConfig getConfig() {
        return config;
    }

    /**
     * Uses the client from HttpConfig when that is present and non-null, otherwise a default
     * OkHttpClient; the default client is rebuilt on each call.
     */
    private OkHttpClient createHttpClient(){
        OkHttpClient client=null;
        if (config.httpConfig != null) {
            client = config.httpConfig.createClient();
        }
        if(client==null){
            client=new OkHttpClient.Builder().build();
        }
        return client;
    }

    /**
     * Must run before any verify call. The context is not kept, and a later call replaces the
     * config.
     */
    public void init(Context context, RiskConfig config) {
        this.config = config;
    }

    public void verify(FragmentActivity fragmentActivity, long bpId, RiskCallback riskCallback) {
        verifyWithBizType(fragmentActivity, null, bpId, riskCallback);
    }

    /**
     * Strips one trailing slash, then joins the query with ? or &, as the base needs. Example:
     * base B/, bizType null, bpId 5, session s and uid 7 give
     * B?bpId=5&sessionId=s&uid=7&requestType=xmClient.
     */
    private String buildVerifyUrl(String bizType, long bpId, String sessionId, long uid) {
        StringBuilder sb = new StringBuilder();

        String baseUrl = config.captchaUrl;
        if (baseUrl != null && baseUrl.endsWith("/")) {
            baseUrl = config.captchaUrl.substring(0, config.captchaUrl.lastIndexOf("/"));
        }
        sb.append(baseUrl);

        // 是否包含参数
        if (!baseUrl.contains("?")) {
            sb.append("?");
        } else {
            if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
                sb.append("&");
            }
        }

        // bizType
        if (!TextUtils.isEmpty(bizType)) {
            sb.append("bz_type").append("=").append(bizType).append("&");
        }

        sb.append("bpId").append("=").append(bpId).append("&");

        // sessionId
        sb.append("sessionId").append("=").append(sessionId).append("&");

        // "uid"
        if (uid != -1) {
            sb.append("uid").append("=").append(uid).append("&");
        }

        // 请求类型
        sb.append("requestType").append("=").append("xmClient");

        return sb.toString();
    }

    /**
     * Joins the query the same way as buildVerifyUrl, but uses lowercase bpid and sessionid keys
     * and no requestType. uid is added only when it is not -1, which leaves no trailing &.
     */
    private String buildCaptchaUrl(String baseUrl, String bizType, long bpId, String sessionId, long uid) {
        StringBuilder sb = new StringBuilder();

        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
        }
        sb.append(baseUrl);

        // 是否包含参数
        if (!baseUrl.contains("?")) {
            sb.append("?");
        } else {
            if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
                sb.append("&");
            }
        }

        // bizType
        if (!TextUtils.isEmpty(bizType)) {
            sb.append("bz_type").append("=").append(bizType).append("&");
        }

        sb.append("bpid").append("=").append(bpId).append("&");

        // sessionId
        sb.append("sessionid").append("=").append(sessionId);

        // "uid"
        if (uid != -1) {
            sb.append("&");
            sb.append("uid").append("=").append(uid);
        }

        return sb.toString();
    }

    /**
     * The activity is held weakly while the request runs; if it has been collected, the callback
     * receives code 1 instead of a dialog.
     */
    private void showCaptchaDialog(WeakReference<FragmentActivity> activityWeak, String url, RiskCallback riskCallback) {
        FragmentActivity activity = null;

        if (activityWeak != null) {
            activity = activityWeak.get();
        }

        if (activity == null) {
            callbackDispatcher.dispatchFail(1, "fragmentActivity为空", riskCallback);
            return;
        }

        if(TextUtils.isEmpty(url)){
            return;
        }

        final CaptchaDialogFragment verifyDialog = CaptchaDialogFragment.newInstance(url);
        // Dialog results go through the dispatcher, so the RiskCallback runs on the main thread.
        verifyDialog.setVerifyListener(new CaptchaDialogFragment.VerifyListener() {

            @Override
            public void onSuccess(String token) {
                callbackDispatcher.dispatchSuccess(riskCallback,token);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callbackDispatcher.dispatchFail(errCode,errMsg,riskCallback);
            }
        });

        // showAsync commits while allowing state loss, so adding the dialog does not throw after
        // the activity has saved its state.
        verifyDialog.showAsync(activity.getSupportFragmentManager(), "RiskVerifyDialogFragment");
    }

    public void verifyWithBizType(FragmentActivity fragmentActivity, String bizType, long bpId, RiskCallback riskCallback) {
        // Both the config and its device provider are required; if either is missing, the call
        // fails at once with code 1, before any request.
        if (config == null) {
            Log.e(TAG, "RiskVerifyManager you should init first");
            callbackDispatcher.dispatchFail(1,"RiskVerifyManager you should init first",riskCallback);
            return;
        }
        if(config.deviceProvider==null){
            Log.e(TAG, "RiskVerifyManager deviceClientProxy is null");
            callbackDispatcher.dispatchFail(1,"RiskVerifyManager deviceClientProxy is null",riskCallback);
            return;
        }

        String sessionId = null;
        long uid = -1;

        if (config.deviceProvider != null) {
            // The session id is the device id with the current millis appended. The same value is
            // reused in the captcha URL, so both requests carry one session.
            sessionId = config.deviceProvider.getDeviceId() + System.currentTimeMillis();
            uid = config.deviceProvider.getUserId();
        }

        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }

        final String finalSessionId = sessionId;

        final long finalUid = uid;
        String url=buildVerifyUrl(bizType, bpId, sessionId, uid);
        OkHttpClient client= createHttpClient();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        if(config.httpConfig!=null){
            config.httpConfig.customizeRequest(requestBuilder);
        }

        // The weak reference stops the pending request from keeping the activity alive.
        final WeakReference<FragmentActivity> activityWeak = new WeakReference<>(fragmentActivity);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackDispatcher.dispatchFail(1,"网络请求出错了",riskCallback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String result;
                    try{
                        result=response.body().string();
                    }catch (IOException e){
                        // A failure to read the body is reported like a network failure. The body
                        // is closed here because the return skips the close at the end.
                        onFailure(call,e);
                        response.body().close();
                        return;
                    }
                    try{
                        JSONObject jsonObject=new JSONObject(result);

                        String needCaptchaStr=jsonObject.optString("needCaptcha");
                        // needCaptcha is read as text, so only a case-insensitive "true" starts
                        // the captcha; a missing or other value takes the token path.
                        boolean needCaptcha= Boolean.parseBoolean(needCaptchaStr);
                        if(needCaptcha){//再次验证
                            String h5CaptchaUrl=jsonObject.optString("h5CaptchaUrl");

                            // An empty h5CaptchaUrl falls back to a built-in page chosen by
                            // testEnv.
                            if(TextUtils.isEmpty(h5CaptchaUrl)){
                                if (config.testEnv) {
                                    h5CaptchaUrl = "https://static2.test.vendor.example/sr012018/captcha-html/1.0.0/dist/index.html";
                                } else {
                                    h5CaptchaUrl = "https://static2.test.vendor.example/yx/captcha-html/1.0.0/dist/index.html";
                                }
                            }

                            String captchaUrl=buildCaptchaUrl(h5CaptchaUrl,bizType,bpId,finalSessionId,finalUid);

                            //进行弹框
                            showCaptchaDialog(activityWeak,captchaUrl,riskCallback);

                        }else{//返回验证码
                            // A missing token yields an empty string, which is still reported as
                            // success.
                            String token=jsonObject.optString("token");
                            callbackDispatcher.dispatchSuccess(riskCallback,token);
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        callbackDispatcher.dispatchFail(1,"请求结果解析出错了",riskCallback);
                    }
                }else{
                    callbackDispatcher.dispatchFail(1,"网络请求出错了",riskCallback);
                }
                // Closes the body on every path that reaches here, including after a parse error
                // or an unsuccessful status.
                response.body().close();
            }
        });
    }


}
