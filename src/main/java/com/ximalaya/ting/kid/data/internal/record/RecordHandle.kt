/*
 * Store contract for Record objects keyed by ResId, supporting single and batch removal, clearing
 * and release.
 */
package com.ximalaya.ting.kid.data.internal.record

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.record.Record

interface RecordHandle {

    fun put(record: Record)

    fun get(resId: ResId): Record?

    fun clear()

    fun remove(resId: ResId)

    fun remove(resIds: List<ResId>)

    fun release()
}
