/*
 * A WebView set up for the app's web pages: JavaScript on, caching off, a user agent extended with
 * app tokens and the client version, an initial scale from the adjusted display density, and a
 * client that hands SchemaController URLs to native navigation. Before each loadUrl it writes the
 * app's session cookies, covering environment, device, channel, account token, selected child and
 * preview flag, for the target host. This happens only for hosts whose name contains the app's
 * domain, and only once per reduced domain per view. destroy stops and clears the view before
 * releasing it.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.tls.trust.TlsSecurityHelper;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.WebHttpInterceptorHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class XmWebView extends WebView {

    /**
     * Reduced hosts whose cookies this view has already written; entries are never removed, so
     * each domain gets its cookies once for the view's lifetime.
     */
    private Set<String> actualLoadedUrls = new HashSet<>();

    public XmWebView(Context context) {
        this(context, null);
    }

    public XmWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public XmWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private AccountService getAccountService() {
        return TingApplication.getInstance().getServiceManager().getAccountService();
    }

    /**
     * Builds one semicolon-separated string whose pieces become separate cookies in setCookie. The
     * environment-prefixed device entry and the channel, pad source and impl entries are always
     * present. Manufacturer and app key are added only when non-empty, token and babyId only with
     * a signed-in account, and babyId only when a child is selected.
     */
    private String getCommonCookies() {
        StringBuilder builder = new StringBuilder();
        WebServiceEnv env = EnvManager.getInstance(getContext()).getWebServiceEnv();
        builder.append(env.getEnvironmentId());
        builder.append("&_device=");
        builder.append(env.getClientInfo().getDevice());
        builder.append("&");
        builder.append(env.getClientInfo().getDeviceId());
        builder.append("&");
        builder.append(env.getClientInfo().getVersion());
        builder.append(";");
        builder.append("channel=");
        builder.append(env.getClientInfo().getChannel());
        builder.append(";");
        String manufacturer = DeviceUtil.getManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            builder.append("manufacturer=");
            builder.append(manufacturer);
            builder.append(";");
        }
        ClientInfo clientInfo = env.getClientInfo();
        if (!TextUtils.isEmpty(clientInfo.getOpenAppKey())) {
            builder.append("app_key=");
            builder.append(clientInfo.getOpenAppKey());
            builder.append(";");
        }
        builder.append("appPadSource=");
        builder.append(1);
        builder.append(";");
        builder.append("impl=");
        builder.append(env.getClientInfo().getImpl());
        builder.append(";");
        if (getAccountService().getCurrentAccount() != null) {
            builder.append(env.getEnvironmentId());
            builder.append("&_token=");
            builder.append(getAccountService().getCurrentAccount().getId());
            builder.append("&");
            builder.append(getAccountService().getCurrentAccount().getBasicInfo().token);
            builder.append(";");

            Child child = getAccountService().getSelectedChild();
            if (child != null) {
                builder.append("babyId=");
                builder.append(child.getId());
                builder.append(";");
            }
        }

        // The preview flag is sent only for operator accounts that also have preview mode on.
        if (getAccountService().isCurrentAccountOperator() && getAccountService().isPreviewModeEnabled()) {
            builder.append("xxm_preview=1;");
        }

        return builder.toString();
    }

    /**
     * Returns null for a string that is not a valid URL, and setCookie skips such hosts.
     */
    private String extractHost(String urlString) {
        try {
            URL url = new URL(urlString);
            // 域名
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);

        // Remote debugging of page content is turned on only for debuggable builds, and only on
        // KitKat and later, where the API exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                setWebContentsDebuggingEnabled(true);
            }
        }

        // Pages are always fetched from the network instead of the browser cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // set initial scale
        if (ResourceWrapper.getAdjustedDensity() != -1) {
            // setInitialScale takes a percentage, so an adjusted density of 2.0 becomes 200; -1
            // means no adjusted density and keeps the default scale.
            setInitialScale((int) (ResourceWrapper.getAdjustedDensity() * 100));
        }

        setUserAgent(settings);
        // Writes cookies for the main host during construction; because setCookie records the
        // reduced host, a later loadUrl on the same domain does not write them again.
        setCookie("https://app.storyhost.example");

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL first goes through the shared HTTP rewrite helper. URLs accepted by
                // SchemaController.isItingkidUrl are then handed to SchemaController.jump and
                // consumed, which requires this view's context to be a BaseActivity.
                url = WebHttpInterceptorHelper.INSTANCE.rewriteHttpUrl(url, "shouldOverride");
                if (SchemaController.isItingkidUrl(url)) {
                    SchemaController.jump((BaseActivity) getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

            }


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The outcome of a certificate error is left entirely to TlsSecurityHelper.
                TlsSecurityHelper.onSslError(webView, sslErrorHandler, sslError);
            }
        });
    }

    private synchronized void setCookie(String url) {
        // The cookie string is built before the host check, so the account service is queried even
        // for URLs that end up skipped.
        String cookies = getCommonCookies();
        String[] cookiesList = cookies.split(";");

        String host = extractHost(url);

        if (host == null || !host.contains("storyhost.example")) {
            return;
        }

        try {
            // Reduces a host of three or more labels to its last two with a leading dot, so m.a.b
            // becomes .a.b and all its subdomains share one key; a two-label host such as a.b is
            // kept unchanged, so a.b and m.a.b map to different keys.
            String[] split = host.split("\\.");
            if (split.length >= 3) {
                host = "." + split[split.length - 2] + "." + split[split.length - 1];
            }
        } catch (Exception ignore) {
        }

        if (actualLoadedUrls.contains(host)) {
            return;
        }
        actualLoadedUrls.add(host);
        CookieSyncManager.createInstance(TingApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeExpiredCookie();
        cookieManager.setAcceptCookie(true);

        for (String aCookiesList : cookiesList) {
            // Each piece is written on its own with the domain and root path appended, so it is
            // sent to every subdomain of the app's domain.
            cookieManager.setCookie(host, aCookiesList + ";domain=.storyhost.example;path=/;");
        }

        // Persists the cookies, using flush on Lollipop and later and CookieSyncManager sync on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    private void setUserAgent(WebSettings settings) {
        WebServiceEnv env = EnvManager.getInstance(getContext()).getWebServiceEnv();
        // Appends the storybaby and iting tokens to the default user agent, with iting followed by
        // a slash and the client version and spaces around the additions.
        settings.setUserAgentString(settings.getUserAgentString() + " "
                + "storybaby" + " "
                + "iting" + "/"
                + env.getClientInfo().getVersion() + " ");
    }

    @Override
    public void destroy() {
        // Loading is stopped and the cache, history, view content and child views are cleared
        // before the superclass releases the view.
        stopLoading();
        clearCache(true);
        clearHistory();
        clearView();
        removeAllViews();
        super.destroy();
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are written before delegating to the superclass, so they are in place when the
        // request starts.
        setCookie(url);
        super.loadUrl(url);
    }
}
