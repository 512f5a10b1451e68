package com.ximalaya.ting.kid.util.webview;

/**
 * WebView主动关闭当前页面，如果需要拦截可实现此接口
 */
public interface OnFinishPageListener {
    /**
     * 拦截WebView关闭页面
     */
    boolean onFinishPage();

    /**
     * 拦截WebView关闭页面，直接关闭
     */
    boolean onFinishPageImmediately();
}
