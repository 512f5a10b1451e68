/*
 * Does for ordinary tracks what the bgm filter does for background music: it wraps a download
 * callback and lets through only events whose task is a DownloadTrack. A single-task event for any
 * other type is dropped. A list event is cut down to a new list holding only the DownloadTrack
 * items. onPrepareError is passed on unfiltered because it has only an id.
 */
package com.ximalaya.ting.kid.service.download.callback

import com.ximalaya.download.android.DownloadTask
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack
import com.ximalaya.ting.kid.domain.service.listener.IKidDownloadTaskCallback

/**
 * Final by Kotlin default, unlike the open bgm filter, so it cannot be subclassed.
 */
class TrackFilterCallback(private val callback: IKidDownloadTaskCallback) : IKidDownloadTaskCallback {

    override fun onAdd(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onAdd(data)
        }
    }

    override fun onComplete(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onComplete(data)
        }
    }

    override fun onDelete(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onDelete(data)
        }
    }

    override fun onDownloadProgress(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onDownloadProgress(data)
        }
    }

    override fun onError(data: DownloadTask, errorCode: Int, msg: String?) {
        if (data is DownloadTrack) {
            callback.onError(data, errorCode, msg)
        }
    }

    override fun onPause(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onPause(data)
        }
    }

    override fun onPrepare(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onPrepare(data)
        }
    }

    /**
     * Forwarded for every id, since there is no task here to test against DownloadTrack.
     */
    override fun onPrepareError(errTrackId: Long) {
        callback.onPrepareError(errTrackId)
    }

    override fun onStart(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onStart(data)
        }
    }

    override fun onWait(data: DownloadTask) {
        if (data is DownloadTrack) {
            callback.onWait(data)
        }
    }

    /**
     * Always calls the wrapped callback, even with an empty list; for [bgm, track] the callback
     * receives only the track.
     */
    override fun onAdd(datas: List<DownloadTask>) {
        // A new list is built on each call, so the input list is untouched and the kept items stay
        // in their input order.
        callback.onAdd(ArrayList<DownloadTask>().apply {
            datas.forEach {
                if (it is DownloadTrack) {
                    add(it)
                }
            }
        })
    }

    override fun onDelete(datas: List<DownloadTask>) {
        callback.onDelete(ArrayList<DownloadTask>().apply {
            datas.forEach {
                if (it is DownloadTrack) {
                    add(it)
                }
            }
        })
    }

    override fun onPause(datas: List<DownloadTask>) {
        callback.onPause(ArrayList<DownloadTask>().apply {
            datas.forEach {
                if (it is DownloadTrack) {
                    add(it)
                }
            }
        })
    }

    override fun onWait(datas: List<DownloadTask>) {
        callback.onWait(ArrayList<DownloadTask>().apply {
            datas.forEach {
                if (it is DownloadTrack) {
                    add(it)
                }
            }
        })
    }

    /**
     * In a mixed batch, progress for bgm tasks is dropped while track progress still arrives.
     */
    override fun onDownloadProgress(datas: List<DownloadTask>) {
        callback.onDownloadProgress(ArrayList<DownloadTask>().apply {
            datas.forEach {
                if (it is DownloadTrack) {
                    add(it)
                }
            }
        })
    }
}
