/*
 * A horizontal exercise view for read-aloud questions. It shows a question, records the learner's
 * voice and sends the audio to a speech-scoring engine. Each microphone PCM buffer goes through
 * the resampler and is fed to AIEngineHelper. When the recording view reports it has finished, the
 * leftover resampled audio is flushed and the engine is stopped. The recording path and duration
 * then go to IFollowListener. The engine's score comes back later through EnglishScoreListener or
 * ChineseScoreListener. curState holds the pause/resume behaviour for the current phase: topic
 * audio playback or recording.
 */
package com.ximalaya.ting.kid.widget.example

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lanvatia.model.request.ChineseSentenceRequest
import com.lanvatia.model.request.EnglishSentenceRequest
import com.lanvatia.model.result.ChineseSentenceResult
import com.lanvatia.model.result.EngineSentenceResult
import com.ximalaya.mediaprocessor.PcmResample
import com.ximalaya.ting.android.xmrecorder.XmRecorder
import com.ximalaya.ting.android.xmrecorder.AudioCapturer.DataListener
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.common.AIEngineHelper
import com.ximalaya.ting.kid.domain.model.example.ExampleConst
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleTopic
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.permission.PermissionManager
import com.ximalaya.ting.kid.service.startup.RecordInitTask
import com.ximalaya.ting.kid.widget.example.base.IExampleAudioCtl
import com.ximalaya.ting.kid.widget.example.base.IExampleState
import kotlinx.android.synthetic.main.view_example_exercise_follow.view.*
import java.io.File

class ExampleFollowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Receives every outward event: topic audio requests, scores, errors, the stop-record tap and
     * the finished recording file.
     */
    var followListener: IFollowListener? = null

    private val recordState: RecordingState by lazy { RecordingState() }
    private val audioPlayState: AudioPlayState by lazy { AudioPlayState() }

    private val outAnim: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(150)
    }

    private val inAnim: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(150)
    }

    private var position = 0
    private lateinit var curQues: ExampleQuestion

    //读题时长不能为0，置默认值
    private val defaultDuration = 7000L

    private val pcmResample: PcmResample by lazy { PcmResample() }

    /**
     * Runs for each microphone buffer. It resamples into an output array the same size as the
     * input and feeds only the first oBLen samples, converted to bytes, to the engine. Buffers
     * that yield no output samples are dropped.
     */
    private val pcmCallback = DataListener { pcmData ->
        val inBuf = pcmData.array()
        val out = ShortArray(inBuf.size)
        val oBLen = pcmResample.Resample(inBuf, inBuf.size, out, out.size)
        if (oBLen > 0) {
            val outBuf = toByteArray(out, oBLen)
            AIEngineHelper.getInstance().engineFeed(outBuf, outBuf.size)
        }
    }

    /**
     * Created once and registered again on every English start, so the same listener object is
     * reused across attempts.
     */
    private val aiEngineListener: AIEngineHelper.IAIEngineResultListener<EngineSentenceResult> by lazy {
        EnglishScoreListener(this)
    }

    private val aiChineseListener: AIEngineHelper.IAIEngineResultListener<ChineseSentenceResult> by lazy {
        ChineseScoreListener(this)
    }

    /**
     * Set on the UI thread by the score listeners. It falls back to 0 when the engine result or
     * its overall field is null.
     */
    var score: Int = 0

    /**
     * Posted one second after the recording view enters state 2, so the stop button appears after
     * a delay. release removes it if it is still pending.
     */
    private val stopRecordRunnable = Runnable { findViewById<TextView>(R.id.tvStopRecord).visibility = VISIBLE }

    /**
     * Points to audioPlayState when the question has topic audio and to recordState once recording
     * starts. It is cleared to null when recording completes.
     */
    var curState: IExampleState? = null

    private val stateChangeListener = object : ExampleAudioRecordingView.OnStateChangeListener {
        override fun onStateChanged(oldState: Int, newState: Int) {
            // newState is one of the recording view's state flags
            when (newState) {
                1 -> {
                    tvStopRecord.visibility = GONE
                    tvStateInfo.visibility = VISIBLE
                    tvStateInfo.text = "请认真听"
                }
                2 -> {
                    tvStateInfo.visibility = View.GONE
                    handler.postDelayed(stopRecordRunnable, 1000)
                }
                // In this branch, the recorder is stopped first so no new PCM reaches the
                // resampler. Then the resampler is drained into the engine. The path and duration
                // are read before stopRecorder releases the recorder.
                4 -> {
                    tvStateInfo.visibility = VISIBLE
                    tvStopRecord.visibility = GONE
                    curState = null
                    xmRecorder.stopRecord()
                    flushAndStopEngine()
                    val path = xmRecorder.audioFilePath
                    // Converts milliseconds to whole seconds; for example, 7500 ms becomes 7.
                    val duration = (XmRecorder.getDurationMs() / 1000).toLong()
                    stopRecorder()
                    followListener?.onRecordComplete(path, duration)
                }
                8 -> {
                    tvStateInfo.visibility = VISIBLE
                    tvStateInfo.text = context.getString(com.miroria.pad.tingkid.R.string.your_voice)
                }
                16 -> {
                    Logger2.log("ExampleFollowView", "PLAYING_DONE")
                }
            }
        }
    }

    /**
     * The user-initiated way to end recording. It hides the button and makes the recording view
     * finish, which leads to the state-4 branch above.
     */
    private fun onStopRecordClick() {
        findViewById<TextView>(R.id.tvStopRecord).visibility = GONE
        findViewById<ExampleAudioRecordingView>(R.id.exampleAudioRecord).finishRecording()
        followListener?.onStopRecord()
    }

    init {
        LayoutInflater.from(context).inflate(com.miroria.pad.tingkid.R.layout.view_example_exercise_follow, this, true)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Must be set before any state change so that every transition of the recording view
        // reaches stateChangeListener.
        exampleAudioRecord.setStateChangeListener(stateChangeListener)

        tvStopRecord.setOnClickListener {
            onStopRecordClick()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Can be called directly as well as on detach. It cancels the delayed button reveal, releases
     * the recorder and releases the engine.
     */
    fun release() {
        removeCallbacks(stopRecordRunnable)
        stopRecorder()
        AIEngineHelper.getInstance().engineRelease()
    }

    fun pauseRecordingView() {
        findViewById<ExampleAudioRecordingView>(R.id.exampleAudioRecord).pauseRecording()
    }

    fun startRecordingView() {
        findViewById<ExampleAudioRecordingView>(R.id.exampleAudioRecord).advanceState()
    }

    fun resumeRecordingView() {
        findViewById<ExampleAudioRecordingView>(R.id.exampleAudioRecord).resumeRecording()
    }

    /**
     * Resets the view for a new question. It stores the position that is later reported with the
     * score, rebinds the topic and returns the recording view to idle. A question without topic
     * text fails at the non-null assertion.
     */
    fun showQuestion(position: Int, question: ExampleQuestion) {
        this.position = position
        this.curQues = question
        fadeOut()

        val questionDetail: ExampleTopic? = question.question

        tvStopRecord.visibility = GONE
        tvStateInfo.visibility = VISIBLE
        tvStateInfo.text = "请认真听"
        exampleQuestionTopic.setTitle("跟读题")
        // readDuration is treated as seconds and turned into milliseconds. For example, 5 gives
        // 5000 ms, while a null topic or a value of 0 falls back to defaultDuration of 7000 ms.
        exampleAudioRecord.setDuration(if ((questionDetail?.readDuration ?: 0L) == 0L) defaultDuration else questionDetail!!.readDuration * 1000)
        exampleAudioRecord.resetToIdle()
        exampleQuestionTopic.setFollow(true)
        exampleQuestionTopic.disableImgAudio()
        exampleQuestionTopic.bindExample(question.questionType, questionDetail!!.text, questionDetail.picture, questionDetail.audio)
        exampleQuestionTopic.exampleTopicListener = topicListener

        // Only question types that have audio make topic playback the current pausable state. For
        // other types, curState is left as it was.
        if (ExampleConst.hasAudio(question.questionType)) {
            audioPlayState.audioCtl = exampleQuestionTopic
            audioPlayState.audioId = questionDetail.audio
            curState = audioPlayState
            followListener?.onTopicAudioShow(exampleQuestionTopic, questionDetail.audio)
        }

        fadeIn()

    }

    private val topicListener = object : ExampleTopicView.ExampleTopicListener {
        override fun onAudioClick(exampleTopicView: ExampleTopicView, audioId: Long) {
            // Disables the audio button once it is tapped. checkPermissionAndStart enables it
            // again if the microphone permission is refused.
            exampleTopicView.disableImgAudio()
            followListener?.onTopicAudioClick(exampleQuestionTopic, audioId)
        }
    }

    /**
     * Only Activity contexts go through the runtime permission request. Any other context starts
     * recording straight away.
     */
    fun checkPermissionAndStart() {
        if (context is Activity) {
            PermissionManager
                .withActivity(context as Activity)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        startRecording()
                    } else {
                        exampleQuestionTopic.enableImgAudio()
                        if (context is BaseActivity) {
                            (context as BaseActivity).showToast(com.miroria.pad.tingkid.R.string.permission_deny_perm_record)
                        } else {
                            Toast.makeText(
                                context.applicationContext,
                                com.miroria.pad.tingkid.R.string.permission_deny_perm_record,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
        } else {
            startRecording()
        }
    }

    /**
     * Requires the current question to have non-empty text. If the text is empty, onError is
     * reported and nothing is started. The engine is started with that text before the microphone
     * opens, so the first PCM buffers have somewhere to go.
     */
    private fun startRecording() {
        val content = curQues.question?.text
        if (TextUtils.isEmpty(content)) {
            followListener?.onError()
            return
        }
        curState = recordState

        //开启语音引擎
        if (curQues.isEnVoiceTest) {//英语
            AIEngineHelper.getInstance().registerAIEngineResultListener(aiEngineListener)
            AIEngineHelper.getInstance().engineStart(context, EnglishSentenceRequest(curQues.question?.text))
        } else {
            AIEngineHelper.getInstance().registerAIEngineResultListener(aiChineseListener)
            AIEngineHelper.getInstance().engineStart(context, ChineseSentenceRequest(curQues.question?.text))
        }
        //开启录音
        xmRecorder.startMic()

        findViewById<ExampleAudioRecordingView>(R.id.exampleAudioRecord).advanceState()
    }

    /**
     * Any exception from stopping or releasing the recorder is swallowed, so this can be called
     * when nothing is recording.
     */
    private fun stopRecorder() {
        try {
            val recorder = XmRecorder.getInstance()
            recorder?.stopRecord()
            recorder?.release()
        } catch (ignore: Exception) {
        }
    }

    /**
     * Drains the resampler in chunks of up to 1024 samples, feeding each one to the engine, until
     * Flush returns zero or less. Only then is engineStop called, so the engine receives the tail
     * of the audio before it stops.
     */
    private fun flushAndStopEngine() {
        while (true) {
            val outPcm = ShortArray(1024)
            val oBLen = pcmResample.Flush(outPcm, 1024)
            if (oBLen <= 0) {
                Logger2.e("ExampleFollowView", "Resample Flush complete ")
                AIEngineHelper.getInstance().engineStop()
                break
            }
            val outBuf = toByteArray(outPcm, oBLen)
            AIEngineHelper.getInstance().engineFeed(outBuf, outBuf.size)
        }
    }

    /**
     * Creates the shared recorder when none exists and attaches pcmCallback only at that moment.
     * An existing instance is returned as it is.
     */
    private val xmRecorder: XmRecorder
        get() {
            if (XmRecorder.getInstance() == null) {
                XmRecorder.createInstance(RecordInitTask.buildRecordParams())
                val recorder = XmRecorder.getInstance()
                recorder?.setMicCallback(pcmCallback)
            }
            return XmRecorder.getInstance()!!
        }

    /**
     * Cancels the opposite animator first so the two never drive alpha at the same time.
     */
    private fun fadeOut() {
        if (inAnim.isRunning) {
            inAnim.cancel()
        }
        outAnim.duration = 150
        outAnim.start()
    }

    private fun fadeIn() {
        if (outAnim.isRunning) {
            outAnim.cancel()
        }
        inAnim.duration = 150
        inAnim.start()
    }

    /**
     * Writes the first `short` samples as little-endian 16-bit values, two bytes per sample. For
     * example, 0x1234 becomes 0x34 then 0x12, and 3 samples give 6 bytes. A count of 0 returns an
     * empty array without entering the loop.
     */
    private fun toByteArray(shorts: ShortArray, short: Int): ByteArray {
        val bytes = ByteArray(short shl 1)
        var i = 0
        while (short > 0) {
            bytes[i * 2] = (shorts[i].toInt() and 0x00FF).toByte()
            bytes[i * 2 + 1] = (shorts[i].toInt() shr 8).toByte()
            i++
            if (i >= short) {
                break
            }
        }
        return bytes
    }

    interface IFollowListener {
        fun onTopicAudioClick(audioCtrl: IExampleAudioCtl, audioId: Long)
        fun onTopicAudioShow(audioCtrl: IExampleAudioCtl, audioId: Long)
        fun onScoreComplete(pos: Int, score: Int)
        fun onError()
        fun onStopRecord()
        fun onRecordComplete(path: String, duration: Long)
    }

    /**
     * Pausing abandons the attempt: it stops the recorder, flushes and stops the engine, deletes
     * the partial audio file and releases the recorder. Resuming starts a new engine session with
     * the same question text and reopens the microphone.
     */
    inner class RecordingState : IExampleState {

        override fun pause() {
            pauseRecordingView()
            xmRecorder.stopRecord()
            flushAndStopEngine()
            val path = xmRecorder.audioFilePath
            deleteFile(path)
            stopRecorder()
        }

        override fun resume() {
            resumeRecordingView()
            if (curQues.isEnVoiceTest) {
                AIEngineHelper.getInstance().registerAIEngineResultListener(aiEngineListener)
                AIEngineHelper.getInstance().engineStart(context, EnglishSentenceRequest(curQues.question?.text))
            } else {
                AIEngineHelper.getInstance().registerAIEngineResultListener(aiChineseListener)
                AIEngineHelper.getInstance().engineStart(context, ChineseSentenceRequest(curQues.question?.text))
            }
            //开启录音
            xmRecorder.startMic()
        }

        private fun deleteFile(path: String) {
            if (TextUtils.isEmpty(path)) {
                return
            }
            val recordFile = File(path)
            if (recordFile.exists()) {
                recordFile.delete()
            }
        }

    }

    /**
     * Resuming asks the listener to show the topic audio again for the stored audioId.
     */
    inner class AudioPlayState : IExampleState {
        var audioId = 0L
        lateinit var audioCtl: IExampleAudioCtl

        override fun pause() {
        }

        override fun resume() {
            followListener?.onTopicAudioShow(exampleQuestionTopic, audioId)
        }

    }

    /**
     * Holds the view directly, and view.post moves the work onto the view's UI thread. The engine
     * is released before onScoreComplete is delivered with the question position.
     */
    class EnglishScoreListener(private val view: ExampleFollowView) : AIEngineHelper.IAIEngineResultListener<EngineSentenceResult> {

        override fun onSuccess(result: EngineSentenceResult?) {
            view.post {
                view.score = result?.result?.overall ?: 0
                AIEngineHelper.getInstance().engineRelease()
                view.followListener?.onScoreComplete(view.position, view.score)
            }
        }

        override fun onError() {
        }

    }

    /**
     * Same flow as the English listener, but it reads the overAll field of the Chinese result.
     */
    class ChineseScoreListener(private val view: ExampleFollowView) : AIEngineHelper.IAIEngineResultListener<ChineseSentenceResult> {
        override fun onSuccess(result: ChineseSentenceResult?) {
            view.post {
                val overAll = result?.result?.overAll ?: 0
                view.score = overAll
                AIEngineHelper.getInstance().engineRelease()
                view.followListener?.onScoreComplete(view.position, view.score)
            }
        }

        override fun onError() {
        }
    }

}
