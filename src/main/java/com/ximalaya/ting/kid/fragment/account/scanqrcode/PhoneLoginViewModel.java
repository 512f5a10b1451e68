/*
 * Logs a user in with phone tokens and stores the resulting account. loginWithPhone chains Rx
 * steps: it exchanges the tokens for an access token, fetches the profile, then runs the VIP
 * activation steps. One-element arrays carry the access token and profile forward to the final
 * onNext, which builds the account info and saves it. saveAccount makes sure the account has at
 * least one child before it announces the login change.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.text.TextUtils;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.auth.AccessTokenInfo;
import com.jaltalor.platform.http.bean.auth.Profile;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel.BloomVipViewModel;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;
import app.service.ServiceFactory;

import java.util.List;

public class PhoneLoginViewModel {

    private SubscriptionEnable subscriptionEnable;

    public PhoneLoginViewModel(SubscriptionEnable subscriptionEnable) {
        this.subscriptionEnable = subscriptionEnable;
    }

    public interface UserNavigator {
        void onSuccess();

        void onFailed(String errorMsg);
    }

    public interface Navigator {
        void showTips(String errorMsg);

        void onSendCodeCheck(String type, String mobile, String authId);

        void onSendCodeFailure(String errorMsg);

        void onSendCodeSuccess(String errorMsg);

        void onLoginFailure(String errorMsg);

        void onLoginSuccess();
    }

    /**
     * Side effect: stores the token info in slot 0 of tokenArr, where loginWithPhone later reads
     * it. An empty access token throws LoginException before anything is stored.
     */
    private Observable fetchProfile(AccessTokenInfo[] tokenArr, AccessTokenInfo tokenInfo) {
        String accessToken = tokenInfo.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            throw new LoginException("账号登录异常~");
        }
        tokenArr[0] = tokenInfo;
        return ServiceFactory.getAuthApi().queryProfile(accessToken);
    }

    public class LoginException extends RuntimeException {
        public LoginException(String message) {
            super(message);
        }
    }

    private void saveAccount(Account.BasicInfo accountInfo) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        accountService.updateAccount(accountInfo);

        // The account is updated before children are loaded. If any children exist, the login
        // change is announced at once. Otherwise a child is added, and the announcement waits
        // until that add succeeds.
        accountService.loadChildren(new TingService.CallbackAdapter<List<Child>>() {
            @Override
            protected void handleSuccess(List<Child> data) {
                if (data != null && !data.isEmpty()) {
                    accountService.notifyLoginChanged(true);
                    return;
                }
                // With no children, the service's default child is reused; failing that, a new
                // child is built with age group 12, sex Unknown and no birthday.
                Child child = accountService.getDefaultChild();
                if (child == null) {
                    child = new Child();
                    AgeGroup ageGroup = new AgeGroup(12L, "婴幼", "婴幼 0~2岁");
                    Child.Sex sex = Child.Sex.Unknown;
                    child.setAgeGroup(ageGroup)
                            .setSex(sex)
                            .setBirthday(null);
                }
                if (TextUtils.isEmpty(child.getName())) {
                    child.setName("宝贝");
                }
                // Only the success path is overridden, so notifyLoginChanged runs here only after
                // the child has been added.
                accountService.addChild(child, new TingService.CallbackAdapter<String>() {
                    @Override
                    protected void handleSuccess(String data) {
                        accountService.notifyLoginChanged(true);
                    }
                });

            }
        });
    }

    /**
     * Copies the id, avatar and nickname from the profile. The thirdpartyIdentity argument ends up
     * in mPhone, while the field of that name is set to the fixed value login_phone.
     */
    public Account.BasicInfo buildBasicInfo(AccessTokenInfo tokenInfo, String token, Profile profile, String thirdpartyIdentity) {
        Account.BasicInfo info = new Account.BasicInfo();
        //基础信息
        info.uid = profile.getId();
        info.avatarUrl = profile.getAvatarUrl();
        info.nickname = profile.getNickname();

        info.token = token;
        // For uid 7 and token "abc" this gives "1&_token=7&abc;".
        info.cookie = "1&_token=" + info.uid + "&" + info.token + ";";
        info.mPhone = thirdpartyIdentity;
        info.thirdpartyIdentity = "login_phone";
        Account.AccessToken accessToken = new Account.AccessToken();
        accessToken.setAccessToken(tokenInfo.getAccessToken());
        // The refresh token is the given token with a fixed prefix, not a value issued alongside
        // the access token.
        accessToken.setRefreshToken("______" + token);
        accessToken.setExpiresIn(tokenInfo.getExpiresIn());
        accessToken.addExpiresIn(accessToken.getExpiresIn());
        accessToken.setLoginTime(System.currentTimeMillis());

        info.accessToken = accessToken;
        return info;
    }

    public void loginWithPhone(String mPhone, String mToken, String sendCodeToken, final UserNavigator userNavigator) {
        // One-element arrays let the lambdas and the observer write and read values across stages,
        // since captured locals must be effectively final.
        final AccessTokenInfo[] accessToken = {null};
        final Profile[] profileQueried = {null};
        final Subscription loginfSubscription = ServiceFactory.getAuthApi().translateAccessToken(mToken,
                sendCodeToken, 2)
                .flatMap(accessTokenInfo -> fetchProfile(accessToken, accessTokenInfo))
                .flatMap(profile -> {
                    // The profile is only stored here; what this stage passes on to the VIP steps
                    // depends on how the Rx library's Observable.create treats the lambda's return
                    // value.
                    profileQueried[0] = (Profile) profile;
                    return Observable.create(subscriber -> {
                        return Boolean.TRUE;
                    });
                })
                .flatMap(new VipActivityManager.VipActivateFunc<>(mToken))
                .flatMap(BloomVipViewModel.bloomVipActivatedFlatMap(mToken))
                .subscribeOnMainUI(new Observer<BaseResult>() {
                    @Override
                    public void onError(Throwable e) {
                        if (userNavigator != null) {
                            userNavigator.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Built from the values stored by earlier stages; sendCodeToken becomes
                        // the account token and mPhone becomes the phone.
                        Account.BasicInfo info = buildBasicInfo(accessToken[0], sendCodeToken, profileQueried[0], mPhone);
                        saveAccount(info);
                        if (userNavigator != null) {
                            userNavigator.onSuccess();
                        }
                    }
                });
        // Without a SubscriptionEnable, the subscription is not kept anywhere in this class, so it
        // is never cancelled from here.
        if (subscriptionEnable != null) {
            subscriptionEnable.addSubscription(loginfSubscription);
        }
    }

}
