/*
 * Drives QR-code login and scanning and publishes results through LiveData wrapped in Resource.
 * startLoginInternal stores a fresh nonce in shared preferences, then chains an auth stage, URL
 * and fetch mappers that share one ValueHolder, and a result mapper into a main-thread subscriber.
 * checkScanResult maps a scanned URL through a Single, and fetchAccountInfo turns a token into
 * account data. saveAccount writes the account and reloads its children. Subscriptions and
 * disposables are registered with the base class through addSubscription and addDisposable.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.annotation.NonNull;
import android.util.Base64;

import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.utils.AppContextHolder;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.rxcore.Observable;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.mq.MQService;

import io.reactivex.Single;

import java.net.URLEncoder;

import org.json.JSONObject;

import sdk.core.net.api.auth.TokenApi;
import sdk.core.util.text.RandomUtils;

public class QRCodeViewModel extends BaseViewModel {

    /**
     * resetQrCode posts an empty Resource here, and clearMessage posts one carrying an empty
     * message.
     */
    MutableLiveData<Resource<LoginQrCodeData.QrCode>> qrCodeLiveData = new MutableLiveData<>();
    MutableLiveData<Resource<Boolean>> loginResultLiveData = new MutableLiveData<>();

    MutableLiveData<Resource<String>> tokenLiveData = new MutableLiveData<>();

    String nonce;

    /**
     * With a current account, it first requests a token and then flat-maps that account through
     * AccountAuthMapper. With no account, it starts from AnonymousAuthSource instead.
     */
    private Observable<String> buildAuthObservable() {
        Account cachedAccount = TingApplication.getInstance().getServiceProvider().getAccountService().getCurrentAccount();
        if (cachedAccount != null) {
            return TokenApi.getInstance().callToken(true)
                    .flatMap(new AccountAuthMapper(this, cachedAccount));
        } else {
            return Observable.create(new AnonymousAuthSource(this));
        }
    }

    public QRCodeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Builds {"deviceName": name} and URL-encodes it, turning the '+' from spaces into %20. For
     * example, "My Phone" becomes %7B%22deviceName%22%3A%22My%20Phone%22%7D. Any exception yields
     * "".
     */
    final String getDeviceNameParam() {
        JSONObject deviceName = new JSONObject();
        try {
            deviceName.put("deviceName", com.ximalaya.ting.kid.fragment.account.scanqrcode.DeviceUtils.getDeviceName());
            return URLEncoder.encode(deviceName.toString(), "utf-8").replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void resetQrCode() {
        qrCodeLiveData.postValue(Resource.empty());
    }

    public void subscribeMessages() {
        MQService.subscribe(getApplication());
    }

    public void unsubscribeMessages() {
        MQService.unsubscribe(getApplication());
    }

    public MutableLiveData<Resource<String>> getTokenLiveData() {
        return tokenLiveData;
    }

    public LiveData<Resource<LoginQrCodeData.QrCode>> getQrCodeLiveData() {
        return qrCodeLiveData;
    }

    public void clearMessage() {
        qrCodeLiveData.postValue(Resource.withMessage(""));
    }

    /**
     * Accepts a data-URI PNG, taking the text after the first comma, or raw base64. It returns
     * null if decoding throws, including on a null argument, or if BitmapFactory cannot read the
     * bytes.
     */
    public static Bitmap decodeQrBitmap(String qrCode) {
        Bitmap bitmap = null;
        try {
            String data = qrCode.startsWith("data:image/png;base64") ?
                    qrCode.split(",")[1] : qrCode;
            byte[] b = Base64.decode(data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public LiveData<Resource<Boolean>> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    /**
     * Single.just has no scheduler here, so ScanResultMapper runs on the calling thread, and the
     * disposable is tracked for clearing.
     */
    public void checkScanResult(String qrCodeUrl) {
        addDisposable(Single.just(qrCodeUrl)
                .map(new ScanResultMapper(this))
                .subscribe(new ScanSuccessConsumer(this),
                        new ScanErrorConsumer(this))
        );
    }

    /**
     * Reads the login state at call time and passes it on, so the flag reflects the moment the
     * login starts.
     */
    public void startLogin(QRCodeView.LinkType linkType, String action, int distributeItemType) {
        startLoginInternal(linkType, action, distributeItemType, TingApplication.getInstance().getServiceProvider().getAccountService().hasLogin());
    }

    public void startLoginInternal(QRCodeView.LinkType linkType, String action,
                                   int distributeItemType, boolean isLogin) {
        // A new 10-character nonce is saved under "nonce" in the "MQServiceContext" preferences
        // with an asynchronous apply, and the same value is passed to the fetch mapper.
        final String newNonce = RandomUtils.randomString(10);
        AppContextHolder.getContext().getSharedPreferences("MQServiceContext", Context.MODE_PRIVATE)
                .edit().putString("nonce", newNonce)
                .apply();

        // The same holder instance goes to both the URL mapper and the fetch mapper.
        ValueHolder holder = new ValueHolder<>();

        addSubscription(
                buildAuthObservable()
                        .flatMap(new QrCodeUrlMapper(this, holder, linkType, action))
                        .flatMap(new QrCodeFetchMapper(this, holder, linkType, action, distributeItemType, isLogin, newNonce))
                        .flatMap(new QrCodeResultMapper(this))
                        .subscribeOnMainUI(new QrCodeSubscriber(this))
        );
    }

    /**
     * The account is updated before its children are loaded, and the result goes to
     * LoadChildrenCallback.
     */
    private void saveAccount(Account.BasicInfo mBasicInfo) {
        AccountService service = TingApplication.getInstance().getServiceProvider().getAccountService();

        service.updateAccount(mBasicInfo);
        service.loadChildren(new LoadChildrenCallback(this));
    }

    /**
     * URL-encodes the uid, both tokens, nickname and avatar as JSON. Unlike getDeviceNameParam,
     * spaces stay as '+'. Any exception, such as a null accessToken, is logged and returns "".
     */
    private String buildUserInfoJson(Account.BasicInfo basicInfo) {
        String json;
        try {
            JSONObject info = new JSONObject();
            info.put("uid", basicInfo.uid);
            Account.AccessToken accessToken = basicInfo.accessToken;
            info.put("access_token", accessToken.getAccessToken());
            info.put("refresh_token", accessToken.getRefreshToken());
            info.put("nickname", basicInfo.nickname);
            info.put("avatar", basicInfo.avatarUrl);

            String encodeInfo = URLEncoder.encode(info.toString(), "utf-8");

            json = encodeInfo;
        } catch (Exception e) {
            Logger.error("QRTag", "generateUserInfo()", e);
            json = "";
        }

        return json;
    }

    /**
     * action must be non-null, because equals is called on it outside the try. "login" and
     * "report_user_info" give an empty parameter; other actions encode the target info, and
     * xxm_album_id is added only when albumId is non-null.
     */
    final String buildRequestParams(String action, int distributeItemType, String targetId, String albumId, int albumType) {
        String param;
        if (action.equals("login") || action.equals("report_user_info")) {
            param = "";
        } else {
            JSONObject targetInfo = new JSONObject();
            try {
                targetInfo.put("distribute_item_type", distributeItemType);
                targetInfo.put("pay_content", targetId);
                targetInfo.put("album_type", albumType);
                if (albumId != null) {
                    targetInfo.put("xxm_album_id", albumId);
                }
                String encodeInfo = URLEncoder.encode(targetInfo.toString(), "utf-8");
                param = encodeInfo;
            } catch (Exception e) {
                e.printStackTrace();
                param = "";
            }
        }
        return param;
    }

    /**
     * The one-element array lets AccountInfoMapper and AccountInfoSubscriber share the converted
     * account info across stages.
     */
    public void fetchAccountInfo(String token) {
        Account.BasicInfo[] basicInfo = new Account.BasicInfo[1];
        addSubscription(
                Observable.create(new AccountInfoSource(this, token))
                        .flatMap(new AccountInfoMapper(this, basicInfo))
                        .subscribeOnMainUI(new AccountInfoSubscriber(this, basicInfo))
        );
    }

    /**
     * Mutable box passed between pipeline stages.
     */
    public static class ValueHolder<T> {
        private T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Maps the response fields onto Account.BasicInfo and builds its AccessToken. The login time
     * is set to the current clock, and userName, loginTime, timestamp and expireTime are not
     * copied.
     */
    public class BasicInfoData implements Convertible<Account.BasicInfo> {
        public long uid;
        public String nickname;
        public String avatarUrl;
        public String gender;
        public String userName;
        public long loginTime;
        public String accessToken;
        public long timestamp;
        public long expiresIn;
        public String refreshToken;
        public long expireTime;
        public String token;

        @Override
        public Account.BasicInfo convert() {
            Account.BasicInfo info = new Account.BasicInfo();
            info.uid = uid;
            info.avatarUrl = avatarUrl;
            info.nickname = nickname;
            info.gender = gender;
            info.token = token;
            Account.AccessToken accessTokenInfo = new Account.AccessToken();
            accessTokenInfo.setAccessToken(accessToken);
            accessTokenInfo.setRefreshToken(refreshToken);
            accessTokenInfo.setExpiresIn(expiresIn);
            accessTokenInfo.addExpiresIn(accessTokenInfo.getExpiresIn());
            accessTokenInfo.setLoginTime(System.currentTimeMillis());
            info.accessToken = accessTokenInfo;
            return info;
        }
    }
}
