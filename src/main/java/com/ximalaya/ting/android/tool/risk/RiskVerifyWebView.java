/*
 * Hosts a transparent WebView that loads a verification page and reports its outcome through
 * VerifyCallback. Callers set cookies and the callback, then call loadVerifyUrl, which records the
 * page's host, writes the cookies for that host and starts the load. VerifyWebClient writes the
 * same cookies again before each resource request to that host. It turns a navigation to the
 * result URL into onSuccess or onError, and load errors also end in onError. destroyWebView tears
 * the WebView down; loadVerifyUrl cannot be used after it, since it calls webView directly.
 */
package com.ximalaya.ting.android.tool.risk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 验证view.
 */

public class RiskVerifyWebView extends FrameLayout {
    private Context context;
    private WebView webView;
    private VerifyCallback callback;
    /**
     * Semicolon-separated cookie pairs such as "a=1;b=2", read again by every syncCookies call, so
     * a new value applies from the next load or intercepted request.
     */
    private String cookies;
    /**
     * Host of the last loaded verification URL, written by loadVerifyUrl and read on the request
     * thread by shouldInterceptRequest; while it is null, no cookies are rewritten.
     */
    private volatile String verifyHost;
    /**
     * Every constructor delegates to init, so the WebView exists and is configured as soon as the
     * view is built.
     */
    public RiskVerifyWebView(Context context) {
        super(context);
        init(context);
    }

    private void createWebView() {
        setBackgroundColor(Color.TRANSPARENT);
        // Added with -1 for both sizes, i.e. MATCH_PARENT, so the page fills this frame; frame and
        // WebView are both transparent so what lies behind shows through until the page paints.
        WebView webView = new WebView(getContext());
        addView(webView, new LayoutParams(-1, -1));
        webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView = webView;
    }

    /**
     * Applies the WebView settings and installs VerifyWebClient, returning without change for a
     * null WebView. Content debugging is on only when the manager's config exists and has
     * debugMode set.
     */
    private void setupWebSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(RiskVerifyManager.getInstance().getConfig() != null ? RiskVerifyManager.getInstance().getConfig().debugMode : false);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these named JavaScript interfaces before any page is loaded.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        try {
            // JavaScript is enabled inside a try so a failure only logs and the client below is
            // still installed.
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new VerifyWebClient());
    }

    /**
     * Null or empty stores nothing in the cookie manager: syncCookies then returns before touching
     * it.
     */
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setWebVerifyCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    public RiskVerifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * createWebView must run first, since setupWebSettings configures the webView field it sets.
     */
    private void init(Context context) {
        this.context = context;
        createWebView();
        setupWebSettings(webView);
    }

    public RiskVerifyWebView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Detaches and blanks the page, then clears the clients so no callback reaches this view,
     * before destroying it; the field is nulled even if a step throws.
     */
    public void destroyWebView() {
        if (webView != null) {
            try {
                removeView(webView);
                webView.loadUrl("about:blank");
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.setDownloadListener(null);
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RiskVerifyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void loadVerifyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The host is stored before the load starts so shouldInterceptRequest already matches
        // requests made by this first load.
        verifyHost = extractDomain(url);
        syncCookies(getContext(), url);
        webView.loadUrl(url);
    }

    private void syncCookies(Context context, String url){
        String keys = cookies;
        if (TextUtils.isEmpty(keys)) {
            return;
        }
        // Before Lollipop the CookieSyncManager is created before cookies change and synced at the
        // end; later versions use removeSessionCookies and flush instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            manager.removeSessionCookie();
        }else {
            manager.removeSessionCookies(null);
        }
        String domainWithPath = ";domain="+extractDomain(url)+";path=/;";
        if (!TextUtils.isEmpty(keys)) {
            String[] cs = keys.split(";");
            if (cs != null) {
                for (String it : cs) {
                    if (!TextUtils.isEmpty(it)) {
                        manager.setCookie(url, it + domainWithPath);
                    }
                }
            }
        }
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            manager.flush();
        }
    }

    public static String extractDomain(String url) {
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch(MalformedURLException e) {
            host = null;
            e.printStackTrace();
        }
        return TextUtils.isEmpty(host) ? ".audio-app.example" : host;
    }

    private class VerifyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any error reported through this older callback fails the verification with a generic
            // message.
            if (callback != null) {
                callback.onError("操作失败");
            }
        }

        /**
         * Called for every resource request, off the main thread, so cookies are rewritten before
         * each one to the verification host. Returning null lets the WebView load the resource normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Read once into a local so a concurrent loadVerifyUrl cannot change it between the
            // null check and the comparison.
            String host = verifyHost;
            // Only requests to the verification host get the cookies; requests to any other host
            // are left as they are.
            if (host != null && host.equals(extractDomain(url))) {
                syncCookies(getContext(), url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("iting://sync.xmly.captcha")) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String code = uri.getQueryParameter("code");
                    String token = uri.getQueryParameter("token");
                    if ("0".equals(code)) {
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("验证失败");
                        }
                    }
                }
                return true;
            } else {
                // Other URLs fall to the default handling, which lets the WebView load them.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * From API 23 this also fires for subresource failures; only main-frame failures are
         * reported.
         */
        @Override
        public void onReceivedError(WebView view,
                                    WebResourceRequest request, WebResourceError error) {
            if (callback != null && request.isForMainFrame()) {
                callback.onError("操作失败");
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Forwards the string URL so both API levels share the handling above.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }



    /**
     * Receives the result: onSuccess gets the token from the result URL, null when it has none;
     * onError gets a message for display.
     */
    public interface VerifyCallback {
        void onSuccess(String token);
        void onError(String error);
    }
}
