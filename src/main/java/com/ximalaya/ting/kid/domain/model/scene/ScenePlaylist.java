/*
 * Immutable playlist of scene tracks tied to a scene id and a sub-scene id, with its own id and
 * name held by the Name base class.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenePlaylist extends Name {

    public final List<SceneTrack> tracks;
    public final long sceneId;
    public final long subSceneId;

    public ScenePlaylist(long id, String name, List<SceneTrack> sceneTracks,
                         long sceneId, long subSceneId) {
        super(id, name);
        // Null becomes an empty list, so tracks is never null; the unmodifiable wrapper blocks
        // writes through this field but not through the caller's list.
        this.tracks = Collections.unmodifiableList(sceneTracks == null ? new ArrayList<>() :
                sceneTracks);
        this.sceneId = sceneId;
        this.subSceneId = subSceneId;
    }


    /**
     * Leaves out tracks, so the text stays short whatever the playlist size.
     */
    @Override
    public String toString() {
        return "ScenePlaylist{" +
                "sceneId=" + sceneId +
                ", subSceneId=" + subSceneId +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
