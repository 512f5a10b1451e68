/*
 * Loads the full list of scenes as a Maybe-based use case. It takes no parameters, so compute just
 * returns SceneService.getScenes, and any Throwable the service raises propagates out of compute.
 */
package com.ximalaya.ting.kid.domain.rx.scene;

import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.SceneService;

import java.util.List;

public class ScenesTask extends SceneTask<List<Scene>> {

    public ScenesTask(SceneService sceneService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(sceneService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected List<Scene> compute() throws Throwable {
        return sceneService.getScenes();
    }
}
