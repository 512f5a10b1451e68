/*
 * Runs every record operation on the given looper's thread through a handler, so operations run
 * one at a time in call order. Writes go to the local operator first, then to the optional remote
 * one, which is bound to the local operator at construction. Only get waits for its result.
 * release quits the looper after the operations queued before it.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import android.os.Looper
import android.os.Message
import com.ximalaya.ting.kid.baseutils.QuitSafeHandler
import com.ximalaya.ting.kid.data.internal.record.RecordHandle
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.record.Record
import java.util.concurrent.CountDownLatch

class RecordManager(
    private val looper: Looper,
    private val localOperator: LocalOperator,
    private val remoteOperator: RemoteOperator? = null
):RecordHandle {
    init {
        remoteOperator?.bind(localOperator)
    }

    private var handler = object :QuitSafeHandler(looper){
        override fun handleMessage(msg: Message) {
            msg.callback.run()
        }
    }

    private fun sendMessage(runnable: Runnable):Boolean{
        return handler.post(runnable)

    }

    override fun clear() {
        sendMessage(Runnable {
            localOperator.clear()
        })
    }

    override fun get(resId: ResId): Record? {
        var record:Record? = null
        // The caller blocks until the looper thread has read the record. Calling get from that
        // same thread would wait forever, because the posted lookup could never run.
        val latch = CountDownLatch(1)
        sendMessage(Runnable {
            record = localOperator.get(resId = resId)
            latch.countDown()
        })
        latch.await()
        return record
    }

    override fun put(record: Record) {
        sendMessage(Runnable {
            localOperator.put(record = record)
            remoteOperator?.put(record = record)
        })
    }

    override fun release() {
        sendMessage(Runnable {
            localOperator.release()
            remoteOperator?.release()
            // The looper quits only after both operators are released, inside the same queued
            // task.
            handler.quitLooper()
        })
    }


    override fun remove(resId: ResId) {
        sendMessage(Runnable {
            localOperator.remove(resId = resId)
            remoteOperator?.remove(resId = resId)
        })
    }

    override fun remove(resIds: List<ResId>) {
        sendMessage(Runnable {
            localOperator.remove(resIds = resIds)
            remoteOperator?.remove(resIds = resIds)
        })
    }
}
