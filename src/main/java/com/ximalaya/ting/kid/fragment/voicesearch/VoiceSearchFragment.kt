/*
 * Runs a voice search screen. Tapping the start button checks the network and SDK readiness,
 * starts speech recognition through the SDK and arms a long listening timeout; each partial ASR
 * text from the observer re-arms a shorter silence timeout. An NLU result with the "play" intent
 * is parsed, written into the play-state fields and passed to dealNluResult, which opens the
 * result screen or shows a toast and then calls resetAsrState to return to idle. Tapping a hot
 * word stops recording and sends that text as a query instead. The isListening flag, the two
 * pending timeout runnables and whether the observer is attached are the state these paths share.
 */
package com.ximalaya.ting.kid.fragment.voicesearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.JaltalorLog
import com.jaltalor.platform.utils.GsonHelper
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.baseutils.VoicePlayer
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.search.viewmodel.SearchHotWordViewModel
import com.ximalaya.ting.kid.service.play.OldPlayState
import com.ximalaya.ting.kid.util.VoicePlayUtils
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver
import com.ximalaya.xiaoya.XiaoyaSDK
import com.ximalaya.xiaoya.bean.NluResult
import com.ximalaya.xiaoya.observer.ASRResultObserver
import com.miroria.pad.tingkid.R
import com.miroria.wear.xiaoyaos.nlu.KidNluCallback
import com.miroria.wear.xiaoyaos.nlu.XYSdkHelper
import com.miroria.wear.xiaoyaos.wear.ui.voice_search.AudioFocusHelper
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluSlots
import kotlinx.android.synthetic.main.fragment_voice_search.*
import org.json.JSONObject

/**
 * Screen with its own back button and no title bar or divider; the content comes from
 * fragment_voice_search.
 */
class VoiceSearchFragment: SlideTitleFragment() {


    override fun isTitleBarEnabled() = false

