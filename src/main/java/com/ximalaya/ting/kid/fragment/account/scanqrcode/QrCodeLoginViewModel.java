/*
 * Drives the QR code flow for login and payment. startPayQrCode or startQrCodeFlow builds the
 * create request from the current account, the resolved content and device details, shows the
 * decoded code through qrCodeLiveData, then polls its status. Scan statuses, union login checks
 * and user_login commands forwarded by MQService over EventBus all feed handleLoginMessage, which
 * parses the login JSON, stores the account, uploads it and reports success on payResultLiveData.
 * Pay results go to payMessageLiveData. The nonce, payType, pepContentId and retrying fields carry
 * state between these steps. The public static methods logoutQrCodeLogin and checkLoginStatus work
 * without an instance.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.http.bean.auth.QRCodeStatusResult;
import com.jaltalor.platform.http.bean.auth.UnionLoginInfoResult;
import com.jaltalor.platform.http.bean.auth.XxmAlbum;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderItem;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel.BloomVipViewModel;
import com.ximalaya.ting.kid.mq.MQService;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;

import app.auth.TokenService.TokenServiceHolder;
import app.service.ServiceFactory;
import app.core.net.HttpStatusException;
import sdk.core.util.text.RandomUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeLoginViewModel extends BaseViewModel {
    /**
     * Content id from the PEP order item, set in startPayQrCode before the flow starts; for
     * PayPEPBook, resolvePayContent uses it in place of the passed id.
     */
    private String pepContentId;

    /** Mutable holder shared between the steps of the QR code request chain. */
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
     * Receives the PEP order price once startPayQrCode has loaded the order item.
     */
    public MutableLiveData<Float> priceLiveData = new MutableLiveData<>();

    /**
     * Login fields parsed from a login JSON in handleLoginMessage; convert turns them into the
     * account's BasicInfo with an access token.
     */
    public static class LoginUserInfo implements Convertible<Account.BasicInfo> {
        public long userId;
        public String nickname;
        public String avatarUrl;
        public String cookie;
        public String gender;
        public String accessToken;
        public long expiresIn;
        public String refreshToken;
        public String token;

        @Override
        public Account.BasicInfo convert() {
            Account.BasicInfo basicInfo = new Account.BasicInfo();
            basicInfo.uid = userId;
            basicInfo.avatarUrl = avatarUrl;
            basicInfo.nickname = nickname;
            basicInfo.gender = gender;
            basicInfo.token = token;
            basicInfo.cookie = cookie;
            basicInfo.thirdpartyIdentity = "login_weixin_qr";
            Account.AccessToken accessToken = new Account.AccessToken();
            accessToken.setAccessToken(this.accessToken);
            // With no refresh token, the token taken from the cookie must be present, or the
            // conversion throws and the login chain fails. Otherwise that token, with a fixed
            // prefix, is stored as the refresh token.
            if (!TextUtils.isEmpty(refreshToken)) {
                accessToken.setRefreshToken(refreshToken);
            } else {
                JaltalorLog.warn("QRCodeViewModel","UserInfo convert token "+TextUtils.isEmpty(token));
                if (TextUtils.isEmpty(token)){
                    throw new RuntimeException("token is null, login failure...");
                }
                accessToken.setRefreshToken("______" +token);
            }
            accessToken.setExpiresIn(expiresIn);
            accessToken.addExpiresIn(accessToken.getExpiresIn());
            // The login time is the conversion time in milliseconds; formatLoginTime reads it back
            // for device info.
            accessToken.setLoginTime(System.currentTimeMillis());
            basicInfo.accessToken = accessToken;
            return basicInfo;
        }
    }

    public QrCodeLoginViewModel(Application application) {
        super(application);
    }

    /**
     * Set when a 504 triggers the single retry in startQrCodeFlow; cleared on the next result, so
     * a later attempt may retry again.
     */
    private boolean retrying = false;

    /**
     * Stores the user info string for requestQrCode, then yields the pay content: the album source
     * id for PayAlbum, otherwise whatever resolvePayContent returns. Either path yields "rx_null"
     * when there is no content.
     */
    private Observable prepareQrContent(ValueHolder<String> valueHolder, QRCodeView.PayType type, String contectId, String token) {
        valueHolder.setValue(token);
        return type == QRCodeView.PayType.PayAlbum ? queryXxmAlbumId(contectId) : Observable.create(sub -> resolvePayContent(contectId, type, sub));
    }

    /**
     * Runs after the union login check for a logged-out device. A restored login is posted as
     * successWithData(true), and the pay content passes on unchanged.
     */
    private Observable createQrCodeAfterLoginCheck(String payInfo, Boolean isLoginSuccess) {
        JaltalorLog.debug("QRCodeViewModel", "createQrCode refreshLoginStatus call: isLoginSuccess", isLoginSuccess);
        if (isLoginSuccess) {
            payResultLiveData.postValue(Resource.successWithData(true));
        }

        return Observable.create(sub -> payInfo);
    }

    /**
     * Only a logged-out device checks the server for a union login first; either way, the pay
     * content string is passed on.
     */
    private Observable createQrCodeForLogin(boolean hasLogin, String payInfo) {
        if (hasLogin) {
            return Observable.create(sub -> payInfo);
        } else {
            return getUnionLoginStatus().flatMap(isLoginSuccess -> createQrCodeAfterLoginCheck(payInfo, isLoginSuccess));
        }
    }

    /**
     * Sends the create request. An "rx_null" from prepareQrContent becomes empty pay content here.
     * payType is stored so that handlePayStatus can tell VIP payments apart later. The holder's
     * value is the user info JSON from getCurrentUserToken, or "" without an account.
     */
    private Observable requestQrCode(QRCodeView.PayType type, ValueHolder<String> token, String contentId, int subType, PayDialogActivity.PayInfo payInfo, String[] payMsg, boolean hasLogin, String payInfoStr) {
        if ("rx_null".equals(payInfoStr)) {
            payInfoStr = "";
        }

        payType = type;

        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        boolean isVip = account != null && account.isVip();
        // Note the argument order into buildPayInfo: the resolved pay content fills its contentId,
        // and the caller's contentId fills its pid, so the album id fields carry the id the caller
        // passed.
        return ServiceFactory.getQrLoginApi().createQRCode(type.type, token.getValue(), buildPayInfo(type, type.type, type.code, payInfoStr, contentId, subType, payInfo, payMsg), buildDeviceInfo(payInfo), hasLogin, isVip, DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId(), "child_pad_dcs", nonce);
    }

    private QRCodeView.PayType payType;

    /** The nonce of the current code: sent with it, and what MQService checks a user_login against. */
    private String nonce;

    /**
     * pair.first is pay_status from checkPayMessage, and only 1 counts as paid. VIP kinds post
     * successWithData("") and others post plain success(). Any other status, including the 0 from
     * a parse failure, posts an error. Always yields true.
     */
    private Observable handlePayStatus(Pair pair) {
        int status = (int) pair.first;
        if (status == 1) {
            if (payType == QRCodeView.PayType.PayVip || payType == QRCodeView.PayType.PayContinuousVip) {
                payMessageLiveData.postValue(Resource.successWithData(""));
            } else {
                payMessageLiveData.postValue(Resource.success());
            }
        } else {
            payMessageLiveData.postValue(Resource.error(""));
        }

        return Observable.create(sub -> true);
    }

    /**
     * With an account, waits for callToken(true) and then yields the account's user info JSON,
     * ignoring the token itself. Without an account, yields "" at once.
     */
    private static Observable<String> getCurrentUserToken() {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        return account != null ? TokenServiceHolder.getInstance().callToken(true).flatMap((String token) ->
                Observable.create(sub -> QrCodeLoginViewModel.buildUserInfoJson(account.getBasicInfo()))) : Observable.create(sub -> "");
    }

    /**
     * Holds the code for the view: data on success, loading on reset, and an error on failure, an
     * invalid code or a clear.
     */
    private MutableLiveData<Resource<LoginQrCodeData.QrCode>> qrCodeLiveData = new MutableLiveData<>();

    /**
     * Used after a scanned login has been applied; any pay message is checked next. The yielded
     * isCmdDataMissing decides whether pollQrCodeStatus keeps going.
     */
    private Observable handleLoginStatusResult(QRCodeStatusResult statusResult, Boolean isLoginSuccess) {
        if (isLoginSuccess) {
            payResultLiveData.postValue(Resource.success());
        }

        if (statusResult.needsPay()) {
            return checkPayMessage(statusResult.getPayUrl()).flatMap(sub -> Observable.create(isSub -> statusResult.isCmdDataMissing()));
        } else {
            return Observable.create(isSub -> statusResult.isCmdDataMissing());
        }
    }

    /**
     * Applies a login JSON in chained steps. It parses the JSON into LoginUserInfo, then converts
     * and stores it through LoginUserInfoFunc, then uploads it as union login info for this
     * device. When the upload succeeds, it runs activateBloomVip for the uid and saves the
     * account. The arrays carry the converted info and the upload result to later steps. Yields
     * whether the upload succeeded.
     */
    private static Observable<Boolean> handleLoginMessage(String json) {
        JaltalorLog.debug("QRCodeViewModel", "dealLoginMsg: ");
        final Account.BasicInfo[] basicInfo = new Account.BasicInfo[1];
        final BaseResult[] baseUploadUserResults = new BaseResult[1];
        return Observable.create(new Func1<Void, LoginUserInfo>() {
            @Override
            public LoginUserInfo call(Void aVoid) {
                LoginUserInfo data = new LoginUserInfo();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // cookie, uid, access_token, logo_pic and nick_name are required: a missing
                    // one throws and fails the chain. Only refresh_token may be absent.
                    data.cookie = jsonObject.getString("cookie");
                    long currentTime = (System.currentTimeMillis() / 1000);
                    try {
                        data.refreshToken = jsonObject.getString("refresh_token");
                        currentTime = (System.currentTimeMillis() / 1000);
                    } catch (JSONException exception) {
                        JaltalorLog.warn("QRCodeViewModel", "dealLoginMsg() refresh_token " + exception);
                    }
                    data.userId = jsonObject.getLong("uid");
                    currentTime = (System.currentTimeMillis() / 1000);
                    data.accessToken = jsonObject.getString("access_token");
                    data.token = tokenFromCookie(data.cookie);
                    data.avatarUrl = jsonObject.getString("logo_pic");
                    data.nickname = jsonObject.getString("nick_name");
                    data.expiresIn = 0;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                return data;
            }

            // The token is the part of the cookie after its last '&'.
            private String tokenFromCookie(String cookie) {
                if (TextUtils.isEmpty(cookie)) {
                    return "";
                }
                // Example: "x=1&y=2&z" gives "z"; a cookie with no '&' gives "".
                int andPosition = cookie.lastIndexOf("&");
                if (andPosition < 0) {
                    return "";
                }
                return cookie.substring(andPosition + 1);
            }
        }).flatMap(userInfoConverter()).flatMap(info -> {
            JaltalorLog.debug("QRCodeViewModel", "dealLoginMsg: basicInfo = " + info);
            // An info without a cookie or access token is not uploaded; the chain goes on with a
            // new BaseResult instead.
            if (TextUtils.isEmpty(info.cookie) || info.accessToken == null) {
                return Observable.create(subscriber -> new BaseResult());
            }
            basicInfo[0] = info;
            String deviceId = DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId();
            return ServiceFactory.getQrLoginApi().uploadUnionLoginInfo(true, deviceId, buildUserInfoJson(basicInfo[0]), buildDeviceInfo(null));
        }).flatMap(result -> {
            baseUploadUserResults[0] = result;
            JaltalorLog.debug("QRCodeViewModel", "dealLoginMsg: baseUploadUserResults = " + result.hasSuccess());
            if (result.hasSuccess()) {
                // The uid is read again from the original JSON; parseUid yields 0 if it cannot be
                // read.
                return activateBloomVip(String.valueOf(parseUid(json)));
            } else {
                return Observable.create(subscriber -> new BaseResult());
            }
        }).flatMap(result -> {
            // Decided by the stored upload result, not by the VIP activation result passed in.
            boolean isUploadUserSuccess = baseUploadUserResults[0].hasSuccess();
            JaltalorLog.debug("QRCodeViewModel", "dealLoginMsg: isUploadUserSuccess = " + isUploadUserSuccess);
            if (isUploadUserSuccess) {
                saveLoginAccount(basicInfo[0]);
            }
            return Observable.create(subscriber -> isUploadUserSuccess);
        });
    }

    private static Observable<BaseResult> activateBloomVip(String uid) {
        return Observable.create(sub -> uid)
                .flatMap(new VipActivityManager.VipActivateFunc<>(uid))
                .flatMap(BloomVipViewModel.bloomVipActivatedFlatMap(uid));
    }

    /**
     * Yields null for a null or empty string, or when decoding fails.
     */
    public static Bitmap decodeBase64Bitmap(String string) {
        Bitmap bitmap = null;
        if (string == null || string.isEmpty()) {
            return null;
        }

        try {
            String base64 = string;
            if(string.startsWith("data:image/png;base64")) {
                // A data URL keeps only the text after its first comma, so
                // "data:image/png;base64,<data>" becomes "<data>".
                base64 = string.split(",")[1];
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Builds the device JSON sent with create and upload requests. It always holds the device name
     * and formatted login time, and adds device_extra_info when payInfo is given. Yields "" if
     * building throws.
     */
    private static String buildDeviceInfo(PayDialogActivity.PayInfo payInfo) {
        JSONObject deviceInfo = new JSONObject();
        JSONObject extraInfo = new JSONObject();
        try {
            deviceInfo.put("device_name", DeviceNameUtil.getDeviceName());
            deviceInfo.put("login_time", formatLoginTime());

            if (payInfo == null) {
                return deviceInfo.toString();
            }

            extraInfo.put("source", "pad");
            if (!TextUtils.isEmpty(payInfo.traceValue)) {
                extraInfo.put("device_page_location", payInfo.traceValue);
            }

            // A positive payInfo.userId is sent as album_id, together with the fixed supplier
            // code.
            if (payInfo.userId > 0) {
                extraInfo.put("album_supplier_code", "xxm");
                extraInfo.put("album_id", payInfo.userId);
            }

            // Extras are copied last, so a key matching one set above replaces it.
            Map<String, String> embedTrace = payInfo.getExtras();
            for (String key : embedTrace.keySet()) {
                extraInfo.put(key, embedTrace.get(key));
            }
            JaltalorLog.debug("QRCodeViewModel", "generateDeviceInfo: ", extraInfo);
            deviceInfo.put("device_extra_info", extraInfo);

            return deviceInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Yields whether polling should continue. An invalid code posts an error and stops. A status
     * that is zero or unsuccessful keeps polling. A scanned, successful status applies the login
     * message when one is needed and the device is logged out, otherwise it checks any pay
     * message. isCmdDataMissing then decides whether to keep polling.
     */
    private Observable handleQrCodeStatus(QRCodeStatusResult statusResult) {
        JaltalorLog.debug("QRCodeViewModel", "startMonitorQRCodeStatus call: isScanQRCode", statusResult.hasNonZeroStatus(), "hasQRCodeInvalid", statusResult.isQrCodeInvalid(), "isNeedWaitCmdData", statusResult.isCmdDataMissing());
        if (statusResult.isQrCodeInvalid()) {
            qrCodeLiveData.postValue(Resource.error(""));
            return Observable.create(sub -> false);
        }

        if (statusResult.hasNonZeroStatus() && statusResult.hasSuccess()) {
            boolean hasLogin = TingApplication.getInstance().getServiceManager().getAccountService().hasLogin();
            JaltalorLog.debug("QRCodeViewModel", "startMonitorQRCodeStatus call: isContainsLoginMsg", statusResult.needsUserLogin(), hasLogin);
            if (statusResult.needsUserLogin() && !hasLogin) {
                return handleLoginMessage(statusResult.getUserLoginUrl()).flatMap(isLoginSuccess ->
                        handleLoginStatusResult(statusResult, isLoginSuccess));
            } else {
                JaltalorLog.debug("QRCodeViewModel", "startMonitorQRCodeStatus call: isContainsPayMsg", statusResult.needsPay(), statusResult.getPayUrl());
                if (statusResult.needsPay()) {
                    return checkPayMessage(statusResult.getPayUrl()).flatMap(sub -> Observable.create(isSub -> statusResult.isCmdDataMissing()));
                } else {
                    return Observable.create(sub -> statusResult.isCmdDataMissing());
                }
            }
        } else {
            return Observable.create(sub -> true);
        }
    }

    /**
     * Returns "" for the login and report_user_info actions and when building throws; otherwise
     * returns a JSON of the payMsg pairs plus the pay fields.
     */
    private String buildPayInfo(QRCodeView.PayType payType, String action, int type, String contentId, String pid, int albumType, PayDialogActivity.PayInfo payInfo, String[] payMsg) {
        if (action.equals("login")) return "";
        if (action.equals("report_user_info")) return "";

        JSONObject partInfo = new JSONObject();
        try {
            // payMsg holds key/value pairs
            if (payMsg != null && payMsg.length > 0 && payMsg.length % 2 == 0) {
                for (int i = 0; i < payMsg.length; i += 2) {
                    partInfo.put(payMsg[i], payMsg[i + 1]);
                    JaltalorLog.verbose("generatePayInfo", payMsg[i], payMsg[i + 1]);
                }
            }

            partInfo.put("distribute_item_type", type);
            partInfo.put("pay_content", contentId);

            partInfo.put("album_type", albumType);
            if (pid != null) {
                partInfo.put("xxm_album_id", pid);
                partInfo.put("album_id", pid);
            }

            if (payType == QRCodeView.PayType.PayContinuousVip) {
                partInfo.put("is_sku_sign", true);
            }

            // Promotion fields are sent only when the subtitle is non-empty.
            if (payInfo != null && !TextUtils.isEmpty(payInfo.subtitle)) {
                partInfo.put("promotion_id", payInfo.subtitle);
                partInfo.put("promotion_type", payInfo.tag);
            }
            return partInfo.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Account JSON used by create, upload and logout requests. Tokens are included only when an
     * access token object exists. Yields "" if building throws.
     */
    private static String buildUserInfoJson(Account.BasicInfo basicInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", basicInfo.uid);
            Account.AccessToken token = basicInfo.accessToken;
            if (token != null) {
                object.put("access_token", token.getAccessToken());
                object.put("refresh_token", token.getRefreshToken());
            }
            object.put("nickname", basicInfo.nickname);
            object.put("avatar", basicInfo.avatarUrl);
            object.put("cookie", basicInfo.cookie);
            return object.toString();
        } catch (Exception e) {
            JaltalorLog.verboseWithThrowable("QRTag", "generateUserInfo()", e);
        }

        return "";
    }

    /**
     * Fire-and-forget logout; its result is only logged.
     */
    public static void logoutQrCodeLogin(boolean isAllLogout) {
        requestLogout(isAllLogout).subscribeOnMainUI(new CommonObserver<String>() {
            @Override
            public void onNext(String s) {
                JaltalorLog.debug("QRCodeViewModel", "logoutQRCodeLogin onNext() called with: s = [" + s + "]");
            }

            @Override
            public void onError(String e) {
                JaltalorLog.debug("QRCodeViewModel", "logoutQRCodeLogin onError() called with: s = [" + e + "]");
            }
        });
    }

    /**
     * Type 1 logs out all QR logins, type 2 only this one. With no account or empty user info,
     * yields "" without sending a request. The device id fills two parameters.
     */
    static Observable<String> requestLogout(boolean isAllLogout) {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        String userInfo = "";
        if (account != null) {
            userInfo = buildUserInfoJson(account.getBasicInfo());
        }
        JaltalorLog.debug("QRCodeViewModel", "logoutQRCodeLogin() called, hasUserInfo = " + !TextUtils.isEmpty(userInfo));
        if (TextUtils.isEmpty(userInfo)) {
            return Observable.create(sub -> "");
        }
        int type = isAllLogout ? 1 : 2;
        String deviceId = DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId();
        return ServiceFactory.getQrLoginApi().logoutQRCodeLogin(type, deviceId, deviceId, true, userInfo);
    }

    /**
     * Posted with success when a login is applied, whether from a scan status, a union login check
     * or an MQ command.
     */
    private MutableLiveData<Resource<Boolean>> payResultLiveData = new MutableLiveData<>();
    /**
     * Posted by handlePayStatus with the outcome of a pay message.
     */
    private MutableLiveData<Resource<String>> payMessageLiveData = new MutableLiveData<>();

    /**
     * Checks the server for a union login and applies it when one is found; the outcome is only
     * logged.
     */
    public static void checkLoginStatus() {
        getUnionLoginStatus().subscribeOnMainUI(new CommonObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                JaltalorLog.debug("QRCodeViewModel", "onNext: aBoolean", aBoolean);
            }

            @Override
            public void onError(String o) {
                JaltalorLog.debug("QRCodeViewModel", "onError: message", o);
            }
        });
    }

    private static long parseUid(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getLong("uid");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores the account, then reloads its children. The login change is announced only when at
     * least one child loads; an empty list goes to the callback's error handling instead.
     */
    private static void saveLoginAccount(Account.BasicInfo basicInfo) {
        final AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();

        accountService.updateAccount(basicInfo);
        accountService.loadChildren(new TingService.CallbackAdapter<List<Child>>() {
            @Override
            protected void handleSuccess(List<Child> children) {
                if (CollectionUtils.isEmpty(children)) {
                    handleError(new IllegalStateException("child list is empty!"));
                } else {
                    accountService.notifyLoginChanged(true);
                }
            }
        });
    }

    /**
     * Asks the server for a login tied to this device id. A successful result with user info is
     * applied through handleLoginMessage; otherwise yields false.
     */
    private static Observable<Boolean> getUnionLoginStatus() {
        String deviceId = DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId();
        return ServiceFactory.getQrLoginApi().getUnionLoginInfo(deviceId).flatMap((UnionLoginInfoResult result) -> {
            JaltalorLog.debug("QRCodeViewModel", "getUserLoginStatus: hasSuccess", result.hasSuccess(), "hasUserInfo", result.getUserInfo() != null);
            Object object = result.getUserInfo();
            if (result.hasSuccess() && object != null) {
                return handleLoginMessage(GsonHelper.toJson(object));
            } else {
                return Observable.create(sub -> false);
            }
        });
    }

    private static Func1<LoginUserInfo, Observable<Account.BasicInfo>> userInfoConverter() {
        return new LoginUserInfoFunc();
    }

    /**
     * Yields the album's source id as text, or "rx_null" when the query is not successful.
     */
    private Observable<String> queryXxmAlbumId(String albumId) {
        return ServiceFactory.getAuthApi().queryXxmAlbum(albumId).flatMap((XxmAlbum album) ->
                Observable.create(sub -> album.isSuccess() ? String.valueOf(album.getSourceId()) : "rx_null"));
    }

    /**
     * An empty id yields "rx_null". PayPEPBook uses the id stored from its order item instead of
     * the passed one.
     */
    private String resolvePayContent(String contentId, QRCodeView.PayType payType, Void var) {
        if (TextUtils.isEmpty(contentId)) {
            return "rx_null";
        } else {
            return payType == QRCodeView.PayType.PayPEPBook ? pepContentId : contentId;
        }
    }

    /**
     * PEP books load their order item first to get the price and content id, and a failed load
     * posts an error without requesting a code. Other types start the flow at once.
     */
    public void startPayQrCode(QRCodeView.PayType payType, String pid, int albumType, PayDialogActivity.PayInfo payInfo, String[] payMsg) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();

        if(payType == QRCodeView.PayType.PayPEPBook){
            PepOrderUserCase userCase = new PepOrderUserCase(pid);
            userCase.queryOrderItem(new PepOrderUserCase.Callback() {
                @Override
                public void onError(Throwable error) {
                    qrCodeLiveData.postValue(Resource.error(""));
                }

                @Override
                public void onSuccess(PepOrderItem pepOrderItem) {
                    priceLiveData.postValue(pepOrderItem.getPrice().getPrice());
                    pepContentId = String.valueOf(pepOrderItem.getContentId());
                    startQrCodeFlow(payType,pid,albumType,accountService.hasLogin(),payInfo,payMsg);
                }
            });
        } else {
            startQrCodeFlow(payType,pid,albumType,accountService.hasLogin(),payInfo,payMsg);
        }
    }

    public void startQrCodeFlow(QRCodeView.PayType payType, String pid, int payAlbumType, boolean hasLogin, PayDialogActivity.PayInfo payInfo, String[] payMsg) {
        // A fresh nonce for every attempt, stored before the request: MQService passes a
        // user_login command on only with it. The command then reaches onMQCommand.
        nonce = RandomUtils.randomString(10);
        AppContext.getContext().getSharedPreferences("MQServiceContext", Context.MODE_PRIVATE)
                .edit().putString("nonce", nonce).apply();
        // The check avoids registering twice when the flow restarts; onCleared undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MQService.subscribe(getApplication());
        // Filled by prepareQrContent and read by requestQrCode further down the chain.
        final ValueHolder<String> token = new ValueHolder<>();
        // Chain order: account user info, then pay content, then the union login check when logged
        // out, then the create request, then the bitmap decode.
        addSubscription(getCurrentUserToken().flatMap((String t) ->
                prepareQrContent(token, payType, pid, t)).flatMap(payInfoStr ->
                createQrCodeForLogin(hasLogin, (String) payInfoStr)).flatMap(payInfoStr ->
                requestQrCode(payType, token, pid, payAlbumType, payInfo, payMsg, hasLogin, (String) payInfoStr)).flatMap(new QrCodeDecodeFunc(this)).subscribeOnMainUI(new Observer<LoginQrCodeData>() {
            @Override
            public void onNext(LoginQrCodeData loginQrCodeData) {
                retrying = false;
                // A successful response without a decoded bitmap is still an error; only a shown
                // code starts polling its sid.
                if (loginQrCodeData.isSuccess() && loginQrCodeData.getQrCode().getBitmap() != null) {
                    qrCodeLiveData.postValue(Resource.successWithData(loginQrCodeData.getQrCode()));
                    pollQrCodeStatus(loginQrCodeData.getQrCode().getSid());
                } else {
                    qrCodeLiveData.postValue(Resource.error(""));
                }
            }

            @Override
            public void onError(Throwable e) {
                // A gateway timeout is retried once
                if (e instanceof HttpStatusException) {
                    // Example: a first 504 sets retrying and restarts the flow. A second 504 finds
                    // retrying already set, so it posts an error and clears the flag.
                    if (((HttpStatusException) e).getStatusCode() == 504 && !retrying) {
                        retrying = true;
                        startQrCodeFlow(payType, pid, payAlbumType, hasLogin, payInfo, payMsg);
                        return;
                    }
                }
                retrying = false;
                qrCodeLiveData.postValue(Resource.error(""));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * A command MQService forwarded, its nonce already checked. A user_login carries the login JSON
     * that handleLoginMessage applies, as a scanned code's status does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQCommand(String msg) {
        try {
            // Only user_login commands are handled; other commands and text that fails to parse
            // are dropped.
            if (!"user_login".equalsIgnoreCase(new JSONObject(msg).optString("cmd"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        addSubscription(handleLoginMessage(msg).subscribeOnMainUI(new CommonObserver<Boolean>() {
            @Override
            public void onNext(Boolean isLoginSuccess) {
                if (isLoginSuccess) {
                    payResultLiveData.postValue(Resource.success());
                }
            }

            @Override
            public void onError(String message) {
                JaltalorLog.debug("QRCodeViewModel", "onMQCommand onError: ", message);
            }
        }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
        MQService.unsubscribe(getApplication());
    }

    /**
     * Parses pay_status and pay_content from the pay JSON. A parse failure yields status 0, so
     * handlePayStatus posts an error.
     */
    public Observable<Boolean> checkPayMessage(String payMessage) {
        return Observable.create(new Func1<Void, Pair<Integer, String>>() {
            @Override
            public Pair<Integer, String> call(Void aVoid) {
                try {
                    JSONObject json = new JSONObject(payMessage);
                    int status = json.getInt("pay_status");
                    String payContent = json.getString("pay_content");
                    return new Pair<>(status, payContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new Pair<>(0, "");
                }
            }
        }).flatMap(pair -> handlePayStatus(pair));
    }

    public LiveData<Resource<Boolean>> getPayResultLiveData() {
        return payResultLiveData;
    }

    /**
     * Clearing is shown as an error state, the same as a failed code.
     */
    public void clearQrCode() {
        qrCodeLiveData.postValue(Resource.error(""));
    }

    public MutableLiveData<Resource<String>> getPayMessageLiveData() {
        return payMessageLiveData;
    }

    public void resetQrCode() {
        qrCodeLiveData.postValue(Resource.loading());
    }

    public LiveData<Resource<LoginQrCodeData.QrCode>> getQrCodeLiveData() {
        return qrCodeLiveData;
    }

    // Polls the status once a second until the handler reports that no further monitoring is needed
    private void pollQrCodeStatus(String sid) {
        // Each round sends the current time with the request. An error also starts another round,
        // so only a false from handleQrCodeStatus ends the loop.
        addSubscription(ServiceFactory.getQrLoginApi().getQRCodeStatus(sid, System.currentTimeMillis(), "child_pad_dcs").delay(1000L).flatMap(this::handleQrCodeStatus).subscribeOnMainUI(new CommonObserver<Boolean>() {
            @Override
            public void onNext(Boolean isNeedMonitor) {
                JaltalorLog.debug("QRCodeViewModel", "startMonitorQRCodeStatus onNext: isNeedMonitor", isNeedMonitor);
                if (isNeedMonitor) {
                    pollQrCodeStatus(sid);
                }
            }

            @Override
            public void onError(String message) {
                JaltalorLog.debug("QRCodeViewModel", "startMonitorQRCodeStatus onError: ", message);
                pollQrCodeStatus(sid);
            }
        }));
    }

    /**
     * Yields "" when there is no account, basic info or access token, or when the stored login
     * time is not positive. Otherwise it formats the millisecond time in the default time zone.
     */
    private static String formatLoginTime() {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        String result = "";
        if (account == null || account.getBasicInfo() == null || account.getBasicInfo().accessToken == null)
            return result;

        long loginTime = account.getBasicInfo().accessToken.getLoginTime();
        if (loginTime <= 0)
            return result;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(loginTime);
    }

}
