/*
 * Parses the scene list. Data holds the listen-list types, and each SceneWrapper builds a Scene
 * through its builder. Each SceneWrapper also converts its categories one by one into SubScenes
 * through SubSceneWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;

import java.util.List;

/**
 * Scene list: each listen-list type is a scene, its categories are the sub-scenes.
 */
public class ScenesWrapper extends BaseWrapper<ScenesWrapper.Data> {

    public static class Data {
        public List<SceneWrapper> types;
    }

    public static class SceneWrapper implements Convertible<Scene> {
        public long typeId;
        public String typeName;
        public int color;
        public String anim;
        public List<SubSceneWrapper> categories;

        @Override
        public Scene convert() {
            // typeId and typeName become the scene's id and name, color and anim pass through, and
            // categories become its sub-scenes.
            return Scene.obtainBuilder()
                    .setId(typeId)
                    .setName(typeName)
                    .setColor(color)
                    .setAnim(anim)
                    .setSubScenes(bulkConvert(categories))
                    .build();
        }
    }

    public static class SubSceneWrapper implements Convertible<SubScene> {
        public long categoryId;
        public String categoryName;
        public String icon;

        @Override
        public SubScene convert() {
            // The SubScene constructor takes the id, name and icon in that order.
            return new SubScene(categoryId, categoryName, icon);
        }
    }
}
