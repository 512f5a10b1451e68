/*
 * Loads the playlist for a scene request through an injected ScenePlaylistTask and exposes
 * loading, result or error as a Resource. load stores the request, marks loading, sets the task
 * key and executes it with callbacks that replace the LiveData value with the playlist or the
 * error. The task and LiveData are supplied by injection in the constructor, and onCleared stops
 * the task.
 */
package com.ximalaya.ting.kid.viewmodel.scene;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class ScenePlaylistViewModel extends BaseViewModel {

    private static final String TAG = ScenePlaylistViewModel.class.getSimpleName();

    ScenePlaylistTask playlistLoader;

    /**
     * Raw type assigned by injection; it carries Resource<ScenePlaylist> values, matching
     * getPlaylistLiveData.
     */
    MutableLiveData playlistLiveData;

    private ScenePlaylistRequest request;

    public ScenePlaylistViewModel() {
        // Must run first: playlistLoader and playlistLiveData have no initialisers and are null
        // until injected.
        getTingApplication().getAppComponent().inject(this);
        playlistLiveData.setValue(new Resource<>());
    }

    public void load(@NonNull ScenePlaylistRequest request) {
        LogUtil.log(TAG, "load:" + request);
        // Kept so getRequest returns the most recent request, even before its load finishes.
        this.request = request;
        // setValue, so load must be called on the main thread.
        playlistLiveData.setValue(new Resource<>(true));
        playlistLoader.setPlaylistKey(request);
        playlistLoader.execute(
                playlist -> {
                    playlistLiveData.setValue(new Resource<>(playlist));
                },
                e -> {
                    playlistLiveData.setValue(new Resource<>(e));
                }
        );
    }

    public LiveData<Resource<ScenePlaylist>> getPlaylistLiveData() {
        return playlistLiveData;
    }

    public ScenePlaylistRequest getRequest() {
        return request;
    }

    @Override
    protected void onCleared() {
        if (playlistLoader != null) {
            // Stops the task once the view model is cleared.
            playlistLoader.stop();
        }
        super.onCleared();
    }
}
