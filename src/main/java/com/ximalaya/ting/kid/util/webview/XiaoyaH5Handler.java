/*
 * Implements the H5 callbacks by routing each page request into app services and navigation. init
 * must run before the other calls, because login, buy, jump and finish read the stored activity,
 * fragment and subscription container. Login and purchase are asynchronous: the handler opens a
 * login or pay screen, registers an account or payment listener, and calls the page's callback
 * when that listener fires. Each registration adds a Subscription, so disposing the container
 * unregisters it. onH5Login and onH5Logout work the other way, pushing a session made in the page
 * into the account service or logging the app out.
 */
package com.ximalaya.ting.kid.util.webview;

import android.util.Log;

import com.jaltalor.platform.utils.UriAdapter;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;

import java.util.List;
import java.util.Locale;

public class XiaoyaH5Handler implements XiaoyaH5Callback {

    /**
     * Set by init and null until then.
     */
    private BaseActivity activity;
    private BaseFragment fragmentHost;
    private SubscriptionEnable subscriptions;
    /**
     * Optional; when null, callSDKBuy traces the dialog as "H5" with user id 0.
     */
    private SourceInfo userProvider;

    /**
     * Holds the listener for the current VIP purchase, so a new VIP purchase can unregister the
     * previous one first.
     */
    private AccountChangeListener payAccountListener;

