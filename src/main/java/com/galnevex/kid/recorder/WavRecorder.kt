/*
 * Captures 16 kHz mono 16-bit PCM from the microphone with AudioRecord and writes it to a WAV
 * file. The constructor sets up the AudioRecord and starts the worker. startRecording sets the
 * state to recording and resumes the worker. Its doWork loop writes a 44-byte placeholder, appends
 * each buffer it reads, and on exit writes the real header over the placeholder. stopRecording and
 * quit end the loop by changing the volatile recordState, which both threads read. The state
 * returns to idle only inside initRecorder, so an instance records at most once.
 */
package com.galnevex.kid.recorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.util.Log

import com.galnevex.kid.recorder.io.WavHeader
import com.galnevex.kid.recorder.thread.RecordThread

import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

class WavRecorder constructor(outputPath: String) : RecordThread("WavRecorder") {

    private var recordFile: File
    private var audioRecord: AudioRecord? = null

    // 0: idle, 1: recording, 4: stopped, 8: failed, 16: quit
    @Volatile
    private var recordState = 0
    /**
     * Set from AudioRecord.getMinBufferSize; it is both the AudioRecord buffer and the size of
     * each read in doWork.
     */
    private var bufferSize: Int = 0

    private var sampleRate = 16000
    private var channelConfig = AudioFormat.CHANNEL_IN_MONO
    private var audioFormat = AudioFormat.ENCODING_PCM_16BIT

    private var silentReads = 0
    /**
     * Counts ERROR_INVALID_OPERATION reads over this recorder's life and is never reset, so the
     * third one fails the recording.
     */
    private var errorCount = 0

    init {
        recordFile = File(outputPath)
        // On success initRecorder calls start(), launching the worker thread; startRecording later
        // calls resumeWork().
        initRecorder(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    }

    /**
     * Leaves an already initialized AudioRecord alone and drops an uninitialized one. If the
     * minimum buffer size is an error code, it returns with the state still idle, no AudioRecord
     * and no worker started, so startRecording later refuses. If construction throws or the new
     * AudioRecord is not initialized, the state becomes 8 and the AudioRecord is released.
     */
    private fun initRecorder(sampleRate: Int, channelConfig: Int, audioFormat: Int) {
        if (null != audioRecord && audioRecord?.state == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord = null
        } else if (null != audioRecord && audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
            Log.e("WavRecorder", "The AudioRecord has been initialed yet.There is no need to re-init again.")
            return
        }

        this.sampleRate = sampleRate
        this.channelConfig = channelConfig
        this.audioFormat = audioFormat
        try {
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e("WavRecorder", "Get AudioRecord buffer size error")
                return
            }
            recordState = 0
            audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate, channelConfig, audioFormat, bufferSize)
        } catch (e: IllegalArgumentException) {
            recordState = 8
            releaseAudioRecord()
        }
        if (audioRecord == null || audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
            Log.e("WavRecorder", "Init AudioRecord Error")
            recordState = 8
            releaseAudioRecord()
            return
        }

