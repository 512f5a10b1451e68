/*
 * Exposes the list of scenes and the current scene as a Resource<SceneState>. loadScene marks
 * loading, then publishes straight from the scene manager's last SceneInfo when there is one;
 * otherwise fetchScenes runs the injected ScenesTask and pairs its result with the current scene
 * read at completion. Loading, result and error all go through setValue, so calls belong on the
 * main thread, and onCleared stops the task.
 */
package com.ximalaya.ting.kid.viewmodel.scene;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.rx.scene.ScenesTask;
import com.ximalaya.ting.kid.service.scene.SceneInfo;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.util.Collections;
import java.util.List;

public class ScenesViewModel extends BaseViewModel {

    ScenesTask sceneLoader;

    /**
     * Raw type assigned by injection; holds Resource<SceneState> values.
     */
    MutableLiveData sceneLiveData;

    public ScenesViewModel() {
        // Injection must precede setValue, since sceneLiveData stays null until injected.
        getTingApplication().getAppComponent().inject(this);
        sceneLiveData.setValue(new Resource<>());
    }

    private void fetchScenes() {

        sceneLoader.execute(
                it -> {
                    // Last SceneInfo is read again when the task completes; if it is null the
                    // state carries no current scene.
                    SceneInfo info = getTingApplication().getSceneManager().getLastSceneInfo();
                    sceneLiveData.setValue(
                            new Resource<>(
                                    new SceneState(it, info != null ? info.getCurScene() : null)));
                },
                e -> sceneLiveData.setValue(new Resource<>(e)));
    }

    public LiveData<Resource<SceneState>> getSceneLiveData() {
        return sceneLiveData;
    }

    public void loadScene() {
        sceneLiveData.setValue(new Resource<>(true));

        SceneInfo info = getTingApplication().getSceneManager().getLastSceneInfo();
        LogUtil.log(tag, "sceneInfo:" + info);
        // With a stored SceneInfo the task is skipped and the loading state is replaced at once by
        // its scenes.
        if (info != null) {
            sceneLiveData.setValue(
                    new Resource<>(
                            new SceneState(info.getScenes(),
                                    info != null ? info.getCurScene() : null)));
        } else {
            fetchScenes();
        }
    }

    /**
     * Immutable pair of scene list and current scene; scenes is an unmodifiable view, and
     * Collections.unmodifiableList throws on a null list, so a list is required.
     */
    public class SceneState {
        public final List<Scene> scenes;
        public final Scene scene;

        public SceneState(List<Scene> scenes, Scene scene) {
            this.scenes = Collections.unmodifiableList(scenes);
            this.scene = scene;
        }
    }

    @Override
    protected void onCleared() {
        // Stops the scene task when the view model is cleared.
        if (sceneLoader != null) {
            sceneLoader.stop();
        }
        super.onCleared();
    }
}
