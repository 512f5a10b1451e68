/*
 * Gives the injection factories their objects. Each method reads the global DomainContext at call
 * time and returns its scheduler provider, executor provider or a service from its service
 * manager. None of the methods caches, so the result follows whatever global context is current
 * when a factory asks.
 */
package com.ximalaya.ting.kid.di;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.rx.DomainContext;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.CopyrightService;
import com.ximalaya.ting.kid.domain.service.PaymentService;
import com.ximalaya.ting.kid.domain.service.SceneService;

public class ServiceModule {

    ResultSchedulerProvider resultSchedulerProvider() {
        // The global domain context must be set up before any factory calls this.
        return DomainContext.Companion.getGlobalDomainContext().getSchedulerProvider();
    }

    WorkExecutorProvider workExecutorProvider() {
        return DomainContext.Companion.getGlobalDomainContext().getExecutorProvider();
    }

    AccountService accountService() {
        // Services come from the context's service manager, not straight from the context as the
        // two providers above do.
        return DomainContext.Companion.getGlobalDomainContext().getServiceManager().getAccountService();
    }

    ContentService contentService() {
        return DomainContext.Companion.getGlobalDomainContext().getServiceManager().getContentService();
    }

    PaymentService paymentService() {
        return DomainContext.Companion.getGlobalDomainContext().getServiceManager().getPaymentService();
    }

    CopyrightService copyrightService() {
        return DomainContext.Companion.getGlobalDomainContext().getServiceManager().getCopyrightService();
    }

    SceneService sceneService() {
        return DomainContext.Companion.getGlobalDomainContext().getServiceManager().getSceneService();
    }

    /**
     * Returns a new MutableLiveData on each call, so no two callers share one instance.
     */
    MutableLiveData liveData() {
        return new MutableLiveData<>();
    }

}
