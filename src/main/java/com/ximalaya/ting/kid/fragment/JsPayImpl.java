package com.ximalaya.ting.kid.fragment;

import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.util.CopyrightChecker;

/**
 * The "jspay" bridge of an AbstractWebViewFragment. Every payment from the page passes the
 * copyright check for the pay resource first; a refused check starts no payment.
 */
class JsPayImpl extends AbstractJsPay {
    private final AbstractWebViewFragment fragment;

    JsPayImpl(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void autoRenew(String productId, String payMode) {
        autoRenew(productId, payMode, fragment);
    }

    @Override
    public void autoRenew(String productId, String payMode, IWebFragment webFragment) {
        CopyrightChecker.Companion.getInstance().checkResourceWithDialog(new ResId(100004, 0L),
                () -> autoRenewInternal(productId, payMode, webFragment), () -> { });
    }

    /**
     * The check's callback calls this rather than autoRenew, because autoRenew would land in the
     * override above and run the check again.
     */
    private void autoRenewInternal(String productId, String payMode, IWebFragment webFragment) {
        super.autoRenew(productId, payMode, webFragment);
    }

    @JavascriptInterface
    public void appPay(String productId, String payMode) {
        // The three-argument appPay is not overridden here, so this callback reaches the base
        // payment directly.
        CopyrightChecker.Companion.getInstance().checkResourceWithDialog(new ResId(100004, 0L),
                () -> appPay(productId, payMode, fragment), () -> { });
    }

    @JavascriptInterface
    public void notifyVipStateChanged() {
        fragment.onPaySuccess();
    }
}