    override fun isDividerVisible() = false

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_voice_search
    }


    /**
     * True from a start tap until the next reset. Both observer callbacks check it, so results
     * that arrive after listening stops are dropped.
     */
    private var isListening = false
    private var voicePlayer: VoicePlayer? = null
    private var loadingAnimation: AnimationDrawable? = null
    /**
     * Config flag; once set, prepareVoiceSearch no longer plays the cached intro voice.
     */
    private val playedPrefKey = "voice_search_play"

    /**
     * Longest wait after a start tap for the first ASR callback; handleAsrResult cancels it on any
     * callback.
     */
    private val listenTimeoutMs = 15000L
    /**
     * Silence window. It is re-armed only when the ASR text changes, so recognition stops 2000 ms
     * after the text last changed.
     */
    private val asrTimeoutMs = 2000L

    private val asrResultObserver = object : ASRResultObserver() {
        override fun onASRResultReceive(asrResult: String) {
            handleAsrResult(asrResult)
        }

        override fun onNluResultReceive(sid: String, nluResult: NluResult?) {
            super.onNluResultReceive(sid, nluResult)

            var hasData = false

            nluResult?.let {

                // Any intent other than "play" shows a toast and ends the session. The return
                // leaves onNluResultReceive, so the empty-result toast below is not shown as well.
                if ("play" != nluResult.intent) {
                    ToastUtils.showSingleToast(context, "我还不会这个技能哦，正在努力学习中～")
                    resetAsrState()
                    return
                }

                val nluResultPayload = GsonHelper.fromJson(nluResult.payload, KidNluPayload::class.java)
                // The payload is parsed before this check, but nothing is used if listening has
                // already stopped.
                if (!isListening) {//聆听停止后
                    return
                }

                val nluResultSlots = GsonHelper.fromJson(nluResult.slots, KidNluSlots::class.java)

                OldPlayState.state = 7
                OldPlayState.sessionId = sid
                // An empty album id is stored when the payload has no player item.
                OldPlayState.albumId = if (nluResultPayload.playerItemInfo != null) nluResultPayload.playerItemInfo.albumId else ""
                OldPlayState.isFromVoice = true
                JaltalorLog.debug(logTag, "nluResult sid的值 $sid")

                dealNluResult(nluResultPayload, nluResultSlots?.content)
                hasData = true
            }
            // Reached only when nluResult is null, because every non-null path either returns
            // early or sets hasData.
            if (!hasData) {
                resetAsrState()
                ToastUtils.showSingleToast(context, getString(R.string.voice_search_tips_asr_empty))
            }
        }

        // Payload-only NLU callbacks are ignored; results are handled only through the overload
        // that carries a sid.
        override fun onNluResultReceive(payload: String?) {}
    }

    private val voiceSearchHelper by lazy { AudioFocusHelper() }
    private var asrElapsedMs = 0L
    private var asrStartMs = 0L
    private var lastAsrText = ""

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SearchHotWordViewModel::class.java)
    }

    /**
     * Runs listenTimeoutMs after startListening unless an ASR callback cancels it first, and only
     * asks the SDK to stop recognizing.
     */
    private val listenTimeoutRunnable = Runnable {
        setRecognizing(false)
    }

    private val asrTimeoutRunnable = object : Runnable {
        override fun run() {
            JaltalorLog.debug(logTag, "mRecordAudioTimeoutRun: run() call timeout")
            tvAsrState?.removeCallbacks(null)
            setRecognizing(false)
        }

    }

    private fun handleAsrResult(asrResult: String) {
        // Every ASR callback cancels the overall listen timeout, even one that comes after
        // listening stopped.
        removePendingTask(listenTimeoutRunnable)
        JaltalorLog.debug(logTag, "asrResult mIsListening", isListening)
        if (!isListening) {
            return
        }
        try {
            val content = asrResult
            // Example: a callback with isEnd false and asr "abc" re-arms the 2000 ms timer and
            // shows the normal tip. A later callback with the same "abc" leaves that timer
            // running. A missing key throws a JSONException, which is caught below.
            val resultJson = JSONObject(content)

            val isEndFinal = resultJson.getBoolean("isEnd")
            val asrString = resultJson.getString("asr")

            //未收到新数据重设超时
            if (lastAsrText != asrString) {
                removePendingTask(asrTimeoutRunnable)
                postTaskDelayed(asrTimeoutRunnable, asrTimeoutMs)
            }
            lastAsrText = asrString

            JaltalorLog.debug(logTag, "asrResult isEnd", isEndFinal, "asrString", asrString)

            val isEmptyString = TextUtils.isEmpty(asrString)

            // On the final segment the silence timer is cancelled. Empty text resets the screen.
            // Non-empty text leaves isListening true, so the NLU result that follows is accepted.
            if (isEndFinal) {
                //结束录音
                JaltalorLog.info(logTag, "asrResult asr end")
                removePendingTask(asrTimeoutRunnable)
                if (isEmptyString) {
                    resetAsrState()
                }
                // Example: a start at 10000 ms and an end at 13500 ms of elapsed realtime report
                // "3500". The value is then cleared for the next session.
                asrElapsedMs = SystemClock.elapsedRealtime() - asrStartMs
                TraceReporter.report(TraceEventId.VOICE_SEARCH_ASR_RECORD_TIME, null, Pair.create("time", asrElapsedMs.toString()))
                asrElapsedMs = 0
                return
            }

            if (isEmptyString) {
                return
            }

            showTips(true, R.string.voice_search_tips_normal)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * toggleListening flips the flag, so this starts listening only from the idle state. The start
     * button is hidden while listening.
     */
    private fun startListening() {
        JaltalorLog.info(logTag, "clickStartAsr 开始拾音")
        asrElapsedMs = 0L
        asrStartMs = SystemClock.elapsedRealtime()

        TraceReporter.report(TraceEventId.VOICE_SEARCH_ASR_RECORD, null)

        postTaskDelayed(listenTimeoutRunnable, listenTimeoutMs)

        toggleListening()

    }

    /**
     * 控制开始结束列配
     */
    private fun toggleListening() {
        showTips(false, R.string.voice_search_tips_normal)
        isListening = !isListening

        updateLoadingUi(this.isListening)

        setRecognizing(isListening)
    }

    /**
     * The parameter shadows the field of the same name. Clearing lastAsrText means the first text
     * of the next session always re-arms the silence timer.
     */
    private fun setRecognizing(isListening: Boolean) {
        JaltalorLog.debug(logTag, "handleRecognize isListening", isListening)
        lastAsrText = ""
        if (!isListening) {
            XYSdkHelper.getInstance().stopRecognize()
        } else {
            XYSdkHelper.getInstance().startRecognize()
        }
    }

    private fun initViews() {
        showTips(isVisible = false, r = R.string.voice_search_tips_normal)
        updateLoadingUi(this.isListening)
        // The cast throws unless the loading image is an AnimationDrawable. loadingAnimation is
        // still null during the updateLoadingUi call just above, so that call starts and stops no
        // animation.
        loadingAnimation = ivAsrLoading.drawable as AnimationDrawable
        ivAsrLoading.visibility = View.INVISIBLE
        // A hot-word tap cancels any recording in progress and sends the tapped text as an NLU
        // text query.
        flyInTips.setOnTextClickListener { _, text ->
            TraceReporter.report(TraceEventId.VOICE_SEARCH_KEY_WORKS, null, Pair.create("title", text))

            stopVoicePlayer()
            isListening = false
            updateLoadingUi(false)

            // 中断录音
            setRecognizing(false)
            // The voice observer is detached so late voice results do not compete with the typed
            // query. It is attached again in onResumeView, or here when no result screen opens.
            XiaoyaSDK.getInstance().removeASRResultObserver(asrResultObserver)

            XYSdkHelper.getInstance().queryText(text, object : KidNluCallback {
                override fun onSucceed(payload: KidNluPayload?) {
                    if (payload?.playerItemInfo == null && isResumed) {
                        XiaoyaSDK.getInstance().addASRResultObserver(asrResultObserver)
                    }
                    // dealNluResult calls resetAsrState in both of its branches, so the screen is
                    // idle after every successful query.
                    dealNluResult(payload, text)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    if (isResumed) {
                        XiaoyaSDK.getInstance().addASRResultObserver(asrResultObserver)
                    }
                    // The failure path does not reset; listening and the loading UI were already
                    // cleared before the query was sent.
                    ToastUtils.showShortToast(context, errorMsg)
                    JaltalorLog.debug(logTag,"onFailed() called with: errorCode = $errorCode, errorMsg = $errorMsg")
                }
            })
        }
    }

    private fun bindClickListeners() {

        ivBack.setOnClickListener {
            TraceReporter.report(TraceEventId.VOICE_SEARCH_BACK, null)
            popBack2()
        }

        // 设置完成监听
        ivAnimCat.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Rewinds the cat animation to its first frame after each play, so the next tap
                // starts from the beginning.
                ivAnimCat?.progress = 0f
            }
        })

        ivStartAsr.setOnClickListener {

            // Audio focus is requested before the network and SDK checks, so it is held even when
            // the tap returns early. onDestroyView releases it.
            voiceSearchHelper.requestFocus(context)

            if (!NetworkUtils.isNetworkAvailable(it.context)) {
                showTips(false, R.string.voice_search_tips_net_error)
                Toast.makeText(it.context, R.string.voice_search_tips_net_error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!XYSdkHelper.getInstance().isXySdkInited) {
                // The storage toast appears only for init fail code -2; every other not-ready
                // state gets the wait toast and no recording starts.
                if (!XiaoyaSDK.getInstance().isSdkInited && XiaoyaSDK.getInstance().initFailCode() == -2) {
                    Toast.makeText(it.context, "啊哦，你的存储空间不足", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else {
                    Toast.makeText(it.context, "准备中，请等待", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            stopVoicePlayer()
            ivAnimCat?.playAnimation()
            startListening()
        }
    }

    private fun observeTips() {
        // New hot words restart the fly-in loop and show the content. An error switches to the
        // network error view, and onRetry reloads the words.
        viewModel.hotWords.observe(viewLifecycleOwner, LiveDataObserver(object : LiveDataObserver.OnDataChangeListener<List<String>> {
            override fun onDataChange(data: List<String>?) {
                flyInTips.setData(data)
                flyInTips.startLoop()
                showContent()
            }

            override fun onError(e: Throwable?) {
                showNetworkError()
            }

        }))

    }

    override fun onRetry() {
        super.onRetry()
        viewModel.loadHotWords()
    }

    private fun prepareVoiceSearch() {
        // The SDK is initialized here only if it is not ready yet; the start button refuses to
        // record until it is.
        if (!XYSdkHelper.getInstance().isXySdkInited) {
            XYSdkHelper.getInstance().initSdk(getTingApplication().baseContext)
        }
        // The intro voice plays only on the first visit for which the flag is unset. The player is
        // kept so taps and view destruction can stop it.
        if (!getConfigService().getBoolean(playedPrefKey, false)) {
            voicePlayer =  VoicePlayUtils.playCachedVoice("dict_app_search_voice_url")
            getConfigService().putBoolean(playedPrefKey, true)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareVoiceSearch()
        bindClickListeners()
        initViews()
        observeTips()
    }

    override fun onStart() {
        super.onStart()
        // Every restart of the fragment returns it to idle and stops any recognition left running.
        resetAsrState()
    }

    override fun onDestroyView() {
        voiceSearchHelper.abandonFocus(context)
        removePendingTask(listenTimeoutRunnable)
        stopVoicePlayer()
        setRecognizing(false)
        // Detached here and in onPauseView, attached in onResumeView, so results reach the screen
        // only while its view is resumed.
        XiaoyaSDK.getInstance().removeASRResultObserver(asrResultObserver)
        tvAsrState?.removeCallbacks(null)
        super.onDestroyView()
    }

    override fun onPauseView() {
        super.onPauseView()
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_VOICE_SEARCH)
        XiaoyaSDK.getInstance().removeASRResultObserver(asrResultObserver)
    }

    override fun onResumeView() {
        super.onResumeView()
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_VOICE_SEARCH)
        XiaoyaSDK.getInstance().addASRResultObserver(asrResultObserver)
    }

    /**
     * Can be called repeatedly. Each call cancels both timers, clears the flag and the last text,
     * stops the SDK and shows the start button.
     */
    private fun resetAsrState() {
        lastAsrText = ""
        removePendingTask(asrTimeoutRunnable)
        removePendingTask(listenTimeoutRunnable)
        isListening = false
        updateLoadingUi(isListening)
        setRecognizing(isListening)
        showTips(false, R.string.voice_search_tips_normal)
    }

    /**
     * A payload with a player item opens the result screen with the spoken or typed text. A null
     * payload or one without a player item shows a toast. Both cases end in resetAsrState.
     */
    private fun dealNluResult(nluResultPayload: KidNluPayload?, content: String?) {

        nluResultPayload?.playerItemInfo?.let {
            VoiceSearchResultFragment.launch(this, nluResultPayload, content)
        }
        if (nluResultPayload?.playerItemInfo == null) {

            JaltalorLog.debug(logTag, "nluResult dealNlu is null ")

            ToastUtils.showShortToast(context, "找不到数据")
        }

        resetAsrState()
    }

    private fun showTips(isVisible: Boolean, r: Int) {
        tvTips?.text = resources.getString(r)
    }

    private fun stopVoicePlayer() {
        voicePlayer?.stop()
    }

    /**
     * Swaps the start button with the loading image and switches the status text. The animation
     * calls are no-ops until initViews has stored the drawable.
     */
    private fun updateLoadingUi(isListening: Boolean) {
        if (!isListening) {
            ivStartAsr?.visibility = View.VISIBLE
            ivAsrLoading?.visibility = View.INVISIBLE
            tvAsrState?.text = resources.getString(R.string.voice_search_start_asr)
            loadingAnimation?.stop()
        } else {
            ivStartAsr?.visibility = View.INVISIBLE
            ivAsrLoading?.visibility = View.VISIBLE
            loadingAnimation?.start()
            tvAsrState?.text = resources.getString(R.string.voice_search_listening)
        }
    }
}
