/*
 * Decides whether a config request from a non-internal page may be granted, then stores the grant
 * in ConfigCache. authorize checks the URL, reuses a grant made within the valid duration, or else
 * asks the host adapter to check the signed ConfigArgs. Only a result with ret 0 records the grant
 * time and caches the grant. Grant times are shared by all bridges and keyed by auth URL, appKey
 * and API list.
 */
package com.ximalaya.ting.android.hybridview.provider.config;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.provider.JsAbility;

import hybrid.jssdk.bridge.core.api.JsSdkCallback;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.HybridEnvironment;
import hybrid.web.container.core.sdk.NativeResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsApiAuthorizer {
    /**
     * Insertion-ordered, so the first key is the oldest inserted; recordAuthorization caps it at
     * 30 entries.
     */
    private Map<String, Long> authTimes = new LinkedHashMap();

    private void reportFailure(JsAbility.Callback2 callbackContext, AuthorizedResult result) {
        callbackContext.deliver(NativeResponse.fail(result.ret, result.msg));
    }

    private void requestAuthorization(final JsBridge hybridView, final String domain, final ConfigArgs configArgs, final JsAbility.Callback2 callbackContext) {
        // The domain parameter here holds the URL key passed to authorize, so the auth URL is
        // derived from it on success. A null result delivers nothing to the callback.
        HybridEnvironment.getInstance().getHostAdapter().requestCheckJsSdkApiList(configArgs, new JsSdkCallback<AuthorizedResult>() {
            @Override
            public void onSuccess(AuthorizedResult result) {
                if (result != null) {
                    if (result.ret == 0) { //校验通过
                        String urlKey = HybridEnvironment.getInstance().getConfigHelper().getAuthUrl(hybridView, domain);
                        JsApiAuthorizer.this.recordAuthorization(urlKey, configArgs.appKey, configArgs.jsApiList);
                        JsApiAuthorizer.this.saveToCache(hybridView, urlKey, configArgs.appKey, configArgs.jsApiList);
                        callbackContext.deliver(NativeResponse.success());
                    } else {
                        JsApiAuthorizer.this.reportFailure(callbackContext, result);
                    }
                }

            }
        });
    }

    private boolean isRecentlyAuthorized(String domain, String appKey, String jsApiList) {
        // Plain concatenation with no separator, so the same three values always give the same
        // key.
        String key = domain + appKey + jsApiList;
        Long time = this.authTimes.get(key);
        // Compares elapsed milliseconds to the valid duration, inclusively. Stored at 1000 and
        // checked at 1500 with a duration of 600 gives 500 ≤ 600, so the result is true.
        return time != null && System.currentTimeMillis() - time <= HybridEnvironment.getInstance().getConfigHelper().getAuthValidDuration();
    }

    private void recordAuthorization(String domain, String appKey, String jsApiList) {
        String key = domain + appKey + jsApiList;
        this.authTimes.put(key, System.currentTimeMillis());
        // Putting an existing key again keeps its old position, so when a 31st key arrives the
        // earliest-inserted key is evicted.
        if (this.authTimes.size() > 30) {
            Object[] keys = this.authTimes.keySet().toArray();
            Object oldestKey = keys[0];
            this.authTimes.remove(oldestKey);
        }

    }

    public static JsApiAuthorizer getInstance() {
        return JsApiAuthorizer.InstanceHolder.instance;
    }

    private JsApiAuthorizer() {
    }

    public void authorize(final JsBridge hybridView, final String urlKey, final ConfigArgs configArgs, final JsAbility.Callback2 callbackContext) {
        // An empty key, or one without a host such as a bare path, fails with 402 before any
        // lookup.
        if (TextUtils.isEmpty(urlKey)) {
            callbackContext.deliver(NativeResponse.fail(402L, "get url error " + urlKey));
        } else if (TextUtils.isEmpty(Uri.parse(urlKey).getHost())) {
            //没有domain不进行校验
            callbackContext.deliver(NativeResponse.fail(402L, "get domain error "+urlKey));
        } else {
            String domain = HybridEnvironment.getInstance().getConfigHelper().getAuthUrl(hybridView, urlKey);
            // Within the valid duration the host check is skipped. Success is delivered before the
            // grant is cached for this bridge.
            if (this.isRecentlyAuthorized(domain, configArgs.appKey, configArgs.jsApiList)) {
                callbackContext.deliver(NativeResponse.success());
                this.saveToCache(hybridView, domain, configArgs.appKey, configArgs.jsApiList);
            } else {
                this.requestAuthorization(hybridView, urlKey, configArgs, callbackContext);
            }

        }
    }

    public void saveToCache(JsBridge hybridView, String domain, String appKey, String jsApiList) {
        if (hybridView != null) {
            ConfigCache.getInstance().putConfig(hybridView, domain, appKey, jsApiList);
        }

    }

    private static class InstanceHolder {
        private static JsApiAuthorizer instance = new JsApiAuthorizer();

        private InstanceHolder() {
        }
    }
}
