package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.platform.http.api.qiwu.QiwuApi;
import com.jaltalor.platform.http.bean.qiwu.BaseEntity;
import com.jaltalor.platform.http.bean.qiwu.WorkInfo;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;

/**
 * Takes {workId, workName}, makes sure the work info is loaded (from the static cache, or from the
 * server and then cached), and passes the work name on so the conversation can open that work.
 */
class LoadWorkInfoFunction implements Func1<String[], Observable<String>> {

    final InteractiveStoryFragment fragment;

    LoadWorkInfoFunction(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Observable<String> call(String[] work) {
        final String workId = work[0];
        final String workName = work[1];
        if (InteractiveStoryFragment.workCache.getEntity(workId) != null) {
            return QiwuApi.AccountService.createObservable(workName);
        }
        return QiwuApi.Client.queryWorkInfo(workId, workName).flatMap(new Func1<BaseEntity<WorkInfo>, Observable<String>>() {
            @Override
            public Observable<String> call(BaseEntity<WorkInfo> entity) {
                InteractiveStoryFragment.workCache.putEntity(workId, entity);
                return QiwuApi.AccountService.createObservable(workName);
            }
        });
    }
}
