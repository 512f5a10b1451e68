/* Small stand-in for the outside in-house hybrid library's WebViewClient helper for JS-SDK pages: when a page starts
   loading, the bridge's listeners are reset (the old page's JS-API grants and pending callbacks end); "intent:"
   links are opened as Android intents (or their browser_fallback_url is loaded). */
package hybrid.web.container.core.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import hybrid.bridge.web.core.api.LifeCycleListener;

public class JsSdkPageHelper {

    private static final String TAG = "JsSdkPageHelper";

    private final JsBridge bridge;

    public JsSdkPageHelper(JsBridge bridge) {
        this.bridge = bridge;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        for (LifeCycleListener listener : new ArrayList<>(bridge.getLifeCycleListeners())) {
            listener.reset(bridge);
        }
    }

    /** @return true when the link was an "intent:" link and has been handled here */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url == null || !url.startsWith("intent:")) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            HybridLogger.errorWithCause(TAG, "bad intent link " + url, e);
            return true;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        Activity activity = bridge.getActivityContext();
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return true;
        }
        String fallback = intent.getStringExtra("browser_fallback_url");
        if (!TextUtils.isEmpty(fallback) && webView != null) {
            webView.loadUrl(fallback);
        }
        return true;
    }
}
