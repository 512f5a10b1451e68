/*
 * Looks up an album through the auth API and reports its source id, as a string, or a failure to a
 * Navigator. Each new lookup cancels the previous ones, so only the latest result reaches its
 * callback. unsubscribeAll should be called when the owner goes away.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import com.jaltalor.platform.http.bean.auth.XxmAlbum;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;

import app.service.ServiceFactory;

public class XXMAlbumDetailViewModel {

    private CompositeSubscription subscriptions;

    private void addSubscription(Subscription subscription) {
        // Created on the first request and reused afterwards.
        if (subscriptions == null) subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }

    public void loadXmAlbumId(String albumId, Navigator callback) {
        if (callback == null) {
            return;
        }
        // Cancels earlier lookups before starting this one.
        unsubscribeAll();
        addSubscription(ServiceFactory.getAuthApi()
                .queryXxmAlbum(albumId)
                .subscribeOnMainUI(new CommonObserver<XxmAlbum>() {
                    @Override
                    public void onNext(XxmAlbum xxmAlbum) {
                        // A response that is not successful is reported as onFailed, the same as a
                        // transport error.
                        if (xxmAlbum.isSuccess()) {
                            callback.onXMAlbumId(String.valueOf(xxmAlbum.getSourceId()));
                        } else {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onFailed();
                    }
                }));
    }

    public void unsubscribeAll() {
        if (subscriptions != null) subscriptions.unsubscribe();
    }

    public interface Navigator {
        void onXMAlbumId(String xmAlbumId);

        void onFailed();
    }
}
