/*
 * Fetches one scene playlist as a Maybe-based use case. The caller sets the request with
 * setPlaylistKey before the task runs. compute then passes that request unchanged to
 * SceneService.getScenePlaylist and returns what it gives back.
 */
package com.ximalaya.ting.kid.domain.rx.scene;

import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.SceneService;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;

public class ScenePlaylistTask extends SceneTask<ScenePlaylist> {

    /**
     * Request handed to getScenePlaylist; it stays null until setPlaylistKey is called.
     */
    private ScenePlaylistRequest playlistKey;

    public ScenePlaylistTask(SceneService sceneService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(sceneService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected ScenePlaylist compute() throws Throwable {
        return sceneService.getScenePlaylist(playlistKey);
    }

    /**
     * Returns this so the key can be set in the same chained expression that builds the task; if
     * it is never called, compute passes null to the service.
     */
    public ScenePlaylistTask setPlaylistKey(ScenePlaylistRequest playlistKey) {
        this.playlistKey = playlistKey;
        return this;
    }
}
