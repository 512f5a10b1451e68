/*
 * Static setters that give a SceneViewModel its package-private sceneLoader and sceneLiveData from
 * outside the class. The constructor calls setValue on sceneLiveData right after its inject call,
 * so that field must be set by then.
 */
package com.ximalaya.ting.kid.fragment.scene.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.rx.scene.ScenesTask;

/** Sets the injected fields of {@link SceneViewModel}. */
public final class SceneViewModelInjector {

    public static void setSceneLoader(
            SceneViewModel sceneViewModel,
            ScenesTask loader
    ) {
        sceneViewModel.sceneLoader = loader;
    }

    public static void setSceneLiveData(SceneViewModel sceneViewModel, MutableLiveData liveData) {
        sceneViewModel.sceneLiveData = liveData;
    }
}
