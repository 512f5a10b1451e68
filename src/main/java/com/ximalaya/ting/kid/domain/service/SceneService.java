/*
 * Declares two blocking scene queries that throw on failure; it does not extend TingService, so it
 * has no Callback or CancelToken.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;

import java.util.List;

public interface SceneService {

    /**
     * 获取Scenes
     */
    List<Scene> getScenes() throws Throwable;

    /**
     * 获取Playlist
     *
     * @param request 请求
     * @return Playlist
     * @throws Throwable 系统异常
     */
    ScenePlaylist getScenePlaylist(ScenePlaylistRequest request) throws Throwable;

}
