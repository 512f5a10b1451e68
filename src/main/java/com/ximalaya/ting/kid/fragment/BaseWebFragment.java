/*
 * Shows a remote web page inside a sliding-title fragment and connects it to native features such
 * as payment, sharing, playback, calendar, login and account data. onViewCreated finds the
 * WebView, registers three script objects ("jspay", "jscall" and "native"), configures settings,
 * user agent, page client and chrome client, writes cookies, and then loads the page through
 * runDeferred and loadInitialPage. Cookies are built from environment, device and account data and
 * written at most once per reduced domain, tracked in loadedCookieDomains; an account change
 * clears that set and rewrites them. Fragment lifecycle events are forwarded to a set of
 * LifeCycleListeners. Back presses go to a page-registered callback first, then to listeners, then
 * to web history.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talreto.common.android.lib.network.NetworkUtils;
import com.talreto.common.android.lib.util.LogUtil;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.android.opensdk.jspay.LifecycleCallback;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.analytics.Analytics;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.common.WebJsBridge;
import com.ximalaya.ting.kid.container.accompany.AccompanyOfflineResHelper;
import com.ximalaya.ting.kid.container.accompany.WebAccompanyInterface;
import com.ximalaya.ting.kid.container.accompany.WebCalendarInterface;
import com.ximalaya.ting.kid.container.accompany.WebCallbackManager;
import com.ximalaya.ting.kid.container.accompany.WebPlayerInterface;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo;
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;
import com.ximalaya.ting.kid.domain.rx.task.payment.PlaceOrderUseCase;
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoTask;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.fragmentui.swipfragment.DrawState;
import com.ximalaya.ting.kid.jsapi.ShareTask;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.share.ShareRequest;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.tls.trust.TlsSecurityHelper;
import com.ximalaya.ting.kid.trace.BoboTracker;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.WebHttpInterceptorHelper;
import com.ximalaya.ting.kid.util.webview.XiaoyaH5Handler;
import com.ximalaya.ting.kid.util.webview.XiaoyaWebPageClient;
import com.ximalaya.ting.kid.util.webview.WebPageClient;
import com.ximalaya.ting.kid.widget.popup.BaseSharePopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.punch300.PunchClient;
import com.miroria.pad.tingkid.R;

import hybrid.web.container.core.sdk.BridgeChecks;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.JsSdkChromeHelper;
import hybrid.web.container.core.sdk.JsSdkPageHelper;
import hybrid.bridge.web.core.api.LifeCycleListener;
import hybrid.web.container.core.sdk.NativeResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply getInitialUrl and getPageUrl. They can change behaviour through hooks
 * such as interceptUrl, isJsSdkEnabled, shouldLoadOnStart, runDeferred, getPageParams and
 * isPixelRatioEnabled. getPageUrl is read many times (loading, cookies, user agent flag, layout
 * choice), so it should return the same value on every call.
 */
public abstract class BaseWebFragment extends SlideTitleFragment implements IWebFragment, DrawState, JsBridge {

    /**
     * Query marker for pages laid out for landscape. getContentLayoutId matches it
     * case-insensitively, while appendFitLandParam matches it case-sensitively before appending.
     */
    private static final String ADAPTED_PAGE_LAND_PARAM_NAME = "xyFitLand=true";

    /**
     * Name of a page function set through setOnBackPressCallback. While it is non-empty, every
     * back press calls that function and is consumed, so the page controls navigation until it
     * sets an empty name.
     */
    private String backPressCallback;
    /**
     * False by default. The page switches it through the "native" object, and onResumeView reads
     * it to decide whether to call onShow_callback.
     */
    private boolean pageResumingNotify;

    /**
     * Last value passed to setUserVisibleHint, kept so listeners are told only when visibility
     * actually changes.
     */
    private boolean userVisible = false;

    @Override
    public boolean canUpdateUi() {
        return true;
    }

    /**
     * Returning true makes shouldOverrideUrlLoading consume the URL before any rewriting, JS SDK
     * handling or scheme routing takes place.
     */
    protected boolean interceptUrl(WebView view, String url){
        return false;
    }

    /**
     * Read once, when the WebViewClient is built in onViewCreated. When true, a JsSdkPageHelper
     * gets a chance to handle page starts and URL loads. The chrome-side helper is created either
     * way.
     */
    protected boolean isJsSdkEnabled() { return false; }

    /**
     * When false, loadInitialPage still syncs cookies for the page URL but skips loadPage, so the
     * subclass has to call loadPage itself.
     */
    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * Set in onCreate. onBoboLoadingDone subtracts it from the current time, so the reported
     * loading time covers the span from fragment creation, not only the page load.
     */
    private Long createTimeMillis;

    private WebAccompanyInterface boboBridge;
    private WebPlayerInterface playerBridge;
    private WebCalendarInterface calendarHelper;
    /**
     * Scheme URL supplied by the page through setCloseAction. closeWebView reads it after popping
     * the fragment and passes it to SchemaController.jump when non-empty.
     */
    private String closeAction;
    /**
     * Holds the callback name that the page passed to showNativePay.
     */
    private String nativePayParam;
    /**
     * Set by showShareWebPage. The share popup reads it at click time, and the right title button
     * is visible only while it is non-empty.
     */
    private String shareUrl;

    protected AccountService accountService;
    protected WebView webView;
    private WebJsBridge jsCallBridge;
    private WebPageClient webPageClient;
    /**
     * Domains whose cookies have already been written. The main domain is stored in reduced form,
     * for example ".audiokids.example". Created in onCreate, so syncCookies must not run before
     * that. The account listener clears it to force a rewrite.
     */
    protected Set<String> loadedCookieDomains;
    private SharePopupWindow sharePopup;

    /**
     * Injected in onViewCreated; in this class it is only stopped, in onDestroyView.
     */
    @Inject
    PlaceOrderUseCase requestHolder;

    /**
     * Shared by every getPlayingDuration call. The entry id is set on this one task before each
     * execute, so overlapping calls reuse the same instance.
     */
    @Inject
    PunchInfoTask playingDurationTracker;

    /**
     * Set by loadPage right after loadUrl is issued, so it means a load was started, not that the
     * page finished.
     */
    private boolean pageLoaded = false;
    /**
     * Returned by isSwipeEnabled. The page toggles it through enableSlideClose and
     * disableSlideClose.
     */
    private boolean slideCloseEnabled = true;

    /**
     * Found in onViewCreated and null if the layout lacks it. Every method here checks for null
     * except isLoadingVisible, which expects the view to be present.
     */
    private View loadingView;

