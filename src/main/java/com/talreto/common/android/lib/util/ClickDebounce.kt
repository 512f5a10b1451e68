package com.talreto.common.android.lib.util

class ClickDebounce {

    companion object {
        /**
         * One timestamp for the whole process, shared by every caller and every screen.
         */
        private var lastClickTime: Long = 0

        // Clicks less than 400 ms apart count as a double click
        fun isDoubleClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            val timeSpanMillis = currentTime - lastClickTime
            val timeD = timeSpanMillis < 400
            // Updated on every call, so a steady run of clicks each under 400 ms apart keeps
            // returning true.
            lastClickTime = currentTime
            return timeD
        }
    }
}