        Log.i("WavRecorder", "output path:" + recordFile.absolutePath)
        start()
    }

    private fun releaseAudioRecord() {
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
    }

    private fun writeWavHeader() {
        val wavFile = recordFile
        val sampleRate = sampleRate.toLong()
        // Any config other than CHANNEL_IN_MONO counts as two channels.
        val channels = if (channelConfig == AudioFormat.CHANNEL_IN_MONO) 1 else 2

        if (!wavFile.exists()) {
            Log.e("WavRecorder", "${wavFile.absolutePath} not exist")
            return
        }
        if (!wavFile.isFile) {
            Log.e("WavRecorder", "${wavFile.absolutePath} is a directory")
            return
        }

        // fileSize is the audio length after the 44-byte header. The RIFF size field is 36 plus
        // that, e.g. 32000 bytes of audio gives 32036.
        val fileSize = wavFile.length() - 44
        val totalSize = fileSize + 36
        // With the defaults, 16000 * 1 * 2 gives 32000 bytes per second.
        val byteRate = sampleRate * channels * 2 // BITS_PER_SAMPLE 16.

        // Mode rw does not truncate, so only the bytes at offset 0 are overwritten and the
        // recorded audio stays.
        RandomAccessFile(wavFile, "rw").use { raf ->
            raf.seek(0)
            raf.write(WavHeader.buildWavHeader(fileSize, totalSize, sampleRate, channels, byteRate))
        }
    }

    /**
     * Runs while recordState is 1 and returns whether to write the header. It returns true when
     * another call changes the state and ends the loop, and false after the third
     * ERROR_INVALID_OPERATION. Opening the FileOutputStream discards any earlier content of the
     * file.
     */
    override fun doWork() {
        val hasRecordData = FileOutputStream(recordFile).use { outputStream ->
            // Space for the WAV header, filled in by writeWavHeader.
            outputStream.write(ByteArray(44))
            val byteArray = ByteArray(this@WavRecorder.bufferSize)
            while (recordState == 1) {
                val read = audioRecord!!.read(byteArray, 0, this@WavRecorder.bufferSize)
                when {
                    read > 0 -> {
                        silentReads = 0
                        outputStream.write(byteArray, 0, read)
                        outputStream.flush()
                    }
                    read == 0 -> {
                        silentReads++
                    }
                    else -> { // read < 0
                        // Negative codes other than ERROR_INVALID_OPERATION are ignored, and the
                        // loop reads again.
                        when (read) {
                            AudioRecord.ERROR_INVALID_OPERATION -> {
                                errorCount++
                                if (errorCount >= 3) {
                                    // Failed: the next start (XMCocosBridgeActivity.startRecord)
                                    // releases this recorder for a new one.
                                    recordState = 8
                                    handleError("AudioRecord.read 返回小于0! read == AudioRecord.ERROR_INVALID_OPERATION. msg:" + StringBuilder()
                                            .append("\n手机型号:").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                                            .append("\n系统版本:").append(Build.VERSION.RELEASE)
                                            .append(" (").append(Build.VERSION.SDK_INT).append(")"), null)
                                    return@use false
                                }
                                // Below three errors, the AudioRecord is rebuilt with the saved
                                // parameters and restarted, and the loop keeps appending to the
                                // same file.
                                releaseAudioRecord()
                                val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
                                audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize)
                                if (audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
                                    audioRecord?.startRecording()
                                }
                            }
                        }
                    }
                }
            }
            outputStream.flush()
            return@use true
        }

        // The header is written only after use has closed the stream, so the length it reads
        // covers every byte written.
        if (hasRecordData){
            writeWavHeader()
        }
    }

    override fun onCleanup() {
        releaseAudioRecord()
    }

    /**
     * Setting state 16 before quitting the thread ends the doWork loop, and afterwards both
     * startRecording and stopRecording refuse.
     */
    override fun quit() {
        recordState = 16
        super.quit()
    }

    /**
     * Byte length of the file, which includes the 44-byte header once doWork has opened it;
     * File.length() gives 0 while the file does not exist.
     */
    fun getRecordedLength(): Long {
        return recordFile.length()
    }

    fun getRecordPath(): String {
        return recordFile.absolutePath
    }

    fun getRecordState(): Int {
        return recordState
    }

    fun isRecording(): Boolean {
        return recordState == 1
    }

    /**
     * Needs an initialized AudioRecord and state 0, otherwise it only logs, so a recorder that was
     * stopped, failed or quit cannot start again.
     */
    fun startRecording() {
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            Log.e("WavRecorder", "Please init before staring record")
            return
        }

        if (recordState != 0) {
            val msg = "should be IDLE when starting record,cur state is $recordState "
            Log.d("WavRecorder", msg)
            return
        }

        // The state must be 1 before resumeWork(), or doWork's loop would exit at once.
        recordState = 1
        try {
            Log.d("WavRecorder", "start record")
            audioRecord?.startRecording()
            resumeWork()
        } catch (e: IllegalStateException) {
            val msg = "start record problems"
            Log.d("WavRecorder", msg)
            // If startRecording throws, resumeWork() is skipped and the state becomes 8.
            recordState = 8
        }
    }

    /**
     * Acts only while recording. pause() runs before the state changes to 4. That change ends
     * doWork's loop, which then writes the header, and stop() halts the AudioRecord. An
     * IllegalStateException sets the state to 8.
     */
    fun stopRecording() {
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            Log.e("WavRecorder", "Please init before stopping record")
            return
        }

        if (recordState != 1) {
            val msg = "should be RECORDING when stopping record,cur state is $recordState"
            Log.d("WavRecorder", msg)
            return
        }

        try {
            Log.d("WavRecorder", "stop record")
            pause()
            recordState = 4
            audioRecord?.stop()
        } catch (e: IllegalStateException) {
            val msg = "stop record problems"
            Log.d("WavRecorder", msg)
            recordState = 8
        }
    }
}