    protected AbstractJsPay jsPay = new AbstractJsPay() {

        // Script-facing two-argument form; it binds this fragment as the IWebFragment and goes
        // through the checked override below.
        @JavascriptInterface
        public void autoRenew(String productId, String payMode) {
            autoRenew(productId, payMode, BaseWebFragment.this);
        }

        @Override
        public void autoRenew(String productId, String payMode, IWebFragment fragment) {
            // The check passes the payment on to autoRenewInternal, which bypasses this override
            // so the check does not run twice.
            CopyrightChecker copyrightChecker = CopyrightChecker.Companion.getInstance();
            copyrightChecker.checkResourceWithDialog(new ResId(100004, 0L), () -> autoRenewInternal(productId, payMode, fragment), () -> { });
        }

        private void autoRenewInternal(String productId, String payMode, IWebFragment fragment) {
            super.autoRenew(productId, payMode, fragment);
        }

        @JavascriptInterface
        public void appPay(String productId, String payMode) {
            CopyrightChecker copyrightChecker = CopyrightChecker.Companion.getInstance();
            copyrightChecker.checkResourceWithDialog(new ResId(100004, 0L), () -> appPayInternal(productId, payMode), () -> { });

        }

        // The three-argument appPay is not overridden here, so this goes straight to the base
        // payment flow, with this fragment as the host.
        private void appPayInternal(String productId, String payMode){
            appPay(productId,payMode,BaseWebFragment.this);
        }

        @JavascriptInterface
        public String convertCorsUrl(String originUrl) {
            // Delegates to the content service's convertCorsUrl; the "jscall" bridge exposes the
            // same method.
            return BaseWebFragment.this.getContentService().convertCorsUrl(originUrl);
        }

        @JavascriptInterface
        public void notifyVipStateChanged() {
            // Runs refreshPaymentState: a loading dialog is shown, and the account state is
            // refreshed three seconds later.
            BaseWebFragment.this.onPaySuccess();
        }
    };

    /**
     * listener for account state change
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {

        // Acts only while logged in: cookies are rewritten and the page is told VIP state changed.
        // Logging out therefore reaches this method but leaves cookies untouched here. The
        // listener is registered in loadPage and unregistered in onDestroyView.
        @Override
        public void onAccountChanged() {
            if (getAccountService().hasLogin()) {
                // Cookie rewriting is deferred through postTask, while the VIP notification below
                // is sent right away.
                postTask(this::clearCookiesAndReload);
                jsCallBridge.notifyVipChanged(BaseWebFragment.this);
            }
        }

        @Override
        public void onLoginChanged(boolean hasLogin) {
            // Login and logout both funnel into onAccountChanged, whose login check filters out
            // the logout case.
            onAccountChanged();
        }

        @Override
        public void onAccountStateChanged() {
            // A state change only notifies the page; cookies are not rebuilt.
            jsCallBridge.notifyVipChanged(BaseWebFragment.this);
        }

        // Clearing the whole set means any domain passed to syncCookies afterwards gets its
        // cookies written again with the new account data, not just the main domain synced here.
        private void clearCookiesAndReload() {
            loadedCookieDomains.clear();
            syncCookies("https://xxm.audiokids.example");
        }
    };

    /**
     * Computed in getContentLayoutId, and only in landscape. rewriteEncodeUrl reads it to decide
     * whether wrapped links get the landscape marker.
     */
    private boolean fitLandscape = false;

    // RxJava stuff
    private SimpleSubscriptionEnable subscriptions = new SimpleSubscriptionEnable();

    /**
     * True from the end of onViewCreated until onDestroyView starts, and returned by canDrawSwipe.
     */
    private boolean swipeEnabled = false;

    public static String appendFitLandParam(String url) {
        if (url.contains(ADAPTED_PAGE_LAND_PARAM_NAME)) {
            return url;
        }
        return url.contains("?") ? (url + "&" + ADAPTED_PAGE_LAND_PARAM_NAME) : (url + "?" + ADAPTED_PAGE_LAND_PARAM_NAME);
    }

    @Override
    public boolean canDrawSwipe() {
        return swipeEnabled;
    }

    @Override
    public WebView getWebView(){
        return webView;
    }

    /**
     * Adjusted density times 100, truncated. For example, a density of 2.0 gives 200.
     * onViewCreated applies it as the initial scale only when it is positive.
     */
    protected int getInitialScalePercent() {
        return (int) (ResourceWrapper.getAdjustedDensity() * 100);
    }

    /**
     * Maps a CSS width to a scale between 1 and 2, truncated to two decimals. Example: a width of
     * 800 against a reference of 500 gives 500/800 = 0.625, then 1/0.625 = 1.6, which is 160
     * percent and returns 1.6. A width of 1200 against 400 gives 0.333, which is raised to 0.5, so
     * the result is 2.0. Any width at or below the reference returns 1.
     */
    private float clampScale(final float fullScaleRatio, final int referenceScalePercent) {
        if (fullScaleRatio > referenceScalePercent) {
            float originScale = referenceScalePercent / fullScaleRatio;
            float minZoomScale = originScale < 0.5f ? 0.5f : originScale;
            int realZoomPercent = (int) ((1 / minZoomScale) * 100);
            return realZoomPercent / 100f;
        }
        return 1f;
    }

    /**
     * When true, onReceivedTitle may replace the title with the document title, subject to its
     * filters.
     */
    protected boolean shouldShowPageTitle() {
        return false;
    }
    /**
     * the text shown as the page title.
     */
    protected abstract String getInitialUrl();

    /**
     * Used by loadPage, loadInitialPage, getUaFlag, getContentLayoutId and the loadUrl error log.
     * It may return null; getContentLayoutId checks for that.
     */
    protected abstract String getPageUrl();

    /**
     * Do js call.
     */
    protected void doJsCallNoParam(final String functionName) {
        // Calls the page function with an empty string argument, for example onShow_callback('').
        doJsCall(functionName, "");
    }

    /**
     * Do js call.
     */
    protected void doJsCall(final String functionName, final String param) {
        // Script-facing methods and bridges call this, so the evaluation is deferred through
        // postTask rather than touching the WebView inline.
        LogUtil.INSTANCE.debug(logTag, "doJsCall " + functionName + " param: " + param);
        postTask(() -> evaluateJs(functionName, param));
    }

    private void evaluateJs(final String functionName, final String param) {
        // Example: functionName "cb" and param "5" build
        // "javascript:window.nativeCallBack.cb('5')". The page must define the function on
        // window.nativeCallBack, and the argument always arrives as a string.
        String url = "javascript:window.nativeCallBack." + functionName + "('" + param + "')";
        getWebView().loadUrl(url);
    }

    /**
     * Runs the initial page loading task.
     */
    protected void runDeferred(Runnable function){
        // Runs immediately by default. Subclasses can override it to delay the initial load;
        // onViewCreated passes loadInitialPage here.
        function.run();
    }

