/*
 * Fetches a page of tracks from TrackRepository and, on success, puts it in TracksCache under a
 * key of resId and pagingRequest, where CachedTracksTask looks for it. start passes the private
 * success and failure handlers to the inherited execute. Failures are only logged and nothing is
 * cached. Calling execute with consumers throws, which leaves start as the way to run the task.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.track.Track
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.preload.repository.TrackRepository
import io.reactivex.functions.Consumer

 class PreloadTracksTask (workExecutorProvider:WorkExecutorProvider ,
                           resultSchedulerProvider: ResultSchedulerProvider)
  : MaybeUseCase<PagingData<Track>>(workExecutorProvider,resultSchedulerProvider) {

     lateinit var resId:ResId
     lateinit var pagingRequest:PagingRequest

     override fun compute(): PagingData<Track> {
         return TrackRepository.getInstance().fetchTracks(resId, pagingRequest)
    }


    private fun onPreloadSuccess(data: PagingData<Track>) {
        Logger2.log("PreloadTracks", "preload success: $data")
        // The key is built from the fields at callback time, so they must not change between start
        // and completion.
        TracksCache.getInstance().put(PreloadTrackKey(resId, pagingRequest), data)
    }

    private fun onPreloadFailure(e: Throwable) {
        Logger2.log("PreloadTracks", "preload failure: $e")
    }

    override fun start() {
        super.execute(Consumer {
            this.onPreloadSuccess(it)
        }, Consumer {
           this.onPreloadFailure(it)
        })
    }

    override fun execute(successConsumer: Consumer<in PagingData<Track>>?, errorConsumer: Consumer<Throwable>?) {
        throw UnsupportedOperationException("use execute() with none parameters version instead.")
    }

}
