/*
 * Assigns the fragment's package-visible collectionOperation field from outside, supplying the
 * task that onUnsubscribe copies for each request.
 */
package com.ximalaya.ting.kid.fragment.subscribetrack;

import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;

public final class SubscribeTrackFragmentBinder {
    public static void setCollectionOperation(SubscribeTrackFragment fragment,
                                              RemoveCollectionTask collectionOperation) {
        fragment.collectionOperation = collectionOperation;
    }
}
