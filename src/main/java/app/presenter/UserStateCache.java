/*
 * Process-wide static cache of two account-derived longs, each -1 until loaded. Once a value is
 * cached, the callback gets it synchronously with no request, and reset forces both to reload.
 * Only the VIP path caches a failure, stored as 0.
 */
package app.presenter;

import app.auth.TokenService;
import app.service.ServiceFactory;

import com.jaltalor.platform.http.bean.auth.Profile;
import com.jaltalor.platform.http.bean.auth.XxmVipInfo;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;

import java.text.SimpleDateFormat;

public class UserStateCache {

    private static long profileId = -1;
    private static long vipExpiry = -1;

    public static void loadProfileId(LongCallback callback) {
        if (profileId >= 0) {
            callback.onResult(profileId);
            return;
        }
        // Fetches a token with the encrypt flag set, then chains it into the profile query. Errors
        // are dropped, so the callback never fires and the next call retries.
        TokenService.TokenServiceHolder.getInstance().callToken(true).flatMap(new Func1<String, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(String token) {
                return ServiceFactory.getAuthApi().queryProfile(token);
            }
        }).subscribeOnMainUI(new CommonObserver<Profile>() {
            @Override
            public void onNext(Profile profile) {
                // The cached value is the result of the profile's getVipExpiredAt.
                profileId = profile.getVipExpiredAt();
                callback.onResult(profileId);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public static void loadVipExpiry(LongCallback callback) {
        if (vipExpiry >= 0) {
            callback.onResult(vipExpiry);
            return;
        }
        // With no signed-in account the callback gets 0 but nothing is cached, so a later call
        // after login still queries.
        Account account = ServiceLocator.getInstance().getAccountService().getCurrentAccount();
        if (account == null) {
            callback.onResult(0);
            return;
        }
        ServiceFactory.getAuthApi().queryXxmVIPInfo(account.getId()).subscribeOnMainUI(new CommonObserver<XxmVipInfo>() {
            @Override
            public void onNext(XxmVipInfo result) {
                try {
                    if (result.isSuccess()) {
                        // The data string is parsed as year-month-day in the device's default time
                        // zone, giving midnight of that day in epoch milliseconds. A non-success
                        // result or an unparseable string caches 0 until reset.
                        vipExpiry = new SimpleDateFormat("yyyy-MM-dd").parse(result.getData()).getTime();
                    } else {
                        vipExpiry = 0;
                    }
                } catch (Exception e) {
                    vipExpiry = 0;
                }
                callback.onResult(vipExpiry);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public static void reset() {
        profileId = -1;
        vipExpiry = -1;
    }

    public interface LongCallback {
        void onResult(long val);
    }
}
