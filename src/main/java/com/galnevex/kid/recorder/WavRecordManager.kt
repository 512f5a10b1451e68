/*
 * Records microphone audio into a WAV file through a single shared WavRecorder, named from the
 * creation time. getInstance builds the manager, which fixes the output path and creates the
 * recorder. start, stop and the read-only properties pass straight through to that recorder. A
 * recorder only starts from its idle state, so each manager records once; to record again, call
 * release() and then getInstance.
 */
package com.galnevex.kid.recorder

import android.content.Context

import com.galnevex.kid.recorder.io.CacheDirManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WavRecordManager private constructor(context: Context) {

    private var outputPath: String
    private var recorder: WavRecorder

    companion object {

        private var instance: WavRecordManager? = null

        /**
         * The context is only used when the instance is created; later calls get the existing
         * manager whatever context they pass.
         */
        @JvmStatic
        fun getInstance(context: Context): WavRecordManager? {
            if (WavRecordManager.instance == null) {
                synchronized(WavRecorder::class.java) {
                    if (WavRecordManager.instance == null) {
                        WavRecordManager.instance = WavRecordManager(context)
                    }
                }
            }
            return WavRecordManager.instance
        }

    }

    private fun createOutputPath(context: Context): String {
        val date = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
        val result = CacheDirManager.getInstance(context).recOutPath + "x_kid_" + date + ".wav"
        return result
    }

    init {
        CacheDirManager.getInstance(context).recOutPath
        outputPath = createOutputPath(context)
        recorder = WavRecorder(outputPath)
    }

    val duration: Long
        get() = recorder.getRecordedLength()

    val recordPath: String
        get() = recorder.getRecordPath()

    val isRecording: Boolean
        get() = recorder.isRecording()

    // 4: stopped, 8: failed
    val isStoppedOrFailed: Boolean
        get() = recorder.getRecordState() == 4 || recorder.getRecordState() == 8

    /**
     * Clearing the singleton after quitting lets the next getInstance build a new manager with a
     * fresh timestamped path.
     */
    fun release() {
        recorder.quit()
        WavRecordManager.instance = null
    }

    fun start() {
        recorder.startRecording()
    }

    fun stop() {
        recorder.stopRecording()
    }
}
