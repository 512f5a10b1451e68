/*
 * Runs the two limit-free album requests and turns their results into callbacks delivered through
 * subscribeOnMainUI. Each request's subscription is collected in one composite, so dispose cancels
 * them all together.
 */
package app.presenter;

import android.text.TextUtils;

import app.service.ServiceFactory;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;

public class LimitFreePresenter {

    private CompositeSubscription subscriptions;

    public LimitFreePresenter() {
        subscriptions = new CompositeSubscription();
    }

    public void dispose() {
        subscriptions.unsubscribe();
    }

    /**
     * A null callback makes this a no-op, and no request is sent. The arguments are passed on in
     * the API's positional order, so sourceId and albumIdentityId swap places. The source type is
     * always "0".
     */
    public void grantLimitFreePermission(String uid, String sourceId, String albumIdentityId, long expiryTime,
                                         String activityId, PermissionCallback callback) {
        if (callback == null) return;

        Subscription subscription = ServiceFactory.getPaymentApi()
                .createLimitFreePermission(uid, albumIdentityId, sourceId, "0", expiryTime, activityId)
                .subscribeOnMainUI(new CommonObserver<BaseResult>() {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Any non-zero code counts as failure and forwards the server message;
                        // only code 0 reaches onSuccess.
                        if (baseResult.getCode() != 0)
                            callback.onFailed(baseResult.getMsg());
                        else {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onFailed(errorMsg);
                    }
                });
        // Tracked so that dispose can cancel a request that is still in flight.
        subscriptions.add(subscription);
    }

    /**
     * An empty albumId fails at once with an empty message and sends nothing; a null callback
     * returns silently.
     */
    public void loadLimitFreeAlbum(String cookie,
                                   String albumId,
                                   String uid,
                                   boolean isVip,
                                   AlbumCallback callback) {
        if (callback == null) return;

        if (TextUtils.isEmpty(albumId)) {
            callback.onFailed("");
            return;
        }

        Subscription subscription = ServiceFactory.getPaymentApi().getLimitFreeAlbumDetail(cookie,
                albumId,
                uid,
                isVip).subscribeOnMainUI(new CommonObserver<LimitFreeAlbumResult>() {
                    @Override
                    public void onNext(LimitFreeAlbumResult limitFreeAlbumResult) {
                        // Failure here also covers a null response or a missing result. Both are
                        // reported with an empty message, since there is none to forward.
                        if (limitFreeAlbumResult != null && limitFreeAlbumResult.hasSuccess()
                                && limitFreeAlbumResult.getResult() != null) {
                            callback.onAlbumLoaded(limitFreeAlbumResult.getResult());
                        } else {
                            callback.onFailed("");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onFailed(errorMsg);
                    }
                });

        subscriptions.add(subscription);
    }

    public interface AlbumCallback {
        void onAlbumLoaded(LimitFreeAlbumResult.LimitFreeAlbum limitFree);

        void onFailed(String msg);
    }

    public interface PermissionCallback {
        void onSuccess();
        void onFailed(String msg);
    }
}
