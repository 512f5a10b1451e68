/*
 * Remembers, per sub-scene, the ids of played playlists in queues of length 20. It turns that
 * history into a ScenePlaylistRequest carrying the sub-scene id and the recorded ids. Entries come
 * from recordProgress or recordPlaylist; getRequest reads them back.
 */
package com.ximalaya.ting.kid.service.scene;

import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.playerservice.internal.camera.index.FixedLengthQueue;

import java.util.HashMap;
import java.util.Map;

public class SubSceneIndexCache {

    /**
     * recordProgress keys with an instance built from the id alone, so it and getRequest meet on
     * the same queue only if SubScene equality depends on the id alone.
     */
    private Map<SubScene, FixedLengthQueue<Long>> indexes;

    public SubSceneIndexCache() {
        indexes = new HashMap<>();
    }

    private FixedLengthQueue<Long> getOrCreateIndex(SubScene subScene) {
        FixedLengthQueue<Long> index = indexes.get(subScene);
        if (index == null) {
            // Each history is bounded to 20 entries.
            index = new FixedLengthQueue<>(20);
            indexes.put(subScene, index);
        }
        return index;
    }

    public void recordProgress(long sceneId, long playlistId) {
        // The name and other fields are null here; only the id serves as the key.
        SubScene subScene = new SubScene(sceneId, null, null);
        getOrCreateIndex(subScene).addLast(playlistId);
    }

    public void recordPlaylist(ScenePlaylist scenePlaylist) {
        if (scenePlaylist == null) {
            // A null playlist is ignored rather than recorded.
            return;
        }
        recordProgress(scenePlaylist.subSceneId, scenePlaylist.id);
    }

    public ScenePlaylistRequest getRequest(SubScene subScene) {
        // An unseen sub-scene gets an empty history created and stored, so the request still
        // carries a list.
        return new ScenePlaylistRequest(subScene.id, getOrCreateIndex(subScene).toList());
    }

}
