/* Stand-in for the in-house open SDK's view of a web page host, as used by the JS pay bridge. */
package com.ximalaya.ting.android.opensdk.jspay;

import com.tencent.smtt.sdk.WebView;

public interface IWebFragment {

    WebView getWebView();

    /** False once the host can no longer touch its views (e.g. detached). */
    boolean canUpdateUi();

    /** Called when a payment made from the page succeeded. */
    void onPaySuccess();

    void setLifecycleCallback(LifecycleCallback callback);
}
