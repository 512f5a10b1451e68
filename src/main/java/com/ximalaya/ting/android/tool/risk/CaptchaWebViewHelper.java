/*
 * Hosts a captcha page in a caller-supplied WebView and reports its outcome through
 * CaptchaListener. attachWebView stores and configures the view, and setCookies stores a cookie
 * string. loadUrl then copies those cookies into the WebView cookie store for the target URL's
 * host and loads the page, so attachWebView must come before loadUrl. The page signals its result
 * by navigating to a special URL, which the inner WebViewClient intercepts to read its code and
 * token query parameters; main-frame load errors are reported as failures. destroy detaches and
 * tears down the view.
 */
package com.ximalaya.ting.android.tool.risk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public class CaptchaWebViewHelper {

    /**
     * Receives either the token from a passed captcha or a short message on failure; the callbacks
     * come from WebViewClient methods.
     */
    public interface CaptchaListener{
        void onError(String msg);
        void onSuccess(String token);
    }

    /**
     * May be null, in which case results are dropped; each callback checks it first.
     */
    private CaptchaListener listener;

    public static String getDomain(String url){
        String domain = ".podcast.example";

        try {
            URL mURL = new URL(url);
            String host = mURL.getHost();

            if (!TextUtils.isEmpty(host)) {
                domain = host;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return domain;
    }

    /**
     * Raw cookie string of "name=value" pairs separated by semicolons; a null or empty value makes
     * loadUrl skip cookie syncing.
     */
    private String cookies;


    private WebView webView;

    private void syncCookies(Context context, final String url){
        String cookies = this.cookies;

        if(TextUtils.isEmpty(cookies)){
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeSessionCookies(null);
        }

        String domain = getDomain(url);

        String tot_domain = ";domain="
                + domain + ";path=/;";



        if (!TextUtils.isEmpty(cookies)) {
            String[] cookieArray = cookies.split(";");
            for (String item : cookieArray) {
                // Skips empty pieces, such as the one after a trailing semicolon.
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                cookieManager.setCookie(url, item + tot_domain);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }


    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the verify manager's debugMode and stays off when no config
            // is set.
            WebView.setWebContentsDebuggingEnabled(RiskVerifyManager.getInstance().getConfig() != null && RiskVerifyManager.getInstance().getConfig().debugMode);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these named JavaScript interfaces so the page can't reach them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // 5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // A failure to enable JavaScript is only logged; setup continues and the client is still
        // installed.
        try {

            webSettings.setJavaScriptEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new CaptchaWebViewClient());
    }

    /**
     * Removes the view from its parent, blanks it, clears its clients and destroys it; any
     * exception is only logged. The field is cleared in every case, so loadUrl must not be called
     * afterwards without a new attachWebView.
     */
    public void destroy() {
        if (webView != null) {
            try {
                ViewGroup parentView = (ViewGroup) webView.getParent();
                parentView.removeView(webView);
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

    /**
     * An empty url does nothing. Cookies are synced before loading so that the first request
     * carries them.
     */
    public void loadUrl(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }

        syncCookies(webView.getContext(), url);
        webView.loadUrl(url);
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void attachWebView(WebView webView) {
        // Gives the view a transparent background and software rendering.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.webView = webView;
        configureWebView(webView);
    }


    private class CaptchaWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onError("操作失败");
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The superclass forwards main-frame errors to the overload above, so it is not called.
            if (listener != null && request.isForMainFrame()) {
                listener.onError("操作失败");
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Runs for every resource request. Cookies are synced once in loadUrl, not per
            // resource. Returning null lets WebView fetch the resource itself.
            return null;
        }

        /**
         * Handles only URLs that start with the callback prefix. Code "0" passes the token to
         * onSuccess, and the token is null if the query lacks it; any other code, including a
         * missing one, gives onError. Returning true keeps the WebView from navigating to that
         * URL, while other URLs fall through to the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("demoapp://sync.captcha.example")) {
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    String code= uri.getQueryParameter("code");
                    String token= uri.getQueryParameter("token");
                    
                    if("0".equals(code))
                    {
                        if(listener!=null)
                        {
                            listener.onSuccess(token);
                        }
                    }else{
                        if(listener!=null)
                        {
                            listener.onError("验证失败");
                        }
                    }
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(value = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer WebView versions call this overload; it converts the request URL to a string
            // and reuses the string overload, so both paths behave alike.
            Uri uri = request.getUrl();
            String url = uri.toString();
            return shouldOverrideUrlLoading(view,url);
        }
    }
}