    /**
     * Never reset, so loginListener is added to the account service at most once per handler.
     */
    private boolean loginListenerRegistered = false;
    /**
     * The latest callback from callSDKLogin; each call replaces it, so only the most recent page
     * request is notified.
     */
    private LoginCallback loginCallback;
    /**
     * Either account event counts as a completed login and is forwarded to whatever loginCallback
     * holds at that moment.
     */
    private final AccountChangeListener loginListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            Log.d("XiaoyaH5", "registerLoginListener() onAccountChanged " + loginCallback);
            if (loginCallback != null) {
                loginCallback.onLoginSuccess();
            }
        }

        @Override
        public void onAccountStateChanged() {
            Log.v("XiaoyaH5", "registerLoginListener() onAccountStateChanged " + loginCallback);
            if (loginCallback != null) {
                loginCallback.onLoginSuccess();
            }
        }
    };

    public XiaoyaH5Handler(SourceInfo userProvider) {
        this.userProvider = userProvider;
    }

    @Override
    public void init(BaseActivity activity, BaseFragment fragment, SubscriptionEnable subscriptions) {
        this.activity = activity;
        this.fragmentHost = fragment;
        this.subscriptions = subscriptions;
    }

    /**
     * Chooses the success signal by pay type. VIP types wait for an account change. Any other type
     * sets the static success hook on AlbumPaymentQrCodePopupWindow. Both branches add a
     * Subscription that undoes the registration when the container is disposed.
     */
    private void registerBuyListener(QRCodeView.PayType type, BuyCallback callback) {
        if (type == QRCodeView.PayType.PayVip || type == QRCodeView.PayType.PayContinuousVip) {
            // Drops the previous VIP listener so that an older purchase flow does not fire
            // alongside the new callback.
            if (payAccountListener != null) {
                TingApplication.getInstance().getServiceManager().getAccountService().unregisterAccountListener(payAccountListener);
            }
            payAccountListener = new AccountChangeListener() {
                @Override
                public void onAccountChanged() {
                    callback.onBuySuccess();
                }

                @Override
                public void onAccountStateChanged() {
                    callback.onBuySuccess();
                }
            };
            TingApplication.getInstance().getServiceManager().getAccountService().registerAccountListener(payAccountListener);
            // unsubscribe reads the field when it runs, so it removes the VIP listener that is
            // current at disposal time.
            subscriptions.addSubscription(new Subscription() {
                @Override
                public void unsubscribe() {
                    Log.d("XiaoyaH5", "addBuySuccessListener() unsubscribe");
                    TingApplication.getInstance().getServiceManager().getAccountService().unregisterAccountListener(payAccountListener);
                }

                @Override
                public boolean isUnsubscribed() {
                    return false;
                }
            });
        } else {
            // This field is static, so a single payment listener exists across all handlers, and a
            // later call overwrites an earlier one.
            AlbumPaymentQrCodePopupWindow.paymentSuccessListener = new AlbumPaymentQrCodePopupWindow.OnPaymentSuccessListener() {
                @Override
                public void onPaymentSuccess() {
                    callback.onBuySuccess();
                }
            };
            subscriptions.addSubscription(new Subscription() {
                @Override
                public void unsubscribe() {
                    Log.d("XiaoyaH5", "sPaymentListener() unsubscribe");
                    // Clearing the static hook on dispose keeps the popup from calling back into a
                    // finished page.
                    AlbumPaymentQrCodePopupWindow.paymentSuccessListener = null;
                }

                @Override
                public boolean isUnsubscribed() {
                    return false;
                }
            });
        }
    }

    /**
     * Registration and callback are separate: this registers the shared listener once, while
     * callSDKLogin swaps loginCallback on every request.
     */
    private void registerLoginListener2() {
        if (loginListenerRegistered) {
            return;
        }
        loginListenerRegistered = true;
        Log.i("XiaoyaH5", "registerLoginListener()");
        TingApplication.getInstance().getServiceManager().getAccountService().registerAccountListener(loginListener);
        subscriptions.addSubscription(new Subscription() {
            @Override
            public void unsubscribe() {
                Log.d("XiaoyaH5", "registerLoginListener() unsubscribe");
                TingApplication.getInstance().getServiceManager().getAccountService().unregisterAccountListener(loginListener);
            }

            @Override
            public boolean isUnsubscribed() {
                return false;
            }
        });
    }

    /**
     * Stores a session built from the page's uid and token, then checks it by loading the child
     * list. A non-empty list announces the login. An error or an empty list clears the account
     * again. For example, uid 42 whose children fail to load ends with updateAccount(null).
     */
    @Override
    public void onH5Login(long uid, String token) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        accountService.updateAccount(buildBasicInfo(uid, token));
        accountService.loadChildren(new TingService.CallbackAdapter<List<Child>>() {
            @Override
            protected void handleSuccess(List<Child> data) {
                if (CollectionUtils.isEmpty(data)) {
                    // Sends an empty list down the error path, so it clears the account just like
                    // a failed request.
                    handleError(new IllegalStateException("child list is empty!"));
                } else {
                    accountService.notifyLoginChanged(true);
                }
            }

            @Override
            protected void handleError(Throwable e) {
                Log.w("XiaoyaH5", "onH5Login() invalid token... " + uid, e);
                accountService.updateAccount(null);
            }
        });
    }

    /**
     * Resets tip records and QR-code login state before the passport logout. The logout callback
     * ignores every outcome, so the page gets no result.
     */
    @Override
    public void onH5Logout() {
        TipsWindowManager.getInstance().resetRecords();
        QrCodeLoginViewModel.logoutQrCodeLogin(true);
        TingApplication.getInstance().getPassportService().logout(new TingService.Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * If already logged in, answers at once without opening any UI. Otherwise a purchase click
     * opens the login dialog over the activity, other requests open the full login screen, and the
     * callback waits for loginListener.
     */
    @Override
    public void callSDKLogin(boolean isClickPurchase, LoginCallback callback) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        boolean hasLogin = accountService.hasLogin();
        if (hasLogin) {
            Log.w("XiaoyaH5", "callSDKLogin is login...");
            if (callback != null) {
                callback.onLoginSuccess();
            }
            return;
        }
        if (!isClickPurchase) {
            Navigator.openLogin();
        } else {
            Navigator.openLoginDialog(activity);
        }
        // The listener reads this field when the account changes, so it must be set before any
        // account event arrives.
        loginCallback = callback;
        registerLoginListener2();
    }

    /**
     * Builds a minimal account from uid and token alone, with empty profile fields. The cookie is
     * formatted from both values: uid 42 with token abc gives 1&_token=42&abc;. The access token
     * gets an expiry of 0 and the current time as its login time.
     */
    private Account.BasicInfo buildBasicInfo(long uid, String token) {
        Account.BasicInfo basicInfo = new Account.BasicInfo();
        basicInfo.uid = uid;
        basicInfo.avatarUrl = "";
        basicInfo.nickname = "";
        basicInfo.gender = "";
        basicInfo.token = token;
        basicInfo.cookie = String.format(Locale.CHINA, "1&_token=%d&%s;", uid, token);
        basicInfo.thirdpartyIdentity = "login_weixin_qr";
        Account.AccessToken accessToken = new Account.AccessToken();
        accessToken.setRefreshToken("______" + token);
        accessToken.setAccessToken("");
        accessToken.setExpiresIn(0L);
        accessToken.addExpiresIn(accessToken.getExpiresIn());
        accessToken.setLoginTime(System.currentTimeMillis());
        basicInfo.accessToken = accessToken;
        return basicInfo;
    }

    /**
     * Matches the page's numeric payType against each PayType code. A VIP code with continuous set
     * is checked first, because the loop would otherwise return PayVip for it. Unknown codes
     * return null.
     */
    private QRCodeView.PayType toPayType(PayOrderParams params) {
        if (params.payType == QRCodeView.PayType.PayVip.code && params.continuous) {
            return QRCodeView.PayType.PayContinuousVip;
        }
        for (QRCodeView.PayType type : QRCodeView.PayType.values()) {
            if (type.code == params.payType) {
                return type;
            }
        }
        return null;
    }

    @Override
    public void callSDKBuy(PayOrderParams params, BuyCallback callback) {
        // An unsupported type stops here with a toast, before any listener is registered or dialog
        // opened.
        QRCodeView.PayType payType = toPayType(params);
        if (payType == null) {
            fragmentHost.showToast2("当前版本暂不支持此操作");
            return;
        }
        // Registered before the dialog opens, so the success signal is already in place while the
        // dialog runs.
        registerBuyListener(payType, callback);
        PayDialogActivity.PayInfo payInfo = new PayDialogActivity.PayInfo();
        payInfo.title = params.productId;
        String source = params.source;
        payInfo.payPrice = params.originalPrice;
        payInfo.vipPrice = params.price;
        payInfo.originalPrice = params.discountPrice;
        payInfo.traceValue = userProvider != null ? userProvider.getSource() : "H5";
        payInfo.userId = userProvider != null ? userProvider.getId() : 0L;
        payInfo.subtitle = params.albumId;
        payInfo.tag = params.trackId;
        payInfo.extrasJson = params.returnUrl;
        payInfo.alipayHidden = params.continuous;
        Navigator.openPayDialog(activity, payType, params.productName, params.quantity, payInfo, params.tags);
    }

    /**
     * A host fragment that implements OnFinishPageListener can take over the close by returning
     * true. Otherwise, or if it returns false, the fragment pops itself at once.
     */
    @Override
    public void callSDKFinishPage() {
        if (fragmentHost instanceof OnFinishPageListener && ((OnFinishPageListener) fragmentHost).onFinishPage()) {
            Log.i("XiaoyaH5", "callSDKFinishPage() onFinishPage");
        } else {
            fragmentHost.popBackNow();
        }
    }

    /**
     * Same flow as callSDKFinishPage, but it asks onFinishPageImmediately so the host can handle a
     * direct close differently.
     */
    @Override
    public void callSDKFinishPageImmediately() {
        if (fragmentHost instanceof OnFinishPageListener && ((OnFinishPageListener) fragmentHost).onFinishPageImmediately()) {
            Log.i("XiaoyaH5", "callSDKFinishPageImmediately() onFinishPage");
        } else {
            fragmentHost.popBackNow();
        }
    }

    /**
     * Dispatches on srcId. Depending on the case, dstId is used as a URL, an album id or a subject
     * id. Ids not listed fall to the default and do nothing.
     */
    @Override
    public void callSDKJump(int srcId, String dstId, String extras) {
        switch (srcId) {
            case 9:{
                // WebView
                Navigator.openWebUrl(activity, dstId);
                break;
            }
            case 2817:
            case 7:
            case 8:{
                // The target is turned into a scheme URL and opened with source info marked "h5".
                String url = UriAdapter.toSchemeUrl(dstId);
                SourceInfo si = new SourceInfo();
                si.setSource("h5");
                SchemaController.jumpWithHint(activity, url, si);
                break;
            }
            case 2:
            case 23:
            case 257:
                Navigator.openAlbumDefault(fragmentHost, DensityUtils.parseLong(dstId));
                break;
            case 4:{
                Navigator.openSubjectList(activity, dstId, extras, null);
                break;
            }
            case 14:{
                if (activity != null) {
                    Navigator.openSubjectDetail(activity, dstId, extras, null);
                }
                break;
            }
            case 3586:
            case 3587:{
                Navigator.openSubjectList(activity, dstId, extras, null);
                break;
            }
            case 8961:
            case 8962:{
                Navigator.openAlbumDefault(fragmentHost, DensityUtils.parseLong(dstId));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Appends the ids to the play-page scheme URL as given: album 1 and track 2 give
     * ...?albumId=1&trackId=2.
     */
    @Override
    public void playTracks(String album, String track) {
        SchemaController.jump(activity, "itingkid://wireless/show_play_page?albumId=" + album
                + "&trackId=" + track);
    }
}