    /**
     * Handed back to the page through getPageUrlParams; empty by default.
     */
    protected String getPageParams() {
        return "";
    }

    /**
     * Called from onPageFinished for every finished load, including later navigations, so
     * showContent runs each time.
     */
    protected void onPageLoaded(final WebView webView, final String url) {
        postTask(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        });
    }

    protected void onPageError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // A null error is passed when the network is available; otherwise a
                // ConnectionException is passed, which distinguishes offline failures from page
                // errors.
                showErrorFor(DensityUtils.isNetworkAvailable(getContext()) ? null : new ConnectionException());
            }
        });
    }

    @Override
    protected void onRetry() {
        // Re-runs loadPage, which also registers the account listener again.
        super.onRetry();
        loadPage();
    }

    /**
     * Requires loadingView to be non-null, unlike the other loading helpers.
     */
    public boolean isLoadingVisible(){
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public void showLoadingDialog2(){
        showLoadingDialog();
    }

    public void dismissLoadingDialog2(){
        dismissLoadingDialog();
    }

    public void hideLoadingView2(){
        if(loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Loads an arbitrary URL after calling showErrorState, as loadPage does. Exceptions are
     * logged, not rethrown, so callers cannot tell that the load failed.
     */
    public void loadUrl(String url) {
        try {
            showErrorState();
            webView.loadUrl(url);
        } catch (Exception ex) {
            try {
                // The log records getPageUrl, not the URL that failed. Any failure while logging
                // is printed and dropped.
                XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                        .put("logType", "webview")
                        .put("method", "loadPage")
                        .put("msg", getPageUrl() + ":" + ex));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    protected boolean isPageLoaded(){
        return pageLoaded;
    }

    /**
     * Each call registers the account listener again and sets pageLoaded, even if the load later
     * reports an error.
     */
    protected void loadPage() {
        showErrorState();
        String url = getPageUrl();
        Logger2.debug("WebViewTAG","loadPage() " + url);
        webView.loadUrl(url);
        getAccountService().registerAccountListener(accountListener);
        pageLoaded = true;
    }

    protected void showLogin() {
        Navigator.openLogin();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return slideCloseEnabled;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        if (isLandscape()) {
            // Matching is case-insensitive here. In portrait this branch is skipped, so
            // fitLandscape keeps its earlier value, which is false by default.
            fitLandscape = getPageUrl() != null && getPageUrl().toLowerCase().contains(ADAPTED_PAGE_LAND_PARAM_NAME.toLowerCase());
            if (fitLandscape) {
                return R.layout.fragment_web_view_fit;
            }
        }
        return R.layout.fragment_web_view;
    }

    /**
     * When false, buildCookieString omits the appPixelRatio cookie, although the ratio is still
     * computed.
     */
    protected boolean isPixelRatioEnabled() {
        return true;
    }

    @Override
    public Fragment getAttachFragment() {
        return this;
    }

    @Override
    public FragmentActivity getActivityContext() {
        return activity;
    }

    @Override
    public void setLifecycleCallback(LifecycleCallback lifecycleCallback) {
    }

    @Override
    public Set<LifeCycleListener> getLifeCycleListeners() {
        return fragmentListeners;
    }

    @Override
    public void addLifeCycleListener(LifeCycleListener fragmentListener) {
        fragmentListeners.add(fragmentListener);
    }

    @Override
    public void removeLifeCycleListener(LifeCycleListener fragmentListener) {
        // Removal is deferred while addition is immediate. A listener that removes itself from
        // inside one of the lifecycle loops therefore does not change the set while it is being
        // iterated.
        postTask(() -> removeListener(fragmentListener));
    }

    private void removeListener(LifeCycleListener fragmentListener) {
        fragmentListeners.remove(fragmentListener);
    }

    /**
     * A HashSet, so notification order is unspecified and adding the same listener twice keeps a
     * single entry.
     */
    private Set<LifeCycleListener> fragmentListeners = new HashSet<>();

    public NativeResponse openIntentPage(Intent intent) {
        if (!hasValidContext()) {
            return NativeResponse.fail(-1L, "cannot open page");
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return NativeResponse.fail();
        }

        if (uri.isOpaque()) {
            return NativeResponse.fail(-1L, "cannot find anyone matched");
        }

        String urlString = uri.toString();
        String scheme = uri.getScheme();
        // The "component.xm" host matches under any scheme. Plain http and https links also open
        // in the in-app web page.
        if ("component.xm".equals(uri.getHost()) ||
                "http".equals(scheme) ||
                "https".equals(scheme)) {
            Navigator.openWebUrl(activity, urlString);
            return NativeResponse.success();
        }

        // Only app-scheme URLs reach resolveSchema. Any other hierarchical URI falls through to
        // the final failure.
        if (SchemaController.isItingkidUrl(urlString)) {
            if (SchemaController.resolveSchema(activity, urlString, null) != SchemaController.unsupportedMarker) {
                return NativeResponse.success();
            }
            return NativeResponse.fail(-1L, "itingkid jump failed");
        }
        return NativeResponse.fail(-1L, "cannot find anyone matched");
    }

    @Override
    public void onTitleRightClick() {
        // Only the share icon opens the popup; any other right icon keeps the base behaviour.
        if (getRightIconRes() == R.drawable.ic_share) {

            // Created once and reused. The listener reads shareUrl when a button is tapped, so
            // later calls to showShareWebPage take effect without rebuilding the popup.
            if (sharePopup == null) {
                sharePopup = new SharePopupWindow(activity);
                sharePopup.setOnShareClickListener(new BaseSharePopupWindow.OnShareClickListener() {
                    @Override
                    public void onShareWeChat() {
                        new ShareTask(activity, webView, ShareRequest.ShareTarget.WECHAT)
                                .executeOnExecutor(getTingApplication().getExecutor(), shareUrl);
                    }

                    @Override
                    public void onShareWXCircle() {
                        new ShareTask(activity, webView, ShareRequest.ShareTarget.MOMENT)
                                .executeOnExecutor(getTingApplication().getExecutor(), shareUrl);
                    }

                    @Override
                    public void onShareQQ() {
                        new ShareTask(activity, webView, ShareRequest.ShareTarget.QQ)
                                .executeOnExecutor(getTingApplication().getExecutor(), shareUrl);
                    }
                });
            }
            sharePopup.showAtBottom();
        } else {
            super.onTitleRightClick();
        }

    }

    private void openScheme(String urlString) {
        startViewIntent(urlString);
    }

    /**
     * Sends a VIEW intent for non-web schemes with request code 999, so the result reaches
     * onActivityResult and its listeners. If no activity can handle the URI, the exception is
     * printed and the link is dropped.
     */
    private void startViewIntent(String urlString) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(urlString);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent,999);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String rewriteEncodeUrl(String urlString) {
        // In fit-landscape mode, the page wrapped by an H5_Page_Encode link also gets the fit-landscape flag
        if (fitLandscape && urlString != null && urlString.contains("/H5_Page_Encode")) {
            try {
                Uri uri = Uri.parse(urlString);
                String destUrl = uri.getQueryParameter("url");
                if (destUrl != null) {
                    return "itingkid://wireless/H5_Page_Encode?url=" + URLEncoder.encode(appendFitLandParam(destUrl), "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlString;
    }

    /**
     * Creates the cookie-domain set here, before onViewCreated runs syncCookies. The creation time
     * is used for the loading metric.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTimeMillis = System.currentTimeMillis();
        loadedCookieDomains = new HashSet<String>();
        // Refreshes the offline resource cache that shouldInterceptRequest consults for every
        // request.
        AccompanyOfflineResHelper.INSTANCE.refreshCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must happen before the injected tasks are used by the script interfaces or
        // stopped in onDestroyView.
        getTingApplication().getAppComponent().inject(this);

        webView = findChild(R.id.web_view);

        loadingView = findChild(R.id.grp_web_loading);
        View retryView = findChild(R.id.grp_real_error_view);
        // The retry view reloads the current WebView page. onRetry, by contrast, runs loadPage,
        // which loads getPageUrl again.
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }

        accountService = getTingApplication().getServiceManager().getAccountService();
        // Exposed to page scripts as window.jspay.
        webView.addJavascriptInterface(jsPay, "jspay");
        // The source tag and id come from fragment arguments, with "activity" and -1 as defaults,
        // and are handed to the H5 handler.
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource(getFromPage());
        sourceInfo.setId(getFromId());
        XiaoyaH5Handler h5Handler = new XiaoyaH5Handler(sourceInfo);
        h5Handler.init((BaseActivity) getActivity(), this, subscriptions);
        webPageClient = new XiaoyaWebPageClient(null, h5Handler);
        webPageClient.onCreated(getActivity(), webView);
        // All three bridges answer the page through doJsCall, so their callbacks reach
        // window.nativeCallBack.
        playerBridge = new WebPlayerInterface(this::doJsCall);
        boboBridge = new WebAccompanyInterface(this::doJsCall);
        calendarHelper = new WebCalendarInterface(this::doJsCall);

        // Exposed as "jscall". Its isClosed result gates history navigation in onBackPressed and
        // onTitleLeftClick, and a login request opens the login page.
        jsCallBridge = new WebJsBridge(this) {

            @JavascriptInterface
            public String convertCorsUrl(String originUrl) {
                return getContentService().convertCorsUrl(originUrl);
            }

            @Override
            protected void onLoginRequired() {
                showLogin();
            }
        };

        webView.addJavascriptInterface(jsCallBridge, "jscall");

        // Exposed as "native". Methods that touch views or navigation are deferred through
        // postTask. Plain setters such as setCloseAction, setOnBackPressCallback and the
        // resume-notification switches write fields directly.
        webView.addJavascriptInterface(new Object() {


            @JavascriptInterface
            public void closeWebView() {

                postTask(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is captured in a local before popBack2 and used afterwards
                        // for the close action jump.
                        final BaseActivity act = activity;
                        popBack2();
                        final String action = closeAction;
                        if (!TextUtils.isEmpty(action)) {
                            act.runOnUiThread(() -> SchemaController.jump(act, action));
                        }
                    }
                });
            }

            @JavascriptInterface
            public void showShareWebPage(String url) {
                // Deferred so the field and the right button change together. An empty URL hides
                // the share button.
                postTask(() -> setShareUrl(url));
            }

            private void setShareUrl(String url) {
                shareUrl = url;
                setRightButtonVisible(!TextUtils.isEmpty(url));
            }

            @JavascriptInterface
            public int getPlayTime(){
                return PunchClient.Companion.getInstance().getPlayTime();
            }

            @JavascriptInterface
            public void notifyAccountStateChanged() {
                // Passes a null callback, so the page gets no confirmation when the refresh
                // completes.
                getAccountService().refreshAccountState(null);
            }

            // Returns a JSON object with hasLogin, deviceId, uid, nickname, avatar and token. When
            // logged out, those four fields are empty strings. Any failure, such as a missing
            // selected child, makes the whole result an empty string, which the page must handle.
            @JavascriptInterface
            public String getUserInfo() {

                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    ClientInfo clientInfo = EnvManager.getInstance(activity).getClientInfo();
                    AccountService accountService = getAccountService();
                    boolean hasLogin = accountService.hasLogin();

                    map.put("hasLogin", hasLogin);
                    map.put("deviceId", clientInfo.getDeviceId());
                    // Nickname and avatar come from the selected child, while uid and token come
                    // from the account.
                    if (hasLogin) {
                        Child child = accountService.getSelectedChild();
                        map.put("uid", String.valueOf(accountService.getCurrentAccount().getId()));
                        map.put("nickname", child.getName());
                        map.put("avatar", child.getAvatar());
                        map.put("token",accountService.getCurrentAccount().getBasicInfo().token);
                    } else {
                        map.put("uid", "");
                        map.put("nickname", "");
                        map.put("avatar", "");
                        map.put("token","");
                    }
                    // Serialised with the shared Gson instance, so the booleans stay JSON booleans
                    // and the other values stay strings.
                    result = Analytics.sGson.toJson(map);
                } catch (Throwable e) {
                }

                return result;
            }
            // Builds a JSON object with a fixed app version string, the SDK level as a string, and
            // two boolean install flags.
            @JavascriptInterface
            public String getDeviceInfo() {
                JSONObject deviceInfo = new JSONObject();
                try {
                    deviceInfo.put("appVersion", "3.16.5");
                    deviceInfo.put("osVersion", Build.VERSION.SDK_INT + "");
                    deviceInfo.put("isAliPayInstalled", DeviceUtil.isAlipayInstalled());
                    deviceInfo.put("isWechatInstalled", DeviceUtil.isWeChatInstalled());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return deviceInfo.toString();
            }
            // Returns channel, imei, model, software version and OS version as JSON, or an empty
            // string on any failure.
            @JavascriptInterface
            public String getClientInfo() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    ClientInfo clientInfo = EnvManager.getInstance(activity).getClientInfo();

                    map.put("channel", clientInfo.getChannel());
                    map.put("imei", clientInfo.getImei());
                    map.put("device_model", clientInfo.getDeviceModel());
                    map.put("device_software_version", clientInfo.getDeviceSoftwareVersion());
                    map.put("osversion", clientInfo.getOsVersion() +  "");
                    result = Analytics.sGson.toJson(map);
                } catch (Throwable e) {

                    return result;
                }
                return result;

            }

            // Answers asynchronously: the callback receives the duration as a string, or "0" if
            // the task fails.
            @JavascriptInterface
            public void getPlayingDuration(int platformRole, long entryId, String callback) {
                playingDurationTracker.setEntryId(entryId);
                playingDurationTracker.execute(info -> onPunchInfo(callback, info), e -> onPunchInfoError(callback, e));
            }

            private void onPunchInfo(String callback, PunchInfo punchInfo) throws Exception {
                doJsCall(callback, String.valueOf(punchInfo.getDuration()));
            }

            private void onPunchInfoError(String callback, Throwable e) throws Exception {
                doJsCall(callback,"0");
            }

            // Only role 1 sends the local "action.punch_info_changed" broadcast; any other role
            // does nothing.
            @JavascriptInterface
            public void refreshPunchInfo(int platformRole) {
                if (platformRole == 1) {
                    try {
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.punch_info_changed"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Deferred, then answered through the accompany bridge with getPageParams, which is
            // empty unless a subclass overrides it.
            @JavascriptInterface
            public void getPageUrlParams(String callback) {
                postTask(() -> requestPageParams(callback));
            }
            private void requestPageParams(String callback) {
                boboBridge.getPageParams(callback, getPageParams());
            }
            // These two switches write pageResumingNotify directly from the script call, without
            // postTask.
            @JavascriptInterface
            public void disablePageResumingNotification() {
                pageResumingNotify = false;
            }
            @JavascriptInterface
            public void enablePageResumingNotification() {
                pageResumingNotify = true;
            }
            @JavascriptInterface
            public void showToast(String info) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        showToast2(info);
                    }
                });
            }

            // Slide-close changes are deferred through postTask, so isSwipeEnabled sees them only
            // after the posted task runs.
            @JavascriptInterface
            public void enableSlideClose() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        slideCloseEnabled = true;
                    }
                });
            }

            @JavascriptInterface
            public void disableSlideClose() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        slideCloseEnabled = false;
                    }
                });
            }

            // Unlike hideLoadingView2, this pair is deferred and checks for a missing view inside
            // the posted task.
            @JavascriptInterface
            public void hideLoadingView() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @JavascriptInterface
            public void showLoadingView() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null)
                            loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @JavascriptInterface
            public void copyText(String text) {
            }

            @JavascriptInterface
            public void showDailyClickView() {
            }

            // Both calendar calls forward to the same helper, which receives action code 1 here
            // and 2 from deleteCalendar.
            @JavascriptInterface
            public void writeCalendar(String content, String title) {
                calendarHelper.handleRequest(activity, 1,content, title);
            }
            @JavascriptInterface
            public void deleteCalendar(String content, String title) {
                calendarHelper.handleRequest(activity, 2,content, title);
            }

            @JavascriptInterface
            public void setTitle(String title) {
                postTask(()->setTitleText(title));
            }


            @JavascriptInterface
            public void hideTitleBar() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        hideTitleBar2();
                    }
                });
            }

            @JavascriptInterface
            public void showTitleBar() {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        showTitleBar2();
                    }
                });
            }

            // Only playerAction is forwarded to the player bridge.
            @JavascriptInterface
            public void playerControl(int playerAction, String params) {
                postTask(()->controlPlayer(playerAction));
            }

            private void controlPlayer(int playerAction){
                playerBridge.playerControl(playerAction);
            }

            @JavascriptInterface
            public void playTrack(String trackId) {
                postTask(()->openPlayerPage(trackId));
            }

            private void openPlayerPage(String trackId){
                playerBridge.openPlayer(activity, trackId);
            }
            @JavascriptInterface
            public void playAlbum(String albumId, String trackId, String params) {
                postTask(()->openAlbumTrack(albumId,trackId));
            }

            private void openAlbumTrack(String albumId,String trackId){
                playerBridge.openTrack(activity,albumId,trackId);
            }

            @JavascriptInterface
            public void initPlayer(String params) {
                postTask(()->startPlayer(params));
            }

            private void startPlayer(String params){
                playerBridge.initPlayer(params);
            }

            @JavascriptInterface
            public void changeSceneBackground(int handleType){
                postTask(()->setAccompanyMode(handleType));
            }
            @JavascriptInterface
            public void getPlayRecord(String callback) {
                postTask(()->register(callback));
            }

            private void setAccompanyMode(int handleType) {
                boboBridge.setAccompanyMode(handleType);
            }

            private void register(String callback) {
                boboBridge.register(callback);
            }

            // Stored directly and read by closeWebView, so it must be set before the page calls
            // closeWebView.
            @JavascriptInterface
            public void setCloseAction(final String closeAction) {
                BaseWebFragment.this.closeAction = closeAction;
            }

            @JavascriptInterface
            public void showLoginView() {
                showLogin();
            }

            // Stored in a shared singleton manager keyed by funType, not in this fragment.
            @JavascriptInterface
            public void registerNativeCall(int funType, String callback) {
                WebCallbackManager.INSTANCE.registerCallback(funType, callback);
            }

            @JavascriptInterface
            public void unregisterNativeCall(int funType) {
                WebCallbackManager.INSTANCE.unregisterCallback(funType);
            }

            // Overwrites any earlier callback. An empty name returns back handling to listeners
            // and web history.
            @JavascriptInterface
            public void setOnBackPressCallback(final String callbackMethodName) {
                backPressCallback = callbackMethodName;
            }

            // The payload is URL-decoded before being parsed into H5OrderInfo, and the callback
            // name is kept in nativePayParam.
            @JavascriptInterface
            public void showNativePay(final String payInfo, final String callback) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs inside the posted task, so a malformed payload fails there
                        // rather than in the script call.
                        H5OrderInfo orderInfo = Analytics.sGson.fromJson(URLDecoder.decode(payInfo), H5OrderInfo.class);
                        BaseWebFragment.this.nativePayParam = callback;
                    }
                });
            }

            // When the kid app is not active, the call returns without telling the page.
            @JavascriptInterface
            public void shareKids(final String url, String type) {
                Logger2.debug(logTag, url);
                // The share runs on the application's executor with the given URL, and type picks
                // the target.
                if (!ShareUtils.isKidAppActive()) {
                    return;
                }
                new ShareTask(type, activity, webView)
                        .executeOnExecutor(getTingApplication().getExecutor(), url);
            }

            // Only a missing network type or "None" gives "Other"; every other type yields the
            // same fixed label.
            private String getCarrierType(){
                String networkType = NetworkUtils.INSTANCE.getNetworkType(activity);
                if (networkType == null || Objects.equals(networkType, "None")) {
                    return "Other";
                } else {
                    return "China_$carrier";
                }
            }
            // Every value is uppercased, for example "OTHER" for carrierType. A null model or
            // network type throws inside the try, so the whole result becomes an empty string.
            @JavascriptInterface
            public String getDeviceProperties() {
                try {
                    Map<String, String> map = new HashMap<>();
                    ClientInfo clientInfo = EnvManager.getInstance(activity).getClientInfo();
                    // The carrier label is derived from the network type, not read from the client
                    // info.
                    map.put("carrierType", getCarrierType().toUpperCase());
                    map.put("deviceModel", clientInfo.getDeviceModel().toUpperCase());
                    map.put("netStatus", clientInfo.getNetworkType().toUpperCase());
                    return Analytics.sGson.toJson(map);
                } catch (Throwable e) {
                    return "";
                }

            }

            /**
             * Tracks the loading time reported by the page.
             * @param params
             */
            @JavascriptInterface
            public void enterBoBoLoadingTime(String params) {
                try {
                    // Missing keys default to 0 and empty strings through the opt methods.
                    // Malformed JSON is printed and ignored, so nothing is tracked.
                    JSONObject jsonObject = new JSONObject(params);
                    long loadingTime = jsonObject.optLong("loadingTime");
                    String loadStep =  jsonObject.optString("loadStep");
                    String isEnterSuccess = jsonObject.optString("isEnterSuccess");
                    BoboTracker.INSTANCE.trackBoboLoading(isEnterSuccess,loadStep,loadingTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Called by the page when its loading view can be hidden.
             */
            @JavascriptInterface
            public void hideBoBoLoadingView(){
                // Hides the loading view and records the load time in one posted task.
                postTask(()-> onBoboLoadingDone());
            }

            private void onBoboLoadingDone(){
                hideLoadingView2();
                // Measured from onCreate, so the time includes fragment setup as well as the
                // page's own loading.
                long loadingTime = System.currentTimeMillis() - createTimeMillis;
                BoboTracker.INSTANCE.trackBoboLoading("加载成功","加载完成",loadingTime);
            }

        }, "native");
        WebSettings webSettings = webView.getSettings();
        // A fixed 100 percent text zoom keeps the system font size from changing the page's
        // layout.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lets the page's viewport width apply and fits the page
        // to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Lets page media start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Values of zero or less leave the WebView's default scale in place.
        if (getInitialScalePercent() > 0) {
            webView.setInitialScale(getInitialScalePercent());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is enabled only for builds flagged debuggable.
            if ((0 != (getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        TlsSecurityHelper.allowMixedContent(webSettings);

        // Always load from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //need new window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowContentAccess(true);

        // Must run after the WebView exists, because it extends the default user agent read from
        // these settings.
        setUserAgent(webSettings);

        webView.setWebViewClient(new WebViewClient() {
            // Decided once, when the client is created, so a subclass's isJsSdkEnabled must
            // already give its final answer at that point.
            private final JsSdkPageHelper pageHelper = isJsSdkEnabled() ? new JsSdkPageHelper(BaseWebFragment.this) : null;

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The fragment's onPageLoaded runs before the page client hears of the finish.
                onPageLoaded(webView, url);
                if (webPageClient != null) {
                    webPageClient.onPageFinished(webView, url);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (pageHelper != null) {
                    pageHelper.onPageStarted(webView, url, favicon);
                }
                if (webPageClient != null) {
                    webPageClient.onPageStarted(webView, url);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.d(logTag, "onReceivedError() " + errorCode + ", " + description);
                // Every reported error goes through onPageError, which chooses the error state
                // from network availability.
                onPageError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Final handling of the SSL error is left to TlsSecurityHelper after the default
                // callback.
                TlsSecurityHelper.onSslError(webView, sslErrorHandler, sslError);
            }

            // An offline copy, looked up by the original URL, wins. Only when none exists does the
            // default path run, with the rewritten URL.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String rewriteUrl = WebHttpInterceptorHelper.INSTANCE.rewriteHttpUrl(url, "shouldIntercept");
                WebResourceResponse response = AccompanyOfflineResHelper.INSTANCE.loadOfflineResource(url);
                if(response != null)return response;
                return super.shouldInterceptRequest(view, rewriteUrl);
            }

            // Order: subclass hook, HTTP rewrite, JS SDK helper, app-scheme jump, other schemes by
            // VIEW intent, and finally default handling for http or https. Example: "tel:123" is
            // neither an app scheme nor web, so it goes to openScheme and the WebView does not
            // load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger2.debug("TingJsSdk","shouldOverrideUrlLoading url="+url);
                if (interceptUrl(webView,url)) {
                    return true;
                }
                String rewriteUrl = WebHttpInterceptorHelper.INSTANCE.rewriteHttpUrl(url, "shouldOverride");
                if (pageHelper != null && pageHelper.shouldOverrideUrlLoading(webView, rewriteUrl)) {
                    return true;
                }
                // App-scheme links are passed through rewriteEncodeUrl first, so wrapped pages
                // keep the landscape marker in fit-landscape mode.
                if (SchemaController.isItingkidUrl(rewriteUrl)) {
                    Log.d(logTag, "shouldOverrideUrlLoading() " + rewriteUrl);
                    SchemaController.jump(activity, rewriteEncodeUrl(rewriteUrl));
                    return true;
                } else if (!rewriteUrl.startsWith("http:") && !rewriteUrl.startsWith("https:")) {
                    openScheme(rewriteUrl);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, rewriteUrl);
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Created unconditionally, unlike the page helper, so prompt-based bridge calls are
            // always checked.
            private final JsSdkChromeHelper chromeHelper = new JsSdkChromeHelper(BaseWebFragment.this);

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(logTag, consoleMessage.lineNumber() + " onConsoleMessage : ->   " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger2.debug("TingJsSdk","onJsPrompt message="+message+", defaultValue="+defaultValue);
                // The helper handles the prompt first; only unhandled prompts fall back to default
                // behaviour.
                return chromeHelper.onJsPrompt(view, url, message, defaultValue, result) ||
                        super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView webView, final String title) {
                if (shouldShowPageTitle() && !TextUtils.isEmpty(title) && !title.startsWith("http:") && !title.startsWith("https:") && !title.contains("url=http") && title.length() <= 100) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            setTitleText(title);
                        }
                    });
                }
            }

        });

        // When logged out, every cookie is removed before the main-domain sync, so no earlier
        // account's token remains.
        if (!getAccountService().hasLogin()) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
        }
        //webview will also request the main domain
        syncCookies("https://xxm.audiokids.example");

        setTitleText(getInitialUrl());
        // Swipe is enabled after runDeferred returns, even if a subclass deferred the actual load.
        runDeferred(this::loadInitialPage);
        swipeEnabled = true;
    }

    private void loadInitialPage() {
        // The page's domain is synced before loading. If it reduces to the main domain already
        // written above, the domain set makes this a no-op.
        syncCookies(getPageUrl());//load cookies in advance.
        if (shouldLoadOnStart()) {
            loadPage();
        }
    }

    private String getUaFlag(String defaultFlag) {
        try {
            Uri pageUrl = Uri.parse(getPageUrl());
            String key = "xyUaFlag";
            String flag = pageUrl.getQueryParameter(key);
            if (flag != null) {
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultFlag;
    }

    /**
     * Appends app markers to the default user agent. With no xyUaFlag, the suffix reads "
     * audiokidshd  audiokidsbaby 2.12.0;xmly(hd)/xmly(baby)/" plus the client version and
     * "/android_" with the test environment code.
     */
    private void setUserAgent(WebSettings webSettings) {
        ClientInfo clientInfo = EnvManager.getInstance(getApp()).getWebServiceEnv().getClientInfo();
        StringBuilder sb = new StringBuilder();

        String divisionPlaceHolder = " ";
        // Both markers go through getUaFlag, so a page flag replaces both of them with the same
        // value.
        String hdSign = getUaFlag(divisionPlaceHolder + "audiokidshd" + divisionPlaceHolder);
        String boboSign = getUaFlag(divisionPlaceHolder + "audiokidsbaby" + divisionPlaceHolder);
        sb.append(webSettings.getUserAgentString())
                .append(hdSign)
                .append(boboSign)
                .append("2.12.0").append(";xmly(hd)/").append("xmly(baby)/")
                .append(clientInfo.getVersion())
                .append("/android_").append(TestModeConfig.getInstance().getEnv().getCode());
        webSettings.setUserAgentString(sb.toString());
    }

    /**
     * append cookies.
     * <p>
     * <li> environment related cookies.
     * <li> customized user device cookies.
     * <li> account information.
     * <li> preview mode cookie.
     * </p>
     */
    private String buildCookieString() {
        // Cookie entries are joined with ";" and split on ";" again by syncCookies, so no value
        // may contain a semicolon. Optional entries such as manufacturer, app_key, XUM and oaid
        // are written only when non-empty.
        StringBuilder sb = new StringBuilder();
        WebServiceEnv webServiceEnv = EnvManager.getInstance(getApp()).getWebServiceEnv();
        // The first entry joins environment id, device, device id and a fixed version with "&"
        // into a single cookie whose name starts with the environment id.
        sb.append(webServiceEnv.getEnvironmentId()).append("&_device=")
                .append(webServiceEnv.getClientInfo().getDevice()).append("&")
                .append(webServiceEnv.getClientInfo().getDeviceId()).append("&")
                .append("2.12.0").append(";")
                .append("channel=").append(webServiceEnv.getClientInfo().getChannel()).append(";");
        String manufacturer = DeviceUtil.getManufacturer();
        if(!TextUtils.isEmpty(manufacturer)) {
            sb.append("manufacturer=").append(manufacturer).append(";");
        }
        sb.append("device_type=").append(webServiceEnv.getClientInfo().getDeviceType()).append(";").append("osversion=").append(webServiceEnv.getClientInfo().getOsVersion()).append(";");
        // Written only when the active time is non-zero.
        if(ResponseHandler.userActiveTime != 0) {
            sb.append("userActiveTime=").append(ResponseHandler.userActiveTime).append(";");
        }
        ClientInfo clientInfo = webServiceEnv.getClientInfo();
        if (!TextUtils.isEmpty(clientInfo.getOpenAppKey())) {
            sb.append("app_key=").append(clientInfo.getOpenAppKey()).append(";");
        }

        sb.append("impl=").append(webServiceEnv.getClientInfo().getImpl()).append(";");
        sb.append("appPadSource=").append(1).append(";");
        // Always computed, but included only when isPixelRatioEnabled returns true.
        float pixelRatio = computeAppPixelRatio();
        if (isPixelRatioEnabled()) {
            sb.append("appPixelRatio=").append(pixelRatio).append(";");
        }

        if(!TextUtils.isEmpty(webServiceEnv.getClientInfo().getMacAddress())) {
            sb.append("XUM=").append(webServiceEnv.getClientInfo().getMacAddress()).append(";");
        }
        sb.append("XD=").append(webServiceEnv.getClientInfo().getXD()).append(";");
        String OAId = webServiceEnv.getClientInfo().getOAID();
        if(!TextUtils.isEmpty(OAId)){
            sb.append("oaid=").append(OAId).append(";");
        }

        // The token entry and babyId appear only with a current account, and babyId only with a
        // selected child as well.
        if (getAccountService().getCurrentAccount() != null) {
            sb.append(webServiceEnv.getEnvironmentId()).append("&_token=").append(getAccountService().getCurrentAccount().getId()).append("&").append(getAccountService().getCurrentAccount().getBasicInfo().token).append(";");
            Child selectedChild = getAccountService().getSelectedChild();
            if (selectedChild != null)
                sb.append("babyId=").append(selectedChild.getId()).append(";");
        }
        // The preview flag needs both operator status and preview mode.
        if (getAccountService().isCurrentAccountOperator() && getAccountService().isPreviewModeEnabled()) {
            sb.append("xxm_preview=1;");
        }
        // The cookie string carries the login token, so only its size is logged
        LogUtil.INSTANCE.debug(logTag, "------getcookies " + sb.length() + " chars");
        return sb.toString();
    }

    /**
     * Examples: a landscape screen 1600 pixels wide at density 2 gives 800, and clampScale(800,
     * 400) returns 2.0. A portrait phone 1080x2340 at density 3 has a ratio of about 2.17, so it
     * returns 1. A portrait screen 1600x2000 at density 2 has a ratio of 1.25 and gives
     * clampScale(800, 500) = 1.6.
     */
    private float computeAppPixelRatio() {
        float pixelRatio;
        int maxWidthOnSmallH5 = 400;
        int maxWidthOnVerticalH5 = 500;
        float theoreticRatio = ResourceWrapper.getAdjustedDensity();
        // A non-positive density or a detached fragment returns 1, which also avoids dividing by
        // zero below.
        if (theoreticRatio <= 0 || getContext() == null) {
            return 1;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        pixelRatio = metrics.widthPixels / theoreticRatio;

        Configuration configuration = getContext().getResources().getConfiguration();
        boolean verticalOrientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // The positive-width check guards the height-to-width division. A square or wider portrait
        // screen takes the wide-screen branch.
        if (verticalOrientation && metrics.widthPixels > 0 && metrics.widthPixels < metrics.heightPixels) {
            // 竖屏
            if (((float) metrics.heightPixels) / metrics.widthPixels < 1.5f) {// 高宽接近
                // Near-square portrait screens such as tablets use the larger 500 reference;
                // phone-shaped portrait screens use 1.
                pixelRatio = clampScale(pixelRatio, maxWidthOnVerticalH5);
            } else {// 手机
                pixelRatio = 1f;
            }
        } else {// 宽屏
            // Landscape and square screens use the 400 reference, so they reach the 2.0 cap
            // sooner.
            pixelRatio = clampScale(pixelRatio, maxWidthOnSmallH5);
        }
        return pixelRatio;
    }

    /**
     * Returns null for anything java.net.URL rejects, such as a URL without a scheme, and
     * syncCookies then does nothing.
     */
    private String extractHost(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Only hosts containing "audiokids.example" receive cookies; other URLs are ignored.
     * Synchronized so concurrent calls do not both pass the domain-set check.
     */
    protected synchronized void syncCookies(String url) {
        // Built before the host check, so the cookie string is assembled even when nothing is
        // written.
        String[] cookies = buildCookieString().split(";");
        String domain = extractHost(url);
        // Hosts with three or more labels are reduced to the last two, for example
        // "m.audiokids.example" to ".audiokids.example". A two-label host keeps its bare form.
        if (domain != null && domain.contains("audiokids.example")) {
            //avoid setting cookies many times.
            try {
                String[] items = domain.split("\\.");
                if (items.length >= 3) {
                    domain = "." + items[items.length-2] + "." + items[items.length-1];
                }
            } catch (Exception e) {
                Logger2.error(logTag, e);
            }
            // Keyed by the reduced domain, so every subdomain shares one entry until the account
            // listener clears the set.
            if (loadedCookieDomains.contains(domain))
                return;
            loadedCookieDomains.add(domain);
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeExpiredCookie();
            // allow accept cookies
            cookieManager.setAcceptCookie(true);
            // String.split drops trailing empty pieces, so the final ";" adds no empty cookie.
            // Every piece is given the same domain and path attributes.
            for (String cookie : cookies) {
                cookieManager.setCookie(domain, cookie + ";domain=.audiokids.example;path=/;");
            }

            //sync cookies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Listeners see activity results before the base fragment; requests started by
        // startViewIntent arrive here too.
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Only while the page has enabled resume notification.
        if(pageResumingNotify) {
            doJsCallNoParam("onShow_callback");
        }
    }

    @Override
    public void onResume() {
        // Listeners run before the base class in onResume, onPause, onStart, onStop and onDestroy
        // alike.
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onResume();
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onDestroy(this);
        }
        final CopyrightChecker copyrightChecker = CopyrightChecker.Companion.getInstance();
        copyrightChecker.cancelChecks();

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only real changes notify listeners. The field starts false, so a first hint of true
        // notifies and a first hint of false does not.
        if (userVisible != isVisibleToUser) {
            for (LifeCycleListener listener : fragmentListeners) {
                listener.visibleToUserChanged(isVisibleToUser);
            }
        }
        userVisible = isVisibleToUser;
    }

    @Override
    public void onPause() {
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        for (LifeCycleListener listener : fragmentListeners) {
            listener.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Swipe is turned off first, then the WebView is stopped, cleared, destroyed and nulled.
        // Back handling checks for null before using it.
        swipeEnabled = false;
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Stops the injected tasks, disposes subscriptions and unregisters the account listener
        // that loadPage registered.
        requestHolder.stop();
        playingDurationTracker.stop();
        subscriptions.destroySubscription();
        getAccountService().unregisterAccountListener(accountListener);
        if (boboBridge != null) {
            boboBridge.unregister();
        }
        if(playerBridge != null){
            playerBridge.release();
        }
        super.onDestroyView();
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // The purchase result is examined only when the base class accepts the intent.
        if (super.handleNewIntent(intent)) {
            // A result of 10000 refreshes payment state and reports success, 60001 reports cancel,
            // and every other value reports failure. A missing value reads as 60001.
            if (intent.hasExtra("arg.purchase_result")) {
                int ret = intent.getIntExtra("arg.purchase_result", 60001);
                if (ret == 10000) {
                    refreshPaymentState();
                    jsPay.notifyAutoRenewSuccess();
                } else if (ret == 60001) {
                    jsPay.notifyAutoRenewCancel();
                } else {
                    jsPay.notifyAutoRenewFailure();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled: a first permission that is granted opens the launch
        // page, anything else shows a denial toast, and an empty result counts as denied.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Navigator.openLaunchPage(activity);
            } else {
                showToastFromRes(R.string.permission_deny_perm_read_sdcard);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A page-registered callback takes every back press and blocks all other handling until
        // the page clears it.
        if (!TextUtils.isEmpty(backPressCallback) ) {
            doJsCallNoParam( backPressCallback);
            return true;
        }
        // Next, the first listener whose onBack returns true consumes the press.
        if (dispatchBackPressed()) {
            return true;
        }
        // Web history is used only while the bridge is open and the WebView still exists;
        // otherwise the base class handles the press.
        if (!jsCallBridge.isClosed() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    private boolean dispatchBackPressed() {
        for (LifeCycleListener listener : fragmentListeners) {
            if (listener.onBack()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onTitleLeftClick() {
        // 需要先返回web页面历史栈
        if (!jsCallBridge.isClosed() && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onTitleLeftClick();
        }
    }

    @Override
    public boolean hasValidContext() {
        return BridgeChecks.isUsable(this);
    }

    /**
     * Example: "home" gives "home->activity"; a missing or empty argument gives "activity".
     */
    private String getFromPage() {
        if (getArguments() != null) {
            String fromPage = getArguments().getString("arg.fromPage");
            if (fromPage != null && !fromPage.isEmpty()) {
                return fromPage + "->activity";
            }
        }
        return "activity";
    }

    /**
     * Returns -1 when the argument is absent.
     */
    private long getFromId() {
        if (getArguments() != null && getArguments().containsKey("arg.fromId")) {
            return getArguments().getLong("arg.fromId");
        }
        return -1;
    }

    @Override
    public void onPaySuccess() {
        refreshPaymentState();
    }

    /**
     * The dialog is shown at once, and three seconds later the account refresh is requested and
     * the dialog dismissed in the same step. The dismissal does not wait for the refresh to
     * finish, since no callback is passed.
     */
    private void refreshPaymentState() {
        postTask(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

        postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(logTag, "refresh vip state...");
                accountService.refreshAccountState(null);
                dismissLoadingDialog();
            }
        }, 3000L);
    }
}
