/*
 * Request key for a scene playlist, built either from one playlist id or from a history of ids.
 * equals and hashCode both use subSceneId, playlistId and the history list, so equal requests hash
 * alike.
 */
package com.ximalaya.ting.kid.domain.service.page;

import java.util.List;

public class ScenePlaylistRequest {

    public final long subSceneId;
    public final long playlistId;
    public final List<Long> playlistHistory;

    public ScenePlaylistRequest(long subSceneId, long playlistId) {
        this.subSceneId = subSceneId;
        this.playlistId = playlistId;
        this.playlistHistory = null;
    }

    public ScenePlaylistRequest(long subSceneId, List<Long> playlistHistory) {
        this.subSceneId = subSceneId;
        this.playlistHistory = playlistHistory;
        // -1 marks the history form, so new ScenePlaylistRequest(5, -1) equals new
        // ScenePlaylistRequest(5, (List<Long>) null).
        this.playlistId = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ScenePlaylistRequest)) {
            return false;
        }
        ScenePlaylistRequest r = (ScenePlaylistRequest) obj;
        if (subSceneId != r.subSceneId || playlistId != r.playlistId) {
            return false;
        }
        // Null histories match only each other; otherwise List.equals compares the elements in
        // order.
        if (playlistHistory == null || r.playlistHistory == null) {
            return playlistHistory == null && r.playlistHistory == null;
        } else {
            return playlistHistory.equals(r.playlistHistory);
        }
    }

    @Override
    public int hashCode() {
        int result = (int) (subSceneId ^ (subSceneId >>> 32));
        result = 31 * result + (int) (playlistId ^ (playlistId >>> 32));
        // The list is stored by reference, so mutating it after the request is used as a key
        // changes this hash.
        result = 31 * result + (playlistHistory == null ? 0 : playlistHistory.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ScenePlaylistRequest{" +
                "subSceneId=" + subSceneId +
                ", playlistId=" + playlistId +
                ", playlistHistory=" + playlistHistory +
                '}';
    }
}
