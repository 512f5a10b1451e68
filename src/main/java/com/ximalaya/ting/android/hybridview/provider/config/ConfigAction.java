/*
 * Handles the JS "config" call, in which a page registers the JS APIs it wants to use. doAction
 * clears the bridge's earlier grants and picks the domain to authorize. handleConfig then checks
 * appId and apiList. An internal page is written straight into ConfigCache; any other page goes
 * through JsApiAuthorizer, which may ask the host to check the signature. Every outcome reaches
 * the page through the Callback2, and onDestroy and reset drop or empty the bridge's cached
 * entries.
 */
package com.ximalaya.ting.android.hybridview.provider.config;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.provider.JsAbility;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.HybridEnvironment;
import hybrid.web.container.core.sdk.NativeResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigAction extends JsAbility {
    /**
     * Joins the array into one comma-separated string, so ["ns.play","ns.stop"] becomes
     * "ns.play,ns.stop". A null or empty array gives "", which handleConfig rejects.
     */
    private String joinApiList(JSONArray jsApiList) {
        if (jsApiList != null && jsApiList.length() != 0) {
            int size = jsApiList.length();
            List<String> apiList = new ArrayList<>();

            for(int i = 0; i < size; ++i) {
                String objectToConvert = jsApiList.optString(i);
                apiList.add(objectToConvert);
            }

            return TextUtils.join(",", apiList);
        } else {
            return "";
        }
    }

    private void handleConfig(JsBridge hybridView, JSONObject args, Callback2 callbackContext, String defaultDomain) {
        String appKey = args.optString("appId");
        if (TextUtils.isEmpty(appKey)) {
            callbackContext.deliver(NativeResponse.fail(402L, "appId is required"));
        } else {
            JSONArray jsApiList = args.optJSONArray("apiList");
            if (jsApiList != null && jsApiList.length() != 0) {
                String jsApiListString = this.joinApiList(jsApiList);
                // This can still be empty when the array is not: [""] joins to "".
                if (TextUtils.isEmpty(jsApiListString)) {
                    callbackContext.deliver(NativeResponse.fail(402L, "jsAppList is required"));
                } else {
                    // An internal page skips the signature check, and its list is cached at once
                    // under the auth URL key.
                    if (HybridEnvironment.getInstance().getHostAdapter().isInternalUrl(hybridView, defaultDomain)) {
                        String urlKey = HybridEnvironment.getInstance().getConfigHelper().getAuthUrl(hybridView, defaultDomain);
                        JsApiAuthorizer.getInstance().saveToCache(hybridView, urlKey, appKey, jsApiListString);
                        callbackContext.deliver(NativeResponse.success());
                    } else {
                        ConfigArgs configArgs = new ConfigArgs();
                        configArgs.appKey = appKey;
                        configArgs.jsApiList = jsApiListString;
                        configArgs.domain = defaultDomain;

                        try {
                            configArgs.signature = args.optString("signature");
                            // Missing fields read as "" and 0 here instead of failing.
                            configArgs.timestamp = args.optLong("timestamp");
                            configArgs.nonce = args.optString("nonce");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // defaultDomain is passed in the URL-key position, and the authorizer
                        // derives the auth URL from it.
                        JsApiAuthorizer.getInstance().authorize(hybridView, defaultDomain, configArgs, callbackContext);
                    }

                }
            } else {
                callbackContext.deliver(NativeResponse.fail(402L, "apiList is required"));
            }
        }
    }

    @Override
    public void doAction(JsBridge hybridView, JSONObject args, Callback2 callbackContext, String defaultDomain) {
        super.doAction(hybridView, args, callbackContext, defaultDomain);
        // Each config call first empties the bridge's earlier grants and logs CONFIG_AGAIN, so no
        // earlier grant survives a call that then fails.
        ConfigCache.getInstance().clearConfig(hybridView, true);
        HybridEnvironment.getInstance().getConfigHelper().onConfigStart(hybridView);
        String domain = args.optString("uri");
        // The literal string "null" is treated like an absent uri.
        if (!TextUtils.isEmpty(domain) && !"null".equals(domain)) {
            boolean pageInternal = HybridEnvironment.getInstance().getHostAdapter().isInternalUrl(hybridView, defaultDomain);
            boolean requestedInternal = HybridEnvironment.getInstance().getHostAdapter().isInternalUrl(hybridView, domain);
            // The page may name another domain, except when the page is external and the named
            // domain is internal. For example, an external page sending an internal uri keeps
            // defaultDomain, so it cannot take on internal rights.
            if (pageInternal || !requestedInternal) {
                defaultDomain = domain;
            }
        }

        this.handleConfig(hybridView, args, callbackContext, defaultDomain);
    }

    @Override
    public void onDestroy(JsBridge hybridView) {
        if (hybridView != null) {
            // Drops both the cached grants and the operation log for this bridge.
            ConfigCache.getInstance().removeClient(hybridView);
        }

        super.onDestroy(hybridView);
    }

    @Override
    public void reset(JsBridge bridgeClient) {
        if (bridgeClient != null) {
            // Empties the grants but keeps the bridge's entry, and logs CONFIG_RESET.
            // onConfigReset below runs even for a null bridge.
            ConfigCache.getInstance().clearConfig(bridgeClient, false);
        }
        HybridEnvironment.getInstance().getConfigHelper().onConfigReset(bridgeClient);
        super.reset(bridgeClient);
    }
}
