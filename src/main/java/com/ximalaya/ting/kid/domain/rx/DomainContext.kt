/*
 * Bundles a service locator, a work executor provider and a result scheduler provider into one
 * context, and keeps a single global instance in the companion. Callers must run init before
 * getGlobalDomainContext, because a lateinit field throws UninitializedPropertyAccessException
 * until it is assigned. Calling init again replaces the global instance.
 */
package com.ximalaya.ting.kid.domain.rx

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ServiceLocator

/**
 * The constructor is private, so the shown code creates instances only inside init.
 */
class DomainContext private constructor(
    serviceManager: ServiceLocator,
    executorProvider: WorkExecutorProvider,
    schedulerProvider: ResultSchedulerProvider
) {

    private var serviceManager: ServiceLocator
    private var executorProvider: WorkExecutorProvider
    private var schedulerProvider: ResultSchedulerProvider

    init {
        this.serviceManager = serviceManager
        this.executorProvider = executorProvider
        this.schedulerProvider = schedulerProvider
    }

    fun getSchedulerProvider(): ResultSchedulerProvider {
        return schedulerProvider
    }

    fun getServiceManager(): ServiceLocator {
        return serviceManager
    }

    fun getExecutorProvider(): WorkExecutorProvider {
        return executorProvider
    }

    companion object {
        private lateinit var manager: ServiceLocator
        private lateinit var executorProvider: WorkExecutorProvider
        private lateinit var schedulerProvider: ResultSchedulerProvider
        private lateinit var domainContext: DomainContext

        fun getGlobalDomainContext(): DomainContext {
            return domainContext
        }

        /**
         * 保存全局依赖并创建全局 DomainContext
         */
        fun init(
            serviceManager: ServiceLocator,
            workExecutorProvider: WorkExecutorProvider,
            resultSchedulerProvider: ResultSchedulerProvider
        ) {
            manager = serviceManager
            executorProvider = workExecutorProvider
            schedulerProvider = resultSchedulerProvider
            // The context is built only after all three fields are assigned, so it receives the
            // new dependencies; a context returned earlier keeps its old references.
            domainContext = DomainContext(manager, executorProvider, schedulerProvider)
        }
    }
}
