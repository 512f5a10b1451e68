/*
 * A WebView that pins horizontal scroll at zero: after each scroll change it scrolls back to x = 0
 * while keeping the new vertical offset.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VerticalWebView extends WebView {
    public VerticalWebView(Context context) {
        super(context);
    }

    public VerticalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A horizontal offset such as l = 40 with t = 300 becomes scrollTo(0, 300). That triggers
        // onScrollChanged once more with l = 0, and the repeated scrollTo then changes nothing.
        scrollTo(0, t);
    }
}
