/*
 * Serves one page of tracks from the shared TracksCache when PreloadTracksTask has stored it under
 * the same resId and pagingRequest, and otherwise from TrackRepository. resId and pagingRequest
 * are lateinit and must be assigned before compute runs.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.track.Track
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.preload.repository.TrackRepository

class CachedTracksTask(workExecutorProvider:WorkExecutorProvider,
                       resultSchedulerProvider:ResultSchedulerProvider)
 : MaybeUseCase<PagingData<Track>>(workExecutorProvider,resultSchedulerProvider) {

    lateinit var resId: ResId
    lateinit var pagingRequest: PagingRequest

    override fun compute(): PagingData<Track> {
        val preloadTrackKey = PreloadTrackKey(resId, pagingRequest)
        // A single lookup decides the source, and a miss means a fresh fetch.
        return TracksCache.getInstance().get(preloadTrackKey)
            ?: TrackRepository.getInstance().fetchTracks(resId, pagingRequest)
    }
}
