/*
 * Static setters that assign the package-private playlistLoader and playlistLiveData fields of a
 * ScenePlaylistViewModel from outside the class. The view model calls setValue on playlistLiveData
 * right after its inject call, so both fields must be set by then.
 */
package com.ximalaya.ting.kid.fragment.scene.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask;

/** Sets the injected fields of {@link ScenePlaylistViewModel}. */
public final class ScenePlaylistInjector {

    public static void setPlaylistLoader(
            ScenePlaylistViewModel scenePlaylistViewModel,
            ScenePlaylistTask loader
    ) {
        scenePlaylistViewModel.playlistLoader = loader;
    }

    /**
     * The raw MutableLiveData type means the value type is not checked here.
     */
    public static void setPlaylistLiveData(ScenePlaylistViewModel scenePlaylistViewModel, MutableLiveData liveData) {
        scenePlaylistViewModel.playlistLiveData = liveData;
    }
}
