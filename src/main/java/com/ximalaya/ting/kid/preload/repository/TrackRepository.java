/*
 * Makes the asynchronous track page use case usable as a blocking call. Concurrent calls for the
 * same resource and page share one in-flight request: the first caller registers it and starts a
 * copied use case, and the others block on its latch. The success or failure callback records the
 * result, drops the map entry and releases all waiters, so nothing is cached once a request
 * completes.
 */
package com.ximalaya.ting.kid.preload.repository;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.rx.recommend.TracksUseCase;
import com.ximalaya.ting.kid.preload.PreloadTrackKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class TrackRepository {

    /**
     * Holds only in-flight requests, guarded by the same monitor that fetchTracks and both
     * callbacks synchronize on.
     */
    private Map<PreloadTrackKey, PendingRequest> pendingRequests = new HashMap<>();

    @Inject
    TracksUseCase trackService;

    public static TrackRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The result is stored before the latch is released so that woken threads read it; removing
     * the entry lets the next call fetch the data again.
     */
    private void onPageLoaded(PendingRequest pendingRequest, PreloadTrackKey key, PagingData<Track> pagingData) throws Exception {
        synchronized (TrackRepository.this) {
            pendingRequest.data = pagingData;
            pendingRequests.remove(key);
            pendingRequest.latch.countDown();
        }
    }

    private void onPageFailed(PendingRequest pendingRequest, PreloadTrackKey key, Throwable throwable) throws Exception {
        synchronized (TrackRepository.this) {
            pendingRequest.error = throwable;
            pendingRequests.remove(key);
            pendingRequest.latch.countDown();
        }
    }

    /**
     * 异步转同步
     */
    public PagingData<Track> fetchTracks(ResId resId, PagingRequest pagingRequest)throws Throwable {

        // Sharing depends on HashMap lookup, so calls share a request only when their keys are
        // equal under PreloadTrackKey's equals and hashCode.
        PreloadTrackKey key = new PreloadTrackKey(resId, pagingRequest);

        PendingRequest pendingRequest;

        // 单次请求,不重复请求
        synchronized (this) {

            pendingRequest = pendingRequests.get(key);

            if (pendingRequest == null) {

                pendingRequest = new PendingRequest();

                pendingRequests.put(key, pendingRequest);

                // The injected use case is copied so that each request has its own resId and
                // paging settings.
                TracksUseCase trackService = this.trackService.copy();
                trackService.setResId(resId);
                trackService.setPagingRequest(pagingRequest);

                PendingRequest tmpPendingRequest = pendingRequest;

                trackService.execute(
                        (result) -> onPageLoaded(tmpPendingRequest, key, result),
                        (err) -> onPageFailed(tmpPendingRequest, key, err));
            }
        }

        // Waits with no timeout, so the use case must call back on a thread other than the one
        // blocked here.
        pendingRequest.latch.await();

        // On failure, each waiting thread rethrows the same Throwable instead of receiving data.
        if (pendingRequest.error != null) {
            throw pendingRequest.error;
        }

        return pendingRequest.data;
    }

    private TrackRepository() {
        TingApplication.getInstance().getAppComponent().inject(this);
    }

    private static class InstanceHolder {
        public static final TrackRepository instance = new TrackRepository();
    }

    private static class PendingRequest {

        public PagingData<Track> data;
        public CountDownLatch latch = new CountDownLatch(1);
        public Throwable error;
    }
}
