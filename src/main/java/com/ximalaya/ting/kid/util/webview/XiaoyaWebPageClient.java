/*
 * Wraps another WebPageClient and forwards every lifecycle and navigation call to it, using a
 * do-nothing client when none is given. On onCreated it also registers a XiaoyaJsBridge as the
 * page's "webViewModelHandler" object, but only when an XiaoyaH5Callback was supplied. Page
 * scripts call the bridge's JavascriptInterface methods. Query methods answer synchronously from
 * the token provider and statistics singletons. Action methods post their work to the WebView's
 * thread, parse the JSON payload and hand it to the callback. After a login or purchase succeeds,
 * the bridge calls back into the page by loading a javascript: URL that invokes
 * window.webViewModelHandler.callback('update_user_info', ...).
 */
package com.ximalaya.ting.kid.util.webview;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import com.jaltalor.platform.utils.JaltalorLog;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.service.play.ActivityPlayStatistics;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoyaWebPageClient implements WebPageClient {

    /**
     * Never null: the constructor substitutes emptyClient, so every forwarding method can call it
     * without a check.
     */
    private final WebPageClient delegate;

    /**
     * May be null; in that case no JavaScript bridge is registered and the wrapper only forwards.
     */
    private final XiaoyaH5Callback callback;

    private final WebPageClient emptyClient = new WebPageClient() {

        @Override
        public void loadUrl() {
        }

        @Override
        public void onCreated(Activity activity, WebView webView) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPageFinish() {
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

        @Override
        public void onPageStarted(WebView webView, String url) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }
    };

    public XiaoyaWebPageClient(WebPageClient client, XiaoyaH5Callback callback) {
        // Instance field initializers run before the constructor body, so emptyClient already
        // exists when it is chosen here.
        this.delegate = client != null ? client : emptyClient;
        this.callback = callback;
    }

    @Override
    public void loadUrl() {
        delegate.loadUrl();
    }

    @Override
    public void onCreated(Activity activity, WebView webView) {

        if (callback != null) {
            // Registered before the delegate runs, so the object is in place if the delegate
            // starts a load in its own onCreated. The name must match the
            // window.webViewModelHandler used by pushUserInfo.
            webView.addJavascriptInterface(new XiaoyaJsBridge(callback, webView), "webViewModelHandler");
        }

        delegate.onCreated(activity, webView);
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void onPageFinish() {
        delegate.onPageFinish();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.v("XiaoyaH5", "onPageFinished " + url);
        delegate.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        delegate.onPageStarted(webView, url);
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return delegate.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Unlike JSONObject.optDouble, which yields NaN for a missing key, this returns 0 for a
     * missing or non-numeric value. For example, {"pay_price":9.9} gives 0 for "pay_vip_price"
     * instead of aborting the purchase.
     */
    private static double optDouble(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getDouble(name);
        } catch (JSONException e) {
            return 0d;
        }
    }

    /**
     * Object exposed to page scripts. Each public JavascriptInterface method is one entry point
     * the page can call by name.
     */
    public static class XiaoyaJsBridge {
        private final XiaoyaH5Callback callback;
        private final WebView webView;
        private final XimaTokenProvider tokenProvider;

        public XiaoyaJsBridge(XiaoyaH5Callback xiaoyaH5Callback, WebView webView) {
            this.callback = xiaoyaH5Callback;
            this.webView = webView;
            // Each bridge gets its own token provider, created once and reused by all query
            // methods.
            tokenProvider = new XimaTokenProvider();
        }

        private void doPlayTracks(String s, String s1) {
            callback.playTracks(s, s1);
        }

        private void pushUserInfo(String params) {
            // The call is built as a javascript: URL. For params "login" it becomes
            // javascript:window.webViewModelHandler.callback('update_user_info', "login").
            String prefix = "javascript:window.webViewModelHandler.callback('update_user_info', ";
            String suffix = ")";
            String literal = JSONObject.quote(params).replace("%", "\\u0025");
            webView.loadUrl(prefix + literal + suffix);
        }

        /**
         * Runs on the WebView's thread via xydm_sdk_buy. Any missing required key
         * (getString/getInt/getDouble) throws; the throw is logged and callSDKBuy is never
         * reached.
         */
        private void handleSdkBuy(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                XiaoyaH5Callback.PayOrderParams params =
                        new XiaoyaH5Callback.PayOrderParams();
                params.productName = jsonObject.getString("pay_content");
                params.payType = jsonObject.getInt("item_type");
                params.quantity = jsonObject.getInt("album_type");
                params.productId = jsonObject.getString("pay_title");
                params.source = jsonObject.getString("pay_cover_url");
                // pay_price is required, whereas the two prices below fall back to 0 through
                // optDouble.
                params.originalPrice = (float) jsonObject.getDouble("pay_price");
                params.price = (float) optDouble(jsonObject, "pay_vip_price");
                params.discountPrice = (float) optDouble(jsonObject, "origin_pay_price");
                // optBoolean gives false when "is_sku_sign" is absent, and optString with a null
                // fallback leaves the next three fields null.
                params.continuous = jsonObject.optBoolean("is_sku_sign");
                params.albumId = jsonObject.optString("promotion_id", null);
                params.trackId = jsonObject.optString("promotion_type", null);
                params.returnUrl = jsonObject.optString("device_extra_info", null);

                // The list holds exactly the 12 keys read above, so tags carries only the keys the
                // page sent beyond them. If there are none, tags is null.
                params.tags = parseExtras(jsonObject,
                        "pay_content", "item_type", "album_type",
                        "pay_vip_price", "origin_pay_price", "device_extra_info",
                        "pay_title", "pay_cover_url", "pay_price", "is_sku_sign",
                        "promotion_id", "promotion_type"
                );

                // params is captured by the callback, so its productName is read when the purchase
                // completes.
                callback.callSDKBuy(params, new XiaoyaH5Callback.BuyCallback() {
                    @Override
                    public void onBuySuccess() {
                        // Pushes "buy_" plus the product name back to the page on the WebView's
                        // thread.
                        notifyUserInfoAsync("buy_" + params.productName, false);
                    }
                });
            } catch (Exception e) {
                Log.w("XiaoyaH5", "xydm_sdk_buy()", e);
            }
        }

        /**
         * "type" must be an int and "value" and "title" must be present; otherwise the exception
         * is logged and no jump happens.
         */
        private void handleSdkJump(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int type = jsonObject.getInt("type");
                String value = jsonObject.getString("value");
                String name = jsonObject.getString("title");
                callback.callSDKJump(type, value, name);
            } catch (Exception e) {
                Log.w("XiaoyaH5", "xydm_sdk_jump_page()", e);
            }
        }

        private void notifyLoginSuccess() {
            notifyUserInfoAsync("login", true);
        }

        private void requestLoginAlert() {
            // true selects the alert-style login; success pushes "login" to the page through
            // notifyLoginSuccess.
            callback.callSDKLogin(true, this::notifyLoginSuccess);
        }

        private void requestLoginPop() {
            // false selects the pop-up login; success pushes the same "login" update as the alert
            // style.
            callback.callSDKLogin(false, new XiaoyaH5Callback.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    notifyUserInfoAsync("login", true);
                }
            });
        }

        /**
         * Hands a login done inside the page (uid as long, token as string) to the native side;
         * bad JSON is only logged.
         */
        private void handleLoginResult(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                long uid = jsonObject.getLong("uid");
                String token = jsonObject.getString("token");
                callback.onH5Login(uid, token);
            } catch (Exception e) {
                Log.w("XiaoyaH5", "xydm_sdk_login_result()", e);
            }
        }

        /**
         * Sorts the given names in place because binarySearch needs a sorted array; varargs
         * callers pass a fresh array, so no caller data changes. For
         * {"pay_price":1,"a":"x","b":"y"} the result is ["a","x","b","y"], in keys() order. If no
         * key is left over, the result is null.
         */
        private String[] parseExtras(JSONObject jsonObject, String... knownFields) {
            Arrays.sort(knownFields);
            List<Pair<String, String>> extras = new ArrayList<>();
            try {
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (Arrays.binarySearch(knownFields, key) < 0) {
                        extras.add(new Pair<>(key, jsonObject.getString(key)));
                    }
                }
            } catch (Exception e) {
                Log.w("XiaoyaH5", "parseH5Exts()", e);
            }
            if (extras.isEmpty()) {
                return null;
            }
            // Flat layout: even indexes hold keys and the following odd index holds that key's
            // value.
            String[] result = new String[extras.size() * 2];
            int i = 0;
            for (Pair<String, String> kv : extras) {
                result[i++] = kv.first;
                result[i++] = kv.second;
            }
            return result;
        }

        private void runOnUi(Runnable r) {
            // JavascriptInterface methods are invoked off the main thread, so work that touches
            // the WebView or the UI is queued onto the view's thread here.
            webView.post(r);
        }

        private void notifyUserInfoAsync(String params, boolean withPassport) {
            runOnUi(() -> pushUserInfo(params));
        }

        /**
         * 播放音频
         */
        @JavascriptInterface
        public void playTracks(String trackId, String position) {
            // Both arguments reach the callback exactly as the page passed them.
            runOnUi(() -> {
                doPlayTracks(trackId, position);
            });
        }

        /**
         * 查询活动的播放时长
         */
        @JavascriptInterface
        public int queryActivityPlayDuration(String reserved) {
            // Not posted: the int is computed on the calling thread and returned straight to the
            // page script.
            return ActivityPlayStatistics.getInstance().getPlayCount(reserved);
        }

        /**
         * 查询当前孩子信息
         */
        @JavascriptInterface
        public String queryCurrentChild() {
            return tokenProvider.getChildInfoJson();
        }

        /**
         * 查询活动期间的播放时长
         */
        @JavascriptInterface
        public int queryUserListenTime(String reserved) {
            // Answered synchronously from the punch client's play time.
            return XyPunchClient.getInstance().getPlayTime();
        }

        /**
         * 查询喜马拉雅ACCESS TOKEN
         */
        @JavascriptInterface
        public String queryXimalayaAccessToken() {
            return tokenProvider.getXmlyToken();
        }

        /**
         * 查询APP版本信息
         */
        @JavascriptInterface
        public String queryXimalayaAppVersionInfo() {
            return tokenProvider.getAppVersionInfo2();
        }

        /**
         * 查询喜马拉雅ACCESS TOKEN
         */
        @JavascriptInterface
        public String query_ximalaya_access_token() {
            // Differs from queryXimalayaAccessToken: this form returns the token together with
            // user info.
            return tokenProvider.getXmlyTokenWithUserInfo();
        }

        /**
         * start统计
         */
        @JavascriptInterface
        public void startActivityPlayStatistics(String activityId, String activityUrl) {
            // Runs directly on the bridge thread; nothing is posted.
            ActivityPlayStatistics.getInstance().updateStatistics(activityId, activityUrl);
        }

        /**
         * 进行支付
         *
         * @param payInfo 支付信息
         */
        @JavascriptInterface
        public void xydm_sdk_buy(String payInfo) {
            Log.v("XiaoyaH5", "xydm_sdk_buy()" + payInfo);
            runOnUi(() -> {
                handleSdkBuy(payInfo);
            });
        }

        /**
         * 处理 H5 的调用，加入活动时开始打卡
         *
         * @param xydmSdkCall call
         */
        @JavascriptInterface
        public void xydm_sdk_call(String xydmSdkCall) {
            Log.v("XiaoyaH5", "xydm_sdk_call()" + xydmSdkCall);
            runOnUi(() -> {
                try {
                    // Only "h5_join_activity" has an effect; any other string is ignored. A
                    // failure in startPunch is logged inside the posted task.
                    if ("h5_join_activity".equals(xydmSdkCall)) {
                        XyPunchClient.getInstance().startPunch();
                    }
                } catch (Exception e) {
                    Log.w("XiaoyaH5", "xydm_sdk_call()", e);
                }
            });
        }

        /**
         * 进行页面跳转
         *
         * @param jumpInfo 跳转信息
         */
        @JavascriptInterface
        public void xydm_sdk_jump_page(String jumpInfo) {
            Log.v("XiaoyaH5", "xydm_sdk_jump_page()" + jumpInfo);
            runOnUi(() -> {
                handleSdkJump(jumpInfo);
            });
        }

        @JavascriptInterface
        public void xydm_sdk_login(String[] params) {
            Log.v("XiaoyaH5", "xydm_sdk_login()");
        }

        /**
         * 登录相关功能的扩展
         *
         * @return 是否处理了
         */
        @JavascriptInterface
        public boolean xydm_sdk_login_ext(String action) {
            Log.v("XiaoyaH5", "xydm_sdk_login_ext() " + action);

            // Returns true as soon as the login is queued, before it finishes. Any other action
            // returns false, so the page knows it was not handled.
            if ("styleAlert".equals(action)) {
                runOnUi(() -> {
                    requestLoginAlert();
                });
                return true;
            }
            return false;
        }

        @JavascriptInterface
        public void xydm_sdk_login_pop(String[] params) {
            Log.v("XiaoyaH5", "xydm_sdk_login_pop()");
            runOnUi(() -> {
                requestLoginPop();
            });
        }

        /**
         * 通知登录结果
         */
        @JavascriptInterface
        public void xydm_sdk_login_result(String loginResult) {
            JaltalorLog.verbose("XiaoyaH5", "xydm_sdk_login_result() " + loginResult);
            runOnUi(() -> {
                handleLoginResult(loginResult);
            });
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void xydm_sdk_logout() {
            Log.v("XiaoyaH5", "xydm_sdk_logout()");
            // The bound method reference captures callback now and calls onH5Logout later on the
            // WebView's thread.
            runOnUi(callback::onH5Logout);
        }

        /**
         * 通知页面准备结束
         */
        @JavascriptInterface
        public void xydm_sdk_page_finish() {
            Log.v("XiaoyaH5", "xydm_sdk_page_finish()");
            runOnUi(callback::callSDKFinishPage);
        }

        @JavascriptInterface
        public void xydm_sdk_page_finish_immediately() {
            Log.v("XiaoyaH5", "xydm_sdk_page_finish_immediately()");
            // Separate entry point from xydm_sdk_page_finish, mapped to
            // callSDKFinishPageImmediately.
            runOnUi(callback::callSDKFinishPageImmediately);
        }

    }

}
