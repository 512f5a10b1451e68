/*
 * Immutable scene model built through its nested Builder: callers obtain a Builder, set id, name,
 * color, animation and sub-scenes, then call build, which copies these into final fields. Id and
 * name go to the Name base class. isLongTimeScene and isSameScene both decide by the inherited id
 * alone.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scene extends Name implements Serializable {

    /**
     * Id of the one scene that isLongTimeScene treats as not long-running.
     */
    public static final long SCENE_SLEEPING = 2L;

    private static final long serialVersionUID = 1L;

    public final List<SubScene> subScenes;
    public final int color;
    public final String anim;

    public static Builder obtainBuilder() {
        return new Builder();
    }

    /**
     * Returns false only for id 2 (SCENE_SLEEPING); every other id, including the default 0 from
     * an unset builder, counts as long.
     */
    public boolean isLongTimeScene() {
        return id != SCENE_SLEEPING;
    }

    /**
     * Matches on id alone, ignoring name, color, animation and sub-scenes; a null argument gives
     * false.
     */
    public boolean isSameScene(Scene scene) {
        return scene != null && id == scene.id;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "subScenes=" + subScenes +
                ", color=" + color +
                ", anim='" + anim + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    /**
     * Private so instances come only from Builder.build; the builder's list reference is stored as
     * is, so subScenes stays null if setSubScenes was never called.
     */
    private Scene(Builder builder) {
        super(builder.id, builder.name);
        subScenes = builder.subScenes;
        color = builder.color;
        anim = builder.anim;
    }

    public static final class Builder {

        private List<SubScene> subScenes;
        private int color;
        private String anim;
        private long id;
        private String name;

        private Builder() {
        }

        public Scene build() {
            return new Scene(this);
        }

        public Builder setAnim(String val) {
            anim = val;
            return this;
        }

        public Builder setColor(int val) {
            color = val;
            return this;
        }

        public Builder setId(long val) {
            id = val;
            return this;
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        /**
         * Wraps the list in an unmodifiable view, replacing null with an empty list; the view
         * still reflects later changes made through the caller's own list.
         */
        public Builder setSubScenes(List<SubScene> subScenes) {
            this.subScenes = Collections.unmodifiableList(
                    subScenes == null ? new ArrayList<>() : subScenes
            );
            return this;
        }
    }
}
