/*
 * Stores a Record through the UserDataService held by UserDataTask and emits that same Record.
 * Both setRecord and setUserDataService must be called before the task runs, since compute reads
 * both fields.
 */
package com.ximalaya.ting.kid.domain.rx.userdata;

import com.ximalaya.ting.kid.domain.model.record.Record;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;

public class PutRecordTask extends UserDataTask<Record> {

    private Record record;

    public PutRecordTask(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Record compute() throws Throwable {
        userDataService.putRecord(record);
        // Returns the input rather than a service result, so subscribers get back exactly the
        // record they passed in.
        return record;
    }

    public PutRecordTask setRecord(Record record) {
        this.record = record;
        return this;
    }

}
