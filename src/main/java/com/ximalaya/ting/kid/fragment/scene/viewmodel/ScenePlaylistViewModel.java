/*
 * Loads the playlist for one scene request and exposes its state as a Resource in LiveData. The
 * loader and the LiveData are supplied through the app component's inject call. loadScene stores
 * the request, sets a loading Resource, keys the loader with the request and runs it, and the
 * success or error callback then replaces the value. onCleared stops the loader.
 */
package com.ximalaya.ting.kid.fragment.scene.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class ScenePlaylistViewModel extends BaseViewModel {
    private static final String TAG = "f";

    ScenePlaylistTask playlistLoader;
    MutableLiveData playlistLiveData;

    private ScenePlaylistRequest scene;

    public ScenePlaylistViewModel() {
        getTingApplication().getAppComponent().inject(this);
        // Starts with an empty Resource so observers get a value before any load; this needs
        // injection to have set playlistLiveData.
        playlistLiveData.setValue(new Resource<>());
    }

    private void onPlaylistLoaded(ScenePlaylist playlist) throws Exception {
        // setValue requires the main thread, so the loader must deliver its results there.
        playlistLiveData.setValue(new Resource<>(playlist));
    }

    private void onPlaylistError(Throwable t) throws Exception {
        playlistLiveData.setValue(new Resource<>(t));
    }

    public LiveData<Resource<ScenePlaylist>> getPlaylistLiveData() {
        return playlistLiveData;
    }

    public ScenePlaylistRequest getScene() {
        return scene;
    }

    public void loadScene(ScenePlaylistRequest scene) {
        Logger2.log(TAG, "load:" + scene);
        this.scene = scene;

        // Loading is published before execute, so observers see it even if the loader answers at
        // once.
        playlistLiveData.setValue(new Resource<>(true));

        // The same loader is reused: a second loadScene call re-keys it with the new request and
        // runs it again.
        playlistLoader.setPlaylistKey(scene);
        playlistLoader.execute(
                scenePlaylist -> onPlaylistLoaded(scenePlaylist),
                throwable -> onPlaylistError(throwable)
        );
    }

    @Override
    protected void onCleared() {
        if (playlistLoader != null) {
            playlistLoader.stop();
        }
        super.onCleared();
    }
}
