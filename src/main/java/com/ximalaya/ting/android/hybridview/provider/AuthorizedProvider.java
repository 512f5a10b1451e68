/*
 * Wraps every action call with a per-page permission check and usage reporting. exec takes the
 * provider name without its "oxm_" prefix and the WebView's current URL. startAction turns that
 * URL into a check URL and asks ConfigCache whether this provider.action is allowed. A denied call
 * gets a 401 response, is reported, and never reaches the action. An allowed call runs through a
 * wrapping callback, which forwards every result and uploads timing statistics for the first
 * non-null one.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.provider.config.ConfigCache;

import hybrid.web.container.core.sdk.HybridEnvironment;
import hybrid.web.container.core.sdk.HybridLogger;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;
import hybrid.web.container.core.sdk.StatisticsSwitch;
import hybrid.web.container.core.sdk.exception.NoSuchActionException;

import org.json.JSONObject;

public abstract class AuthorizedProvider extends AbilityProvider {

    private static final String TAG = "d";

    /**
     * For example, "pay" and "start" give "pay.start".
     */
    private String getFunctionName(String providerName, String action) {
        return providerName + '.' + action;
    }

    /**
     * Builds one comma-separated diagnostic line, made of the page URL, the saved URL keys, the
     * check URL, the api name and the config record summary, for pages that have no entry in the
     * config.
     */
    private String getVerifyFailUploadString(JsBridge bridge, String webUrl, String checkUrl,
                                             String providerName, String action) {
        String urlKeys = ConfigCache.getInstance().getUrlKeys(bridge);
        String api = providerName + "." + action;
        return "url=" + webUrl + ",savedUrl=" + urlKeys + ",checkUrl=" + checkUrl
                + ",api=" + api + ",optRecord=" + ConfigCache.getInstance().getRecordSummary(bridge);

    }

    /**
     * 入口只判断api是否在白名单里
     *
     * @param bridge
     * @param action
     * @param args
     * @param callback
     * @param startTimeMillis 调用开始的系统时间，统计使用
     * @param providerName
     * @param webUrl
     * @throws Throwable
     */
    private void startAction(final JsBridge bridge, final String action, JSONObject args,
                             final JsAbility.Callback2 callback, final long startTimeMillis,
                             final String providerName, final String webUrl) throws Throwable {
        // The check URL, not the raw page URL, is what the permission lookup and the statistics
        // use as their key.
        final String checkUrl = HybridEnvironment.getInstance().getUrlChecker().getCheckUrl(bridge, webUrl);
        if (!verifyTheApi(bridge, action, checkUrl, callback, startTimeMillis, providerName, webUrl)) {
            return;
        }
        // Only common.config carries an appId in its arguments. For all other calls it is left
        // empty, and uploadStaticInfo looks it up instead.
        final String appId = "common".equals(providerName) && "config".equals(action) ? args.optString("appId") : "";

        JsAbility doAction = getAction(action);
        if (doAction == null) {
            throw new NoSuchActionException(this.providerName, action);
        }
        // A one-element array gives the anonymous callback a mutable slot. Once it holds a result,
        // later results are forwarded but not uploaded again.
        final NativeResponse[] response = new NativeResponse[1];
        try {
            doAction.doAction(bridge, args, new JsAbility.Callback2() {
                @Override
                protected void onResult(NativeResponse result) {
                    // ResponseFilter.shouldForward always returns false, so every result reaches
                    // the caller's callback. That callback may still drop it if it has been
                    // disabled.
                    if (!ResponseFilter.shouldForward(result)) {
                        callback.deliver(result);
                    }

                    //监控逻辑，已经上传了就忽略以后产生的response
                    if (response[0] == null) {
                        response[0] = result;
                        uploadStaticInfo(result, bridge, appId, providerName, action, startTimeMillis, webUrl, checkUrl);
                    }
                }
            }, webUrl);
        } catch (Throwable t) {
            // Errors thrown while starting the action are reported and then rethrown to the
            // caller. Errors raised later inside callbacks are not seen here.
            HybridEnvironment.getInstance().getReporter().postJsSdkActionError("JSSDK",
                    "action[" + providerName + "." + action + "], Error " + t.toString());
            throw t;
        }
    }

    /**
     * 如果被认证的目标回调多次，上报成功和失败都以第一次回调为准。
     *
     * @param response
     * @param bridge
     * @param appId
     * @param providerName
     * @param action
     * @param startTimeMillis
     * @param webUrl
     * @param checkUrl
     */
    private void uploadStaticInfo(NativeResponse response, JsBridge bridge, String appId, String providerName,
                                  String action, long startTimeMillis, String webUrl, String checkUrl) {
        // With an empty appId, the first value that ConfigCache holds for the check URL is used
        // instead.
        String finAppId = appId;
        if (TextUtils.isEmpty(appId)) {
            final String urlKey = checkUrl;
            finAppId = ConfigCache.getInstance().getFirstValue(bridge, urlKey);
        }
        String functionName = getFunctionName(providerName, action);
        // Milliseconds from the start of exec to the first result. Returning from the permission
        // check counts toward this too.
        long netTime = System.currentTimeMillis() - startTimeMillis;
        HybridLogger.debug(TAG, "appId " + finAppId + " url " + webUrl + " function " + functionName
                + " nativeResponse " + (response != null ? response.toString() : null));
        if (!StatisticsSwitch.isClosed()) {
            HybridEnvironment.getInstance().getReporter().doStaticUpload(bridge, finAppId, webUrl,
                    functionName, netTime, response);
        }
    }

    /**
     * 本地认证
     */
    private boolean verifyTheApi(JsBridge bridge, String action, String webUrl,
                                 JsAbility.Callback2 callback, long startTime, String providerName, String webUrlFirst) {
        if (ConfigCache.getInstance().isApiAllowed(bridge, webUrl, providerName, action)) {
            return true;
        }
        //本地找不到直接返回
        NativeResponse response = NativeResponse.fail(401L,
                "jsApi " + getRealProviderName() + "." + action + " not authorized");
        // The 401 failure is delivered before any reporting. No report is made at all when the
        // bridge has no config yet.
        callback.deliver(response);
        if (ConfigCache.getInstance().hasConfig(bridge)) {
            //找到这个url，上报失败api
            if (ConfigCache.getInstance().containsUrl(bridge, webUrl)) {
                // An empty appId here makes uploadStaticInfo fall back to the config's first value
                // for this URL.
                uploadStaticInfo(response, bridge, "", providerName, action, startTime, webUrlFirst, webUrl);
            } else {
                //未找到这个url，上报失败
                String configUploadStr = getVerifyFailUploadString(bridge, webUrlFirst, webUrl, providerName, action);
                HybridEnvironment.getInstance().getReporter().postJsSdkActionError("JSSDK_CONFIG", configUploadStr);
            }
        }
        return false;
    }

    @Override
    public void exec(JsBridge bridge, String action, JSONObject args, String callBack, JsAbility.Callback2 callback) throws Throwable {
        // Passes the page URL where the base exec passes the callback string, and uses the
        // unprefixed provider name for checks and reports.
        startAction(bridge, action, args, callback, System.currentTimeMillis(), getRealProviderName(), bridge.getWebView().getUrl());
    }

    /**
     * 配置oxm时名字带前缀，这里去掉
     */
    public String getRealProviderName() {
        // "oxm_pay" becomes "pay". A null name becomes "", so callers never see null.
        String providerName = getProviderName();
        if (providerName != null && providerName.startsWith("oxm_")) {
            providerName = providerName.substring(4);
        }
        return providerName == null ? "" : providerName;
    }
}
