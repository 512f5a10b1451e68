/*
 * Drives the clock-in activity flow for the signed-in account: querying the latest activity,
 * signing up and clocking in. Each operation has its own busy flag, so a second call is dropped
 * while the first is outstanding. The flag is cleared in both onNext and onError, and release
 * resets all three. Request bodies are JSON built lazily by a BodyProvider, and subscriptions go
 * into a composite created on first use.
 */
package app.presenter;

import android.text.TextUtils;

import app.service.ServiceFactory;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;

import app.http.BodyProvider;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchPresenter {

    /**
     * Null until the first request and again after release; addSubscription recreates it when
     * needed.
     */
    private CompositeSubscription subscriptions;

    /**
     * One busy flag per operation. Each is set before its request and cleared when that request
     * reports a result or an error.
     */
    private boolean querying = false;
    private boolean joining = false;
    private boolean punching = false;

    public PunchPresenter() {
    }

    private void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /**
     * Dropping the composite lets the next request start a fresh one. The flags are reset so that
     * an unfinished request does not leave its operation blocked.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
            querying = false;
            joining = false;
            punching = false;
        }
    }

    /**
     * Returns without any callback when there is no account service, no current account or no
     * callback, so the caller gets no signal in those cases.
     */
    public void punch(long activityId, PunchCallback callback) {
        AccountService accountService = ServiceLocator.getInstance().getAccountService();
        if (accountService == null
                || accountService.getCurrentAccount() == null
                || callback == null) {
            return;
        }
        // A call made while a punch is outstanding is only logged and dropped; the caller's
        // callback is not invoked.
        if (punching) {
            JaltalorLog.debug("PunchViewModel", "doPunch: mPunching");
            return;
        }
        punching = true;
        long uid = accountService.getCurrentAccount().getId();
        // The body is built when the HTTP layer asks for it, so the device ID and app key are read
        // at that moment. A JSONException is only printed, which leaves the body with whatever
        // keys were added before it.
        BodyProvider bodyProvider = new BodyProvider() {
            @Override
            public RequestBody createBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("activityId", activityId);
                    jsonObject.put("deviceId", DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId());
                    jsonObject.put("appKey", BaseParamsProvider.getAppKey());
                    jsonObject.put("productType", "child_pad_dcs");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                return body;
            }

        };
        Subscription subscription = ServiceFactory.getMiscApi().doPunch(bodyProvider)
                .subscribeOnMainUI(new CommonObserver<PunchActivity>() {
                    @Override
                    public void onNext(PunchActivity activityResult) {
                        // Cleared before any callback runs, so a callback may start another punch.
                        punching = false;
                        // Success always reports status true. onPunched follows only when data
                        // carries a uid.
                        if (activityResult.hasSuccess()) {
                            callback.onPunchStatus(true);
                            if (activityResult.getData() != null && activityResult.getData().getUid() > 0) {
                                callback.onPunched(activityResult);
                            }
                        } else {
                            // Failure codes split three ways: 103 reports a status of false, 101
                            // ends silently with no callback, and any other code goes to onFailure
                            // with the server message.
                            if (activityResult.getCode() == 103) {
                                callback.onPunchStatus(false);
                            } else if (activityResult.getCode() == 101) {
                                return;
                            } else {
                                callback.onFailure(activityResult.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        punching = false;
                        callback.onFailure(errorMsg);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Returns silently when there is no account. successAction runs for every response that
     * reaches onNext, whatever its code, because the BaseResult is not inspected; failureAction
     * runs only on onError.
     */
    public void joinPunchActivity(long activityId, Runnable successAction, Runnable failureAction) {
        AccountService accountService = ServiceLocator.getInstance().getAccountService();
        if (accountService == null
                || accountService.getCurrentAccount() == null) {
            return;
        }

        if (joining) {
            JaltalorLog.debug("PunchViewModel", "joinPunchActivity: mJoinPunching ");
            return;
        }
        joining = true;
        final long uid = accountService.getCurrentAccount().getId();
        // Same JSON fields as the punch body, built lazily in the same way.
        BodyProvider bodyProvider = new BodyProvider() {
            @Override
            public RequestBody createBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("activityId", activityId);
                    jsonObject.put("deviceId", DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId());
                    jsonObject.put("appKey", BaseParamsProvider.getAppKey());
                    jsonObject.put("productType", "child_pad_dcs");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                return body;
            }

        };
        Subscription subscription = ServiceFactory.getMiscApi().joinPunchActivity(bodyProvider)
                .subscribeOnMainUI(new CommonObserver<BaseResult>() {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        joining = false;
                        if (successAction != null) {
                            successAction.run();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        joining = false;
                        if (failureAction != null) {
                            failureAction.run();
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Guarded like punch: a missing account or callback, or a query already outstanding, returns
     * with no callback.
     */
    public void queryPunchActivity(ActivityCallback callback) {
        AccountService accountService = ServiceLocator.getInstance().getAccountService();
        if (accountService == null
                || accountService.getCurrentAccount() == null
                || callback == null) {
            return;
        }

        if (querying) {
            JaltalorLog.debug("PunchViewModel", "queryPunchActivity: mQueryPunching ");
            return;
        }
        querying = true;
        final long uid = accountService.getCurrentAccount().getId();
        Subscription subscription = ServiceFactory.getMiscApi().checkPunchActivity(uid)
                .subscribeOnMainUI(new CommonObserver<PunchActivity>() {
                    @Override
                    public void onNext(PunchActivity pActImpl) {
                        querying = false;
                        // Any non-success result goes to onFailure with the server message.
                        if (pActImpl.hasSuccess()) {
                            callback.onActivityLoaded(pActImpl);
                            pActImpl.getData();
                        } else {
                            callback.onFailure(pActImpl.getMsg());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        querying = false;
                        callback.onFailure(errorMsg);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Callbacks for queryPunchActivity. Failures carry either the server message or the transport
     * error text.
     */
    public interface ActivityCallback {
        void onActivityLoaded(PunchActivity activity);

        void onFailure(String msg);
    }

    /**
     * Callbacks for punch: onPunchStatus(true) on success and false for code 103; onPunched adds
     * the result when its data carries a uid; onFailure carries an error text.
     */
    public interface PunchCallback {
        void onPunched(PunchActivity activity);

        void onPunchStatus(boolean success);

        void onFailure(String msg);
    }
}
