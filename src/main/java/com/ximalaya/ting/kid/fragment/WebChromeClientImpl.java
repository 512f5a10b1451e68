package com.ximalaya.ting.kid.fragment;

import android.text.TextUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the page's own title when the fragment supplies none. Titles that are URLs or longer than
 * 100 characters are ignored.
 */
class WebChromeClientImpl extends WebChromeClient {
    private final AbstractWebViewFragment fragment;

    WebChromeClientImpl(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        if (!TextUtils.isEmpty(fragment.getPageTitle())) {
            return;
        }
        if (!TextUtils.isEmpty(title) && !title.startsWith("http:") && !title.startsWith("https:")
                && !title.contains("url=http") && title.length() <= 100) {
            fragment.postTask(new Runnable() {
                @Override
                public void run() {
                    fragment.setTitleText(title);
                }
            });
        }
    }
}
