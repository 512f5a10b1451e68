/*
 * Two static setters write collection tasks straight into SceneFragment's fields, an
 * AddCollectionTask into subscribeTrackUseCase and a RemoveCollectionTask into
 * unsubscribeTrackUseCase, with no null check.
 */
package com.ximalaya.ting.kid.fragment.scene;

import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;

/**
 * Static setters that inject the collection use cases into {@link SceneFragment}.
 */
public final class SceneFragmentKt {
    public static void setAlbumRxSubscription(SceneFragment fragment, AddCollectionTask task) {
        fragment.subscribeTrackUseCase = task;
    }

    public static void setPlayRxSubscription(SceneFragment fragment, RemoveCollectionTask task) {
        fragment.unsubscribeTrackUseCase = task;
    }
}
