/*
 * Base fragment that shows a web page inside the shared frame. onViewCreated sets up a WebView
 * with script bridges named jspay, jscall and native, page and chrome clients, settings and
 * session cookies, then loads getPageUrl unless shouldLoadOnCreate is false. Back navigation walks
 * the page history first, unless the jscall bridge reports closed. Pay success, and purchase
 * results arriving in new intents, reload the page through posted runnables. Native code calls
 * page functions through callJs, which escapes its argument, and cookies are written once per main
 * domain per fragment.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.android.opensdk.jspay.LifecycleCallback;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.common.WebJsBridge;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.AlbumNavigator;
import com.ximalaya.ting.kid.util.webview.WebPageClient;
import com.ximalaya.ting.kid.util.webview.XiaoyaH5Handler;
import com.ximalaya.ting.kid.util.webview.XiaoyaWebPageClient;
import com.ximalaya.ting.kid.widget.popup.ActionPopup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractWebViewFragment extends UpstairsFragment implements IWebFragment {

    @SuppressWarnings("WeakerAccess")
    protected WebView webView;
    private ActionPopup popupMenu;

    @SuppressWarnings("WeakerAccess")
    protected AccountService accountService;

    /**
     * Main domains that syncCookies has already given cookies in this fragment; created in
     * onCreate, so it exists before onViewCreated syncs.
     */
    Set<String> cookieDomains;

    View placeholderView;
    String pageUrl, lastUrl;
    /**
     * Set by loadInitialUrl and read through isLoaded.
     */
    private boolean loaded = false;

    WebPageClient pageClient;

    /**
     * Assigned in onViewCreated; back handling checks isClosed on it.
     */
    WebJsBridge jsCallBridge;
    protected AbstractJsPay jsPay = new JsPayImpl(this);

    private AccountChangeListener accountListener = new AccountListenerImpl(this);

    /**
     * Returned by isSwipeEnabled.
     */
    boolean backNavEnabled = true;

    /**
     * When true, every onResumeView calls the page's onShow_callback.
     */
    boolean showCallbackOnResume = false;

    /**
     * Passed to the H5 handler and destroyed in onDestroyView.
     */
    private SimpleSubscriptionEnable subscriptions = new SimpleSubscriptionEnable();

    protected abstract String getPageTitle();

    protected abstract String getPageUrl();

    /**
     * One reload is posted now and one 3000 ms later. The delay applies only once the base
     * fragment is ready; before that, both run right after the ready message.
     */
    private void scheduleReloadAfterPay() {
        postTask(new ReloadRunnable(this));
        postTaskDelayed(new ReloadDelayedRunnable(this),3000L);
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_hybrid;
    }

    protected boolean isInitialScaleEnabled(){
        return false;
    }

    private boolean hasPageUrl() {
        return !TextUtils.isEmpty(getPageUrl());
    }

    protected boolean isTitleBarHidden() {
        return false;
    }

    /**
     * Builds cookie pairs joined by ';' so that syncCookies can split them back. Device, channel
     * and impl are always present and manufacturer only when non-empty. Account id with token,
     * plus babyId for a selected child, appear only when logged in, and xxm_preview=1 only for an
     * operator with preview on. Example: logged out, empty manufacturer and no preview gives three
     * entries.
     */
    private String buildCookieString() {
        StringBuilder builder = new StringBuilder();
        WebServiceEnv env = EnvManager.getInstance(getApplication()).getWebServiceEnv();
        builder.append(env.getEnvironmentId())
                .append("&_device=").append(env.getClientInfo().getDevice())
                .append("&").append(env.getClientInfo().getDeviceId())
                .append("&").append(env.getClientInfo().getVersion())
                .append(";");
        builder.append("channel=").append(env.getClientInfo().getChannel()).append(";");
        String manufacturerInfo = DeviceUtil.getManufacturer();
        if (!TextUtils.isEmpty(manufacturerInfo)) {
            builder.append("manufacturer=").append(manufacturerInfo).append(";");
        }
        builder.append("impl=").append(env.getClientInfo().getImpl()).append(";");
        if (getAccountService().getCurrentAccount() != null) {
            builder.append(env.getEnvironmentId())
                    .append("&_token=").append(getAccountService().getCurrentAccount().getId())
                    .append("&").append(getAccountService().getCurrentAccount().getBasicInfo().token)
                    .append(";");
            Child child = getAccountService().getSelectedChild();
            if (child != null) {
                builder.append("babyId=").append(child.getId()).append(";");
            }
        }
        //预览模式
        if (getAccountService().isCurrentAccountOperator() && getAccountService().isPreviewModeEnabled()) {
            builder.append("xxm_preview=").append("1").append(";");
        }
        return builder.toString();
    }

    @Override
    protected void onBackNavigation() {
        // Steps back in the page history while there is one, unless the page closed the bridge;
        // otherwise the frame's normal back action runs.
        if (!jsCallBridge.isClosed()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackNavigation();
    }

    @Override
    protected void onMoreClicked() {
        // The popup is offered only when the overlay icon is this drawable; it is built once and
        // then reused.
        if (getOverlayIconResId() == R.drawable.kid_ic_i) {
            if (popupMenu == null) {
                popupMenu = new ActionPopup(activity);
                popupMenu.setListener(new PopupItemListener(this));
            }
            popupMenu.show();
        } else {
            super.onMoreClicked();
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onBackPressed() {
        // Same rule as onBackNavigation; returning true means the page history consumed the press.
        if (!jsCallBridge.isClosed()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cookieDomains = new HashSet<>();
    }

    @Override
    public void onDestroyView() {
        // Stops, clears and destroys the WebView before super tears down the view, and nulls the
        // field so that getWebView returns null afterwards.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        subscriptions.destroySubscription();
        // Paired with the registration in loadInitialUrl.
        getAccountService().unregisterAccountListener(accountListener);
        super.onDestroyView();
    }

    @Override
    public void onPaySuccess() {
        scheduleReloadAfterPay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 0, a grant of the first permission opens the album; a denial or an
        // empty result, as on a cancelled request, shows a toast.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AlbumNavigator.openAlbum(activity);
            } else {
                showToastFromRes(R.string.kid_write_external_storage_permission_denied);
            }
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (showCallbackOnResume) {
            callJsCallback("onShow_callback");
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        getTingApplication().getAppComponent().inject(this);

        // Without a URL the fragment leaves at once and none of the setup below runs, so webView
        // and jsCallBridge stay null.
        if (!hasPageUrl()) {
            popBack2();
            return;
        }

        webView = findView(R.id.web_view);
        placeholderView = findView(R.id.fl_placeholder);

        View baseErrorView = findView(R.id.grp_real_error_view);
        if (baseErrorView != null) {
            baseErrorView.setOnClickListener(new ViewClickListener(this));
        }

        accountService = getTingApplication().getServiceManager().getAccountService();

        webView.addJavascriptInterface(jsPay, "jspay");

        XiaoyaH5Handler configurator = new XiaoyaH5Handler(null);
        configurator.init((BaseActivity) getActivity(), this, subscriptions);
        pageClient = new XiaoyaWebPageClient(null, configurator);
        pageClient.onCreated(getActivity(), webView);

        // The bridge is also kept in a field because back handling checks it.
        webView.addJavascriptInterface(jsCallBridge = new JsCallBridgeImpl(this, this), "jscall");
        webView.addJavascriptInterface(new NativeBridge(this), "native");

        WebSettings ws = webView.getSettings();
        ws.setTextZoom(100);// 屏蔽webview字体大小的影响

        ws.setJavaScriptEnabled(true);//让WebView能够执行javaScript
        ws.setDomStorageEnabled(true);//让JavaScript可以操作localStorage

        // The scale is the adjusted density as a percentage: a density of 2.0 gives 200; -1 means
        // there is no adjusted density.
        if (isInitialScaleEnabled() && ResourceWrapper.getAdjustedDensity() != -1) {
            webView.setInitialScale((int) (ResourceWrapper.getAdjustedDensity() * 100));//设置缩放比例
        }

        // Remote debugging is enabled only for debuggable builds on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages are always fetched from the network, never from the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        configureWebSettings(ws);

        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));

        webView.setLongClickable(true);
        webView.setOnLongClickListener(new LongClickListenerImpl(this));

        // When logged out, all cookies are removed before syncing, so account cookies from an
        // earlier session are not sent.
        if (!getAccountService().hasLogin()) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
        // Both URLs may map to the same main domain; cookieDomains then makes the second call a
        // no-op.
        syncCookies("https://www.kidsapp.example");
        syncCookies(getPageUrl());
        setTitleText(getPageTitle());
        // When this is false, the subclass has to call loadInitialUrl itself to show and load the
        // page.
        if (shouldLoadOnCreate()) {
            loadInitialUrl();
        }
    }

    protected boolean isLoaded() {
        return loaded;
    }

    /**
     * The account listener is registered only when the page loads; onDestroyView unregisters it
     * either way.
     */
    protected void loadInitialUrl() {
        showContent();
        webView.loadUrl(getPageUrl());
        getAccountService().registerAccountListener(accountListener);
        loaded = true;
    }

    /**
     * Returns null for a malformed URL, which makes syncCookies skip it.
     */
    private String extractHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private void configureWebSettings(WebSettings webSettings) {
        WebServiceEnv env = EnvManager.getInstance(getApplication()).getWebServiceEnv();
        // Appends an app marker and the client version to the default user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " kidsapp " + env.getClientInfo().getVersion() + " ");
    }

    /**
     * A wallet URL opens only if the matching app package is installed. Any other URL opens at
     * once, and because packageName stays empty, the install check returns false so it is not
     * opened twice.
     */
    final void openPayApp(String payUrl) {
        String packageName = "";
        if (payUrl.contains("alipays")) {
            packageName = "com.eg.android.AlipayGphone";
        } else if (payUrl.contains("weixin://wap/pay")) {
            packageName = "com.tencent.mm";
        } else if (payUrl.contains("openapp.jdmobile")) {
            packageName = "com.jingdong.app.mall";
        } else {
            startExternalIntent(payUrl);
        }

        if (isPackageInstalled(getContext(), packageName)) {
            startExternalIntent(payUrl);
        }
    }

    /**
     * Synchronized so that two calls cannot both pass the cookieDomains check for the same domain.
     */
    final synchronized void syncCookies(String url) {
        String cookiesStr = buildCookieString();
        String[] cookieArray = cookiesStr.split(";");

        String host = extractHost(url);
        String actualDomain = host;
        // 只处理指定域名下的页面
        if (actualDomain != null && actualDomain.contains("kidsapp.example")) {

            //取出主域名
            try {
                // Keeps the last two labels with a leading dot, so a host a.b.c becomes .b.c; a
                // host with fewer than three labels stays as it is, with no dot.
                String[] hostArray = actualDomain.split("\\.");
                if (hostArray.length >= 3) {
                    actualDomain = "." + hostArray[hostArray.length - 2] + "." + hostArray[hostArray.length - 1];
                }
            } catch (Exception e) {
                LogUtil.error(logTag, e);
            }

            // Each main domain gets its cookies at most once per fragment.
            if (cookieDomains.contains(actualDomain)) {
                return;
            }

            cookieDomains.add(actualDomain);

            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(true);
            for (String cookieKey : cookieArray) {
                // Every pair is stored with the same fixed domain attribute and the root path,
                // whichever host was passed in.
                cookieManager.setCookie(actualDomain, cookieKey + ";domain=" + ".kidsapp.example;path=/;");
            }
            // Lollipop and later persist cookies with flush; older versions use
            // CookieSyncManager.sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            return;
        }
    }

    private void startExternalIntent(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses request code 999; a failure such as no matching activity is only printed.
            startActivityForResult(intent, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void callJsCallback(String callback) {
        // An empty message calls the page function with an empty string argument.
        callJs(callback, "");
    }

    @SuppressWarnings("WeakerAccess")
    protected void callJs(String funcName, String message) {
        // Posted so that the WebView is touched on the main thread once the fragment is ready;
        // getWebView is read when the task runs.
        postTask(() -> {
            String js = "javascript:window.nativeCallBack." + funcName + "('" + escapeJsString(message) + "')";
            getWebView().loadUrl(js);
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return backNavEnabled;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isPackageInstalled(Context context, String packageName) {
        // The empty name, which openPayApp passes for other URLs, always counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Scans every installed package; any exception counts as not installed.
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (packageInfoList != null) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    String pn = packageInfoList.get(i).packageName;
                    if (packageName.equals(pn)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // treated as not installed
        }
        return false;
    }

    @Override
    public void setLifecycleCallback(LifecycleCallback callback) {
        //此处暂时不需要
    }

    @Override
    public boolean canUpdateUi() {
        return true;
    }

    @Override
    protected boolean isTopFragment() {
        // Not a top fragment: refreshContent runs at once, onBeforeShow is not called before the
        // ready message, and onViewCreated leaves showing content to loadInitialUrl.
        return false;
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // Returns true whenever super handled the intent, whether or not it carried a purchase
        // result.
        if (super.handleNewIntent(intent)) {
            if (intent.hasExtra("arg.purchase_result")) {
                // 10000 means success and reloads the page, 60001 means cancellation, and any
                // other code means failure; 60001 is also the default when the extra holds no int.
                int result = intent.getIntExtra("arg.purchase_result", 60001);
                if (result == 10000) {
                    scheduleReloadAfterPay();
                    jsPay.notifyAutoRenewSuccess();
                } else if (result == 60001) {
                    jsPay.notifyAutoRenewCancel();
                } else {
                    jsPay.notifyAutoRenewFailure();
                }
            }
            return true;
        }
        return false;
    }

    protected void onPageLoaded(WebView view, String url) {
        // Posted, so it waits for the ready state like other tasks.
        postTask(new PageLoadedRunnable(this));
    }

    protected void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
        postTask(new PageErrorRunnable(this));
    }
}
