/*
 * Declares the actions an H5 page can ask the native app to take: log in, buy, close the page,
 * jump to native screens and play tracks, plus syncing a login or logout made inside the page. The
 * implementation in this package reads the activity, fragment and subscription container that init
 * stores, so init comes first. Results return through the one-method LoginCallback and
 * BuyCallback.
 */
package com.ximalaya.ting.kid.util.webview;

import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

public interface XiaoyaH5Callback {

    void init(BaseActivity activity, BaseFragment fragmentHost, SubscriptionEnable subscriptions);

    /**
     * H5回调，可以在这样方法中进行登录
     */
    void callSDKLogin(boolean purchase, LoginCallback callback);

    void callSDKBuy(PayOrderParams params, BuyCallback callback);

    /**
     * H5回调，可以在这样方法中处理
     */
    void callSDKFinishPage();

    void callSDKFinishPageImmediately();

    /**
     * H5回调，可以在这样方法中处理
     */
    void callSDKJump(int srcId, String dstId, String extras);

    void playTracks(String album, String track);

    void onH5Login(long uid, String token);

    void onH5Logout();

    /**
     * Field bag for one purchase request; the handler picks the pay type from payType and
     * continuous and copies the rest into the pay dialog info.
     */
    class PayOrderParams {
        public String trackId;
        public String productId;
        public String source;

        public int payType;
        public float discountPrice;

        public float originalPrice;
        public float price;
        public String[] tags;
        public String albumId;
        public String productName;
        public int quantity;
        public boolean continuous;
        public String returnUrl;
    }

    interface LoginCallback {
        void onLoginSuccess();
    }

    interface BuyCallback {
        void onBuySuccess();
    }
}
