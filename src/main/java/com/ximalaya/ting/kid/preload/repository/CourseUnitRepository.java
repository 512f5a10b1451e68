/*
 * Turns the asynchronous course-unit page task into a blocking call. Threads asking for the same
 * resource and page share one pending request: the first thread creates it and starts a copied
 * task, and the others wait on the same latch. The task's success or failure callback stores the
 * data or the error, removes the map entry and releases every waiter. A later call with the same
 * key therefore starts a new request.
 */
package com.ximalaya.ting.kid.preload.repository;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.rx.course.CourseUnitsTask;
import com.ximalaya.ting.kid.preload.PreloadCourseUnitKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class CourseUnitRepository {

    /**
     * Holds only requests that are still in flight. It is guarded by this object's monitor, which
     * the callbacks also take.
     */
    private Map<PreloadCourseUnitKey, PendingRequest> pendingRequests = new HashMap<>();

    @Inject
    CourseUnitsTask courseUnitService;

    public static CourseUnitRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The data is set before countDown so that threads woken by the latch see it. Removing the key
     * means results are not cached.
     */
    private void onPageLoaded(PendingRequest pendingRequest, PreloadCourseUnitKey key, PagingData<CourseUnit> pagingData) throws Exception {
        synchronized (CourseUnitRepository.this) {
            pendingRequest.data = pagingData;
            pendingRequests.remove(key);
            pendingRequest.latch.countDown();
        }
    }

    private void onPageFailed(PendingRequest pendingRequest, PreloadCourseUnitKey key, Throwable throwable) throws Exception {
        synchronized (CourseUnitRepository.this) {
            pendingRequest.error = throwable;
            pendingRequests.remove(key);
            pendingRequest.latch.countDown();
        }
    }

    /**
     * 异步转同步
     */
    public PagingData<CourseUnit> fetchCourseUnits(ResId resId, PagingRequest pagingRequest) throws Throwable{

        // Requests are matched through HashMap, so two calls share a request only when their keys
        // are equal under PreloadCourseUnitKey's equals and hashCode.
        PreloadCourseUnitKey key = new PreloadCourseUnitKey(resId, pagingRequest);

        PendingRequest pendingRequest;

        // 单次请求,不重复请求
        synchronized (this) {

            pendingRequest = pendingRequests.get(key);

            if (pendingRequest == null) {

                pendingRequest = new PendingRequest();

                pendingRequests.put(key, pendingRequest);

                // Each request configures its own copy, so concurrent fetches never overwrite each
                // other's resId and page on the injected task.
                CourseUnitsTask courseUnitService = this.courseUnitService.copy();
                courseUnitService.setResId(resId);
                courseUnitService.setPagingRequest(pagingRequest);

                PendingRequest tmpPendingRequest = pendingRequest;

                courseUnitService.execute(
                        (result) -> onPageLoaded(tmpPendingRequest, key, result),
                        (err) -> onPageFailed(tmpPendingRequest, key, err));
            }
        }

        // Blocks the calling thread with no timeout until a callback counts down, so those
        // callbacks must arrive on a different thread.
        pendingRequest.latch.await();

        // Every thread waiting on a failed request rethrows the same Throwable.
        if (pendingRequest.error != null) {
            throw pendingRequest.error;
        }

        return pendingRequest.data;
    }

    private CourseUnitRepository() {
        TingApplication.getInstance().getAppComponent().inject(this);
    }

    private static class InstanceHolder {
        public static final CourseUnitRepository instance = new CourseUnitRepository();
    }

    private static class PendingRequest {

        public PagingData<CourseUnit> data;
        public CountDownLatch latch = new CountDownLatch(1);
        public Throwable error;
    }
}
