/*
 * Static setters that each write one task object straight into a package-visible field of an
 * AlbumFragment, so that its collection and punch tasks can be supplied from outside the fragment.
 * Each call overwrites the field it targets, and none of them checks for null.
 */
package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask;
import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;

public final class AlbumFragmentFieldSetter {
    public static void setAlbumObserver(AlbumFragment fragment, AddCollectionTask subscribeUseCase) {
        fragment.subscribeUseCase = subscribeUseCase;
    }

    public static void setAlbumDetailsLoader(AlbumFragment fragment, PunchInfoObserverTask punchService) {
        fragment.punchService = punchService;
    }

    public static void setAlbumListLoader(AlbumFragment fragment, RemoveCollectionTask unsubscribeUseCase) {
        fragment.unsubscribeUseCase = unsubscribeUseCase;
    }
}
