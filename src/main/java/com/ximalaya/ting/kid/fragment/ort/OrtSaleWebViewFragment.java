/*
 * Loads a presale web page whose address is fetched from a service before the page loads. The
 * service is given the cookie and the encoded default address. If the response is unavailable or
 * fails, the default address is used instead. runDeferred shows the error state and starts that
 * fetch, and getPageUrl then returns whatever currentUrl holds. A login change repeats the fetch,
 * resets and syncs cookies, reloads the page and marks the history for clearing once the new page
 * finishes. Login prompts reach the base class only after a page has loaded. The account listener
 * lives from onViewCreated to onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.ort;

import android.os.Bundle;
import android.view.View;

import com.jaltalor.platform.http.bean.ort.PreSalePageInfo;
import com.jaltalor.rxcore.common.CommonObserver;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.BaseWebFragment;
import com.miroria.pad.tingkid.R;

import app.service.ServiceFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrtSaleWebViewFragment extends BaseWebFragment {

    /**
     * Used three ways: as the first page address, as the fallback after a failed fetch, and,
     * URL-encoded, as the query argument sent to the service.
     */
    private final String defaultUrl = appendFitLandParam("https://m.kidstory.example/ort/router/cocos/presale");
    private String currentUrl = defaultUrl;

    private boolean needsHistoryClear = false;
    private boolean pageLoaded2 = false;

    /**
     * Returns null if the charset is rejected, but "utf-8" is a charset every Java platform must
     * support.
     */
    private String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * onReady runs on both the success path and the error path, and always after currentUrl is
     * set, so the callback can read getPageUrl.
     */
    private void fetchPresaleUrl(Runnable onReady) {
        String cookie = WebServiceClient.getInstance().getCookie();

        ServiceFactory.getActivityApi().queryPreSalePage(cookie, encodeUrl(defaultUrl))
                .subscribeOnMainUI(new CommonObserver<PreSalePageInfo>() {
                    @Override
                    public void onNext(PreSalePageInfo info) {
                        // An unavailable response goes through onError, so it gets the same
                        // fallback to defaultUrl as a failed request.
                        if (!info.isAvailable()) {
                            onError(info.getMsg());
                        } else {
                            currentUrl = appendFitLandParam(info.getData().getUrl());
                            onReady.run();
                        }
                    }

                    @Override
                    public void onError(String eMsg) {
                        Logger2.i("ORTSaleWebViewFragment", "onOrtCourseClick " + eMsg);

                        // Fall back to the default presale page
                        currentUrl = defaultUrl;
                        onReady.run();
                    }

                });
    }

    @Override
    protected void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);

        Logger2.log("ORTSaleWebViewFragment", "onPageFinished " + needsHistoryClear);

        // Set on every finished load and never reset; showLogin checks it.
        pageLoaded2 = true;
        // After a reload caused by a login change, drop the earlier pages from history
        if (needsHistoryClear) {
            needsHistoryClear = false;
            this.webView.clearHistory();
        }
    }

    @Override
    protected void showLogin() {
        Logger2.log("ORTSaleWebViewFragment", "toLoginPage " + pageLoaded2);

        // Login requests made before the first page has finished are dropped, not queued.
        if (pageLoaded2) {
            super.showLogin();
        }
    }

    @Override
    protected void runDeferred(Runnable onReady) {
        showErrorState();
        fetchPresaleUrl(onReady);
    }

    @Override
    protected String getInitialUrl() {
        return getString(R.string.lbl_ort_course);
    }

    @Override
    protected String getPageUrl() {
        return currentUrl;
    }

    private final AccountChangeListener presaleAccountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {

        }

        @Override
        public void onLoginChanged(boolean isLoggedIn) {
            // Posted as a task, so the refetch starts later through postTask and not directly
            // inside the listener call.
            postTask(() -> requestPresale());
        }

        private void requestPresale() {
            fetchPresaleUrl(() -> reloadAfterLogin());
        }

        private void reloadAfterLogin() {
            String url = getPageUrl();

            // The cookie record is emptied and cookies are synced for the page address before
            // loadUrl, so the reload goes out with the cookies of the new login state.
            loadedCookieDomains.clear();
            syncCookies(getPageUrl());
            webView.loadUrl(url);

            // Set after loadUrl starts; the next onPageLoaded consumes it and clears the pages
            // kept from before the login change.
            needsHistoryClear = true;

            Logger2.e("ORTSaleWebViewFragment", "onLoginChanged " + url);
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated, so the listener does not outlive the view.
        getAccountService().unregisterAccountListener(presaleAccountListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getAccountService().registerAccountListener(presaleAccountListener);
    }

    @Override
    protected boolean shouldShowPageTitle() {
        return true;
    }
}
