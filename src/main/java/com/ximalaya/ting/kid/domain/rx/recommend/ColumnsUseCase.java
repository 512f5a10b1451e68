/*
 * Loads the columns for one column id through the content service on the work executor, and
 * delivers the result through MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.column.Columns;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class ColumnsUseCase extends ContentUseCase<Columns> {
    /**
     * Stays zero until setColumnId is called; compute sends whatever value is set when it runs.
     */
    private long columnId;

    public ColumnsUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Columns compute() throws Throwable {
        return contentService.getColumns(columnId);
    }

    public ColumnsUseCase setColumnId(long columnId) {
        this.columnId = columnId;
        return this;
    }
}
