/*
 * SDK web view configured at construction for single-column layout, with zoom off and without
 * acting as a scroll container. The two shorter constructors chain to the three-argument one with
 * a null attribute set and a defStyleAttr of -1.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        this(context, null);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureWebSettings();
    }

    private void configureWebSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false);
        setScrollContainer(false);
    }
}
