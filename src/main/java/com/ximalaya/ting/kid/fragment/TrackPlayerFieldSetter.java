/*
 * Two static setters that write the add- and remove-collection tasks straight into package-visible
 * fields of a TrackPlayerFragment, overwriting them with no null check.
 */
package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;

public final class TrackPlayerFieldSetter {
    public static void setPlayerObserver(TrackPlayerFragment fragment, AddCollectionTask subscribeUseCase) {
        fragment.subscribeUseCase = subscribeUseCase;
    }

    public static void setPlayerCallback(TrackPlayerFragment fragment, RemoveCollectionTask unsubscribeUseCase) {
        fragment.unsubscribeUseCase = unsubscribeUseCase;
    }
}
