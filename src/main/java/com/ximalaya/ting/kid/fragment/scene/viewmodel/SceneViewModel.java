/*
 * Publishes the list of scenes and the current scene as a SceneInfo wrapped in a Resource.
 * loadSceneInfo first sets a loading state. It then uses the scene manager's last scene info when
 * that exists, and otherwise runs the injected ScenesTask. Loaded scenes are paired with the
 * current scene read from the scene manager at the moment results arrive. Both fields are set by
 * the app component's inject call in the constructor, and onCleared stops the loader.
 */
package com.ximalaya.ting.kid.fragment.scene.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.rx.scene.ScenesTask;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.util.Collections;
import java.util.List;

public class SceneViewModel extends BaseViewModel {
    MutableLiveData sceneLiveData;
    ScenesTask sceneLoader;

    public SceneViewModel() {
        getTingApplication().getAppComponent().inject(this);
        // Starts with an empty Resource so observers have a value before loadSceneInfo is called.
        sceneLiveData.setValue(new Resource<>());
    }

    private void onScenesLoaded(List<Scene> scenes) throws Exception {
        // The loader supplies only the scene list, so the current scene is looked up here; when no
        // state exists the current scene is null.
        com.ximalaya.ting.kid.service.scene.SceneInfo sceneState = getTingApplication().getSceneManager().getLastSceneInfo();

        sceneLiveData.setValue(
                new Resource<>(
                        new SceneInfo(
                                scenes,
                                sceneState != null ? sceneState.getCurScene() : null
                        )
                )
        );
    }

    private void onScenesError(Throwable t) throws Exception {
        sceneLiveData.setValue(new Resource<>(t));
    }

    private void loadScenes() {
        sceneLoader.execute(
                scenes -> onScenesLoaded(scenes),
                throwable -> onScenesError(throwable)
        );
    }

    public LiveData<Resource<SceneInfo>> getSceneLiveData() {
        return sceneLiveData;
    }

    public void loadSceneInfo() {
        // Loading is set first, so on the cached path observers see loading and then the result
        // within this one call.
        sceneLiveData.setValue(new Resource<>(true));

        com.ximalaya.ting.kid.service.scene.SceneInfo sceneState = getTingApplication().getSceneManager().getLastSceneInfo();
        Logger2.log(tag, "sceneInfo:" + sceneState);
        // Use the cached scenes when present, otherwise load them
        if (sceneState != null) {
            sceneLiveData.setValue(
                    new Resource<>(
                            new SceneInfo(
                                    sceneState.getScenes(),
                                    sceneState != null ? sceneState.getCurScene() : null
                            )
                    )
            );
        } else {
            // Runs only when the scene manager has no last scene info; the result arrives later
            // through onScenesLoaded or onScenesError.
            loadScenes();
        }
    }

    @Override
    protected void onCleared() {
        if (sceneLoader != null) {
            sceneLoader.stop();
        }
        super.onCleared();
    }

    /**
     * A non-static inner class, so each SceneInfo holds a reference to the SceneViewModel that
     * created it.
     */
    public class SceneInfo {
        public final List<Scene> scenes;
        public final Scene currentScene;

        public SceneInfo(List<Scene> scenes, Scene currentScene) {
            // The list is wrapped, not copied: later changes to the source list show through, and
            // a null list makes the constructor throw.
            this.scenes = Collections.unmodifiableList(scenes);
            this.currentScene = currentScene;
        }
    }
}
