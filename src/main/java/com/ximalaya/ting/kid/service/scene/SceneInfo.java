/*
 * Serializable snapshot of the scene list and the selected scene and sub-scene, read from the
 * player env and persisted in the data store.
 */
package com.ximalaya.ting.kid.service.scene;

import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SceneInfo implements Serializable {

    private static final long serialVersionUID = 1;

    private List<Scene> scenes;
    private Scene curScene;
    private SubScene curSubScene;

    public SceneInfo(List<Scene> scenes, Scene curScene, SubScene curSubScene) {
        // Wraps the given list as a read-only view without copying it, so later changes by the
        // caller show through; a null list throws NullPointerException.
        this.scenes = Collections.unmodifiableList(scenes);
        this.curScene = curScene;
        this.curSubScene = curSubScene;
    }

    public Scene getCurScene() {
        return curScene;
    }

    public SubScene getCurSubScene() {
        return curSubScene;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    @Override
    public String toString() {
        // Prints only the sub-scene, which is what the controller's log lines show.
        return "SceneInfo{" +
                "mCurSubScene=" + curSubScene +
                '}';
    }
}
