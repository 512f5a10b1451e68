/*
 * Reports the home page dialog's view and click as page events. Each has its own event id and
 * type, uses currPage "首页", and is built in a new TraceBuilder on every call.
 */
package com.ximalaya.ting.kid.trace

import com.ximalaya.ting.android.xmtrace.TraceConfigManager

internal object HomeDialogTracker {
    fun trackDialogClick() {
        val builder = TraceConfigManager.TraceBuilder()
        builder.setPageEventId(57160)
        builder.setPageEventType("dialogClick")
        builder.put("currPage", "首页")
        builder.send()
    }

    fun trackDialogView() {
        val builder = TraceConfigManager.TraceBuilder()
        builder.setPageEventId(57159)
        builder.setPageEventType("dialogView")
        builder.put("currPage", "首页")
        builder.send()
    }
}
