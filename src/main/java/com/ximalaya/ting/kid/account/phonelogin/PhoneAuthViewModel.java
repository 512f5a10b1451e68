/*
 * Turns a phone authorization code into a signed-in session in two steps: authenticate sends the
 * code to the config API's phoneAuthLogin call, and the user info it returns is passed to login,
 * which hands mobile, uid and SSO token to a PhoneLoginViewModel. An API error, a login failure
 * and a login success all end up in one LiveData as a Resource holding a message. The view
 * therefore observes a single stream for every outcome.
 */
package com.ximalaya.ting.kid.account.phonelogin;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.BaseViewModel;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.PhoneLoginViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import app.auth.PhoneAuthUserInfo;
import app.service.ServiceFactory;

public class PhoneAuthViewModel extends BaseViewModel {

    private final MutableLiveData<Resource<String>> messageLiveData = new MutableLiveData<>();
    /**
     * Built with a null argument and kept for the view model's lifetime, so each login call reuses
     * this one instance.
     */
    private final PhoneLoginViewModel loginViewModel = new PhoneLoginViewModel(null);

    public PhoneAuthViewModel(Application application) {
        super(application);
    }

    private void login(final PhoneAuthUserInfo userInfo) {
        loginViewModel.loginWithPhone(
                userInfo.getMobile(),
                String.valueOf(userInfo.getUid()),
                userInfo.getSsoToken(),
                new PhoneLoginViewModel.UserNavigator() {
                    @Override
                    public void onFailed(String msg) {
                        // postValue is used because the callback is not guaranteed to run on the
                        // main thread.
                        messageLiveData.postValue(Resource.error(msg));
                    }

                    @Override
                    public void onSuccess() {
                        messageLiveData.postValue(Resource.success("登录成功！"));
                    }
                }
        );
    }

    public LiveData<Resource<String>> getMessageLiveData() {
        return messageLiveData;
    }

    public void authenticate(String authCode) {
        // The request is registered through addSubscription, and its results are delivered through
        // subscribeOnMainUI.
        addSubscription(ServiceFactory.getConfigApi().phoneAuthLogin(authCode)
                .subscribeOnMainUI(new CommonObserver<PhoneAuthUserInfo>() {
                    @Override
                    public void onNext(PhoneAuthUserInfo userInfo) {
                        login(userInfo);
                    }

                    @Override
                    public void onError(String msg) {
                        messageLiveData.postValue(Resource.error(msg));
                    }
                }));
    }
}
