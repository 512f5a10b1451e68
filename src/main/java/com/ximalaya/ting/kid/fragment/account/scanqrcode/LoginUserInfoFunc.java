/*
 * Turns parsed QR login data into an account for the login chain. It stores the converted account,
 * then blocks the calling thread until the children load finishes. A quota failure or a cancelled
 * load counts as an invalid login. In that case the QR login is logged out and an empty BasicInfo
 * is yielded instead of the converted one.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.exception.quota.QuotaException;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class LoginUserInfoFunc implements Func1<QrCodeLoginViewModel.LoginUserInfo, Observable<Account.BasicInfo>> {
    LoginUserInfoFunc() {
    }

    @Override
    public Observable<Account.BasicInfo> call(QrCodeLoginViewModel.LoginUserInfo data) {
        // A single count, released by any of the load callbacks, so the await below returns once
        // the load has ended either way.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account.BasicInfo basicInfo = data.convert();
        accountService.updateAccount(basicInfo);

        // A single-element array, so the anonymous callbacks can write the outcome for the code
        // after the await.
        final boolean[] isLoginInvalid = new boolean[1];

        accountService.loadChildren(new TingService.CallbackAdapter<List<Child>>() {
            @Override
            public void onSuccess(List<Child> children) {
                isLoginInvalid[0] = false;
                countDownLatch.countDown();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // A cancel is sent through onError with a QuotaException, so it marks the login
                // invalid just as a quota failure does.
                onError(new QuotaException());
            }

            @Override
            public void onError(Throwable throwable) {
                // Only a QuotaException marks the login invalid; any other error lets the
                // converted account through.
                isLoginInvalid[0] = throwable instanceof QuotaException;
                countDownLatch.countDown();
            }

        });
        // Blocks until the children have loaded or failed
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JaltalorLog.debug("QRCodeViewModel", "call: isLoginInvalid ", isLoginInvalid[0]);
        if (isLoginInvalid[0]) {
            // Logs out only this device's QR login (type 2), then yields an empty BasicInfo in
            // place of the converted account.
            return QrCodeLoginViewModel.requestLogout(false).flatMap(((String sub) -> Observable.create(isSub -> new Account.BasicInfo())));
        } else {
            return Observable.create(sub -> basicInfo);
        }
    }

}
