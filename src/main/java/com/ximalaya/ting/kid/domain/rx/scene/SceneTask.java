/*
 * Base for use cases that read scene data. It keeps the SceneService given at construction so
 * subclasses can use it from compute, and passes the executor and scheduler providers up to
 * MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.scene;

import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.SceneService;

public abstract class SceneTask<R> extends MaybeUseCase<R> {

    protected SceneService sceneService;

    public SceneTask(SceneService sceneService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.sceneService = sceneService;
    }
}
