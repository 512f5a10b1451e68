/*
 * Sends analytics events for the Bobo loading page, the Bobo new page, and album entry and swipe
 * in the player. Each method builds a fresh TraceConfigManager.TraceBuilder, sets the event id,
 * and adds a type or page event type where one is given. It then adds its fields and sends the
 * event; nothing is kept between calls.
 */
package com.ximalaya.ting.kid.trace

import com.ximalaya.ting.android.xmtrace.TraceConfigManager
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail

internal object BoboTracker {
    /**
     * The two end methods use setId alone, while their start counterparts use setIdWithType with
     * the page name.
     */
    fun trackBoboLoadingEnd() {
        val traceBuilder = TraceConfigManager.TraceBuilder()
        traceBuilder.setId(53859)
        traceBuilder.put("currPage", "boBoLoading")
        traceBuilder.send()
    }

    /**
     * Null isEnterSuccess or loadStep values are passed to put as they are.
     */
    fun trackBoboLoading(isEnterSuccess: String?, loadStep: String?, pageLoadDurationMillis: Long) {
        val traceBuilder = TraceConfigManager.TraceBuilder()
        traceBuilder.setIdWithType(53857, "boBoLoading")
        traceBuilder.put("isEnterSuccess", isEnterSuccess)
        traceBuilder.put("loadStep", loadStep)
        // The duration is sent as its plain millisecond count, e.g. 1500L becomes "1500".
        traceBuilder.put("pageLoadDuration", pageLoadDurationMillis.toString())
        traceBuilder.put("currPage", "boBoLoading")
        traceBuilder.send()
    }

    fun trackBoboNewPageEnd() {
        val traceBuilder = TraceConfigManager.TraceBuilder()
        traceBuilder.setId(53856)
        traceBuilder.put("currPage", "boBoNewPage")
        traceBuilder.send()
    }

    fun trackBoboNewPage() {
        val traceBuilder = TraceConfigManager.TraceBuilder()
        traceBuilder.setIdWithType(53854, "boBoNewPage")
        traceBuilder.put("currPage", "boBoNewPage")
        traceBuilder.send()
    }

    fun trackAlbumEnter(
        detail: AlbumDetail?,
        trackId: Long,
        entryType: String
    ) {

        // Without album details, no event is sent at all.
        if (detail == null) {
            return
        }
        val traceBuilder = TraceConfigManager.TraceBuilder()
        traceBuilder.setId(53860)
        //音频专辑的内容来源
        traceBuilder.put("sourceId", detail.sourceId.toString())
        //专辑的付费类型
        traceBuilder.put("albumPaymentType", detail.tracePaymentType)
        //专辑类型
        traceBuilder.put("albumType", detail.type.toString())
        //专辑id
        traceBuilder.put("albumId", detail.id.toString())
        //专辑title
        traceBuilder.put("albumTitle", detail.name)
        //音频id
        traceBuilder.put("trackId", trackId.toString())
        //入口类型
        traceBuilder.put("entryType", entryType)
        traceBuilder.put("currPage", "player_album")
        traceBuilder.send()
    }

    fun trackAlbumSlip(detail: AlbumDetail?, trackId: Long, entryType: String) {
        if (detail == null) {
            return
        }
        val traceBuilder = TraceConfigManager.TraceBuilder()

        // Unlike trackAlbumEnter, this sends a page event of type "slipPage", with the same album
        // fields plus exploreType.
        traceBuilder.setPageEventId(53861)
        traceBuilder.setPageEventType("slipPage")
        //音频专辑的内容来源
        traceBuilder.put("sourceId", detail.sourceId.toString())
        //专辑的付费类型
        traceBuilder.put("albumPaymentType", detail.tracePaymentType)
        //专辑类型
        traceBuilder.put("albumType", detail.type.toString())
        //专辑id
        traceBuilder.put("albumId", detail.id.toString())
        //专辑title
        traceBuilder.put("albumTitle", detail.name)
        //音频id
        traceBuilder.put("trackId", trackId.toString())
        //入口类型
        traceBuilder.put("entryType", entryType)
        traceBuilder.put("currPage", "player_album")
        traceBuilder.put("exploreType", "player_album")
        traceBuilder.send()
    }
}
