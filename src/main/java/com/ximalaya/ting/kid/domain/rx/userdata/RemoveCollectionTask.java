/*
 * Removes a resource from the selected child's collection. It mirrors AddCollectionTask: the
 * resource comes from setResId, and compute resolves the selected child's UserDataService at run
 * time and returns the Boolean from removeCollection.
 */
package com.ximalaya.ting.kid.domain.rx.userdata;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.agegroup.AccountUseCase;
import com.ximalaya.ting.kid.domain.service.AccountService;

public class RemoveCollectionTask extends AccountUseCase<Boolean> {

    private ResId resId;

    public RemoveCollectionTask(AccountService accountService,
                                WorkExecutorProvider workExecutorProvider,
                                ResultSchedulerProvider resultSchedulerProvider) {
        super(accountService, workExecutorProvider, resultSchedulerProvider);
    }

    // Returns a fresh task for the same resource.
    public RemoveCollectionTask copy() {
        // Creates a new instance with the same service, providers and resId, so the same removal
        // can be issued through a separate task object.
        RemoveCollectionTask copy = new RemoveCollectionTask(accountService, workExecutorProvider, resultSchedulerProvider);
        copy.setResId(resId);
        return copy;
    }

    @Override
    protected Boolean compute() throws Throwable {
        // getSelectedChild is evaluated on each compute call, so the removal applies to whichever
        // child is selected when the task executes.
        return accountService.getUserDataService(accountService.getSelectedChild()).removeCollection(resId);
    }

    public RemoveCollectionTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }

}
