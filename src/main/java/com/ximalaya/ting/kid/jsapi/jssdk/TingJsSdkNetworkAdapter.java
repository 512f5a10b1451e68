/*
 * Supplies the JS SDK bridge with its network-side hooks: the bundled script path, API-list
 * authorization, error and call reporting, and a check for whether a URL belongs to the app's own
 * domain. Authorization makes no request and reports success with code 0 for any app key and API
 * list. Both reporting hooks only log.
 */
package com.ximalaya.ting.kid.jsapi.jssdk;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.kid.baseutils.Logger2;

import hybrid.jssdk.bridge.core.api.JsSdkCallback;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.jssdk.bridge.core.api.JsSdkNetworkAdapter;
import hybrid.web.container.core.sdk.NativeResponse;

public class TingJsSdkNetworkAdapter implements JsSdkNetworkAdapter {
    private static final String TAG = "TingJsSdkNetworkAdapter";

    @Override
    public String getAssetJsFilePath() {
        // Path of the JS SDK script relative to the app's assets.
        return "ya/ly.js";
    }

    @Override
    public void requestCheckJsSdkApiList(ConfigArgs result, JsSdkCallback<AuthorizedResult> callback) {
        Logger2.logDetail(TAG, "requestCheckJsSdkApiList appKey=" + result.appKey + ", jsApiList=" + result.jsApiList);
        if (callback != null) {
            callback.onSuccess(new AuthorizedResult(0, "success"));
        }
    }

    @Override
    public void postJsSdkActionError(String modelName, String errorInfo) {
        Logger2.log(TAG, "modelName=" + modelName + ", errorInfo=" + errorInfo);
    }

    @Override
    public void doStaticUpload(JsBridge client, String appKey, String action, String argJSON, long duration,
                               NativeResponse result) {
        // result must be non-null, since its toString is called.
        Logger2.log(TAG, "appId=" + appKey + " url=" + action + " function=" + argJSON + " nativeResponse="
                + result.toString());
    }

    /**
     * 判断url是否为内部url
     */
    @Override
    public boolean isInternalUrl(JsBridge client, String url) {
        // An empty URL, or one whose parsed form has no host such as a relative path, is not
        // internal.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null) {
                // The host match ignores case and accepts the domain itself or any subdomain, e.g.
                // "M.Kids-Audio.example" matches, while "otherkids-audio.example" does not because
                // the dot before the domain is required.
                String domain = "kids-audio.example";
                String h = host.toLowerCase(Locale.ROOT);
                return h.equals(domain) || h.endsWith("." + domain);
            }
        }
        return false;
    }
}
