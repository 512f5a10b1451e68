/*
 * Loads one read-aloud item by resId, then takes one recording through capture, scoring and
 * posting. onRetry fetches the item, and onItemLoaded shows the idle state. A record tap asks for
 * the mic permission; startRecording opens an engine session and the mic, and a second tap calls
 * finishRecordingOf, which drains the resampler and shows the voice test dialog. The dialog
 * listener then shows the result, starts over or uploads, and the upload listener hands a matching
 * upload id to postReadRecord. recordPathOf, scoreInfoOf, wrongWordListOf, durationSec and
 * resampler carry one take between these steps.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.lanvatia.model.request.ChineseParagraphRequest
import com.lanvatia.model.request.EnglishParagraphRequest
import com.miroria.pad.tingkid.R
import com.ximalaya.mediaprocessor.PcmResample
import com.ximalaya.ting.android.upload.UploadManager
import com.ximalaya.ting.android.upload.callback.ItemListener
import com.ximalaya.ting.android.upload.model.IToUploadObject
import com.ximalaya.ting.android.upload.model.UploadItem
import com.ximalaya.ting.android.xmrecorder.AudioCapturer
import com.ximalaya.ting.android.xmrecorder.XmRecorder
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.common.AIEngineHelper
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.service.AccountService
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadRecord
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadTrack
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo
import com.ximalaya.ting.kid.domain.model.upload.WrongWord
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.permission.PermissionManager
import com.ximalaya.ting.kid.service.startup.RecordInitTask
import com.ximalaya.ting.kid.util.FileUtils
import com.ximalaya.ting.kid.widget.WrongWordView
import com.ximalaya.ting.kid.widget.dialog.VoiceTestDialog
import com.ximalaya.ting.kid.widget.example.ExamplePlayCtlView
import kotlinx.android.synthetic.main.fragment_example_record.*
import java.io.File
import java.nio.ShortBuffer

/**
 * Read-aloud item of an example class. The child reads the item's text while it is recorded and
 * scored by the speech engine; the score and wrong words are shown, and for logged-in users the
 * recording is uploaded and posted as the item's answer. The result listeners live in
 * [ChineseParagraphResultListener] and [EnglishParagraphResultListener].
 */
class ExampleRecordFragment : BaseLandscapeFragment(), BaseDialogFragmentCallback {

    /**
     * Fetches the item for resId. It is lateinit, so it must be set before onRetry or
     * onDestroyView uses it.
     */
    lateinit var exampleItemInfoUseCase: ExampleUnitItemTask

    /**
     * Posts the answer built in postReadRecord. It is stopped in onDestroyView, like the fetch
     * task.
     */
    lateinit var postExampleItemUseCase: PostExampleUnitItemTask

    /**
     * Read from the arguments or from a new intent. When it is null, onRetry shows the network
     * error and sends no request.
     */
    private var resId: ResId? = null

    /**
     * Assigned only in onItemLoaded, and only for an item whose read text is not empty.
     */
    lateinit var curExampleItemInfo: ExampleUnitItem

    /** Path of the last finished take, kept after the recorder is released. */
    var recordPathOf: String? = null

    /**
     * Cleared by showIdleState. postReadRecord sends it as JSON, and showResult shows 0 when it is
     * null.
     */
    var scoreInfoOf: ScoreInfo? = null

    /**
     * Wrapped in WrongWord for the post and passed to wrongWordView; when it is null, an empty
     * list is shown.
     */
    var wrongWordListOf: List<Int>? = null

    /**
     * Created on first use with voiceTestListener attached, so the same dialog instance is reused
     * for each take.
     */
    val voiceTestDialogOf: VoiceTestDialog by lazy {
        VoiceTestDialog().apply { setListener(voiceTestListener) }
    }

    /**
     * Whole seconds of the last finished take, sent as the record's duration.
     */
    private var durationSec: Long = 0L

    /**
     * Non-null from startRecording until the take is drained or discarded. While it is null,
     * feedAudioBuffer drops incoming buffers.
     */
    private var resampler: PcmResample? = null

    /**
     * Its pending tasks are removed in onDestroyView.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * One result listener per language, created lazily. startRecording registers it before
     * engineStart.
     */
    private val chineseResultListener by lazy { ChineseParagraphResultListener(this) }

    private val englishResultListener by lazy { EnglishParagraphResultListener(this) }

    /**
     * Mic samples are resampled to the engine's 16 kHz before they are fed. Only a positive
     * resampled length is fed.
     */
    private val micListener = AudioCapturer.DataListener { buffer -> feedAudioBuffer(buffer) }

    private fun feedAudioBuffer(buffer: ShortBuffer) {
        val pcm = resampler ?: return
        val buf = buffer.array()
        val dest = ShortArray(buf.size)
        // dest is as long as the input. Resample returns how many shorts it wrote, and only that
        // many are converted and fed.
        val resampled = pcm.Resample(buf, buf.size, dest, dest.size)
        if (resampled > 0) {
            val bytes = FileUtils.shortsToBytes(dest, resampled)
            AIEngineHelper.getInstance().engineFeed(bytes, bytes.size)
        }
    }

    /**
     * Runs the task on the main thread; it is dropped when the view is already gone.
     */
    fun runOnMainThread(task: Runnable) {
        // The view check happens when the task runs, so a task posted just before the view goes is
        // dropped.
        mainHandler.post {
            if (view != null) {
                task.run()
            }
        }
    }

    // Public so the result listeners can tell guests from logged-in users.
    public override fun getAccountService(): AccountService {
        return super.getAccountService()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_example_record
    }

    /**
     * Swipe-back is off; the screen is left through imgClassBack or onBackPressed, and
     * onBackPressed discards an active take.
     */
    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments give the item's resId and the section title; the item itself is fetched by
        // onRetry.
        arguments?.let {
            resId = it.getParcelable("example_read_resId")
            tvSectionTitle.text = it.getString("example_section_title")
        }
        tingApplication.getAppComponent().inject(this)
        imgClassBack.setOnClickListener { onBackPressed() }
        btnRecord.setOnClickListener { onRecordClick() }
        playCtlView.playCtlListener = playCtlListener
        // Removed again in onDestroyView. When there is no UploadManager instance, nothing is
        // registered.
        UploadManager.getInstanceOrNull()?.addListener(uploadListener)
    }

    override fun handleNewIntent(intent: Intent?): Boolean {
        // An intent without extras goes to the base class. One with extras switches the screen to
        // another item and fetches it.
        val bundle = intent?.extras ?: return super.handleNewIntent(intent)
        resId = bundle.getParcelable("example_read_resId")
        tvSectionTitle.text = bundle.getString("example_section_title")
        onRetry()
        return true
    }

    override fun onRetry() {
        if (resId == null) {
            showNetworkError()
            return
        }
        // Exceptions thrown synchronously are logged and shown through showErrorFor, without the
        // toast that onLoadError adds.
        try {
            showErrorState()
            exampleItemInfoUseCase.setResId(resId)
            exampleItemInfoUseCase.execute(
                { item -> onItemLoaded(item) },
                { e -> onLoadError(e) }
            )
        } catch (e: Throwable) {
            Logger2.d(logTag, e)
            showErrorFor(e)
        }
    }

    private fun onItemLoaded(item: ExampleUnitItem) {
        // An item without text to read is treated as a load error.
        val read = item.read
        if (read == null || TextUtils.isEmpty(read.readText)) {
            showToastFromRes(R.string.tips_loading_error)
            showNetworkError()
            return
        }
        curExampleItemInfo = item
        tvReadTitle.text = read.readTitle
        tvReadText.text = read.readText
        updateNextButtonText(item.instructionId, item.id)
        showIdleState()
        showContent()
    }

    private fun onLoadError(e: Throwable) {
        showToastFromRes(R.string.tips_loading_error)
        showErrorFor(e)
    }

    private fun updateNextButtonText(instructionId: Long, itemId: Long) {
        // Only a previous fragment that is an IExampleItemNavigator sets the label: "完成" on its
        // last item, otherwise "下一小节". Any other caller leaves the view's own text.
        if (previousFragment is IExampleItemNavigator) {
            val navigator = previousFragment as IExampleItemNavigator
            playCtlView.setNextText(
                if (navigator.isLastItem(instructionId, itemId)) "完成" else "下一小节"
            )
        }
    }

    private fun showIdleState() {
        // Forgets the previous score, then shows only the back icon and the start button.
        scoreInfoOf = null
        wrongWordListOf = null
        imgClassBack.visibility = View.VISIBLE
        tvScore.visibility = View.GONE
        wrongWordView.visibility = View.GONE
        playCtlView.visibility = View.GONE
        btnRecord.text = getString(R.string.example_read_start)
        btnRecord.visibility = View.VISIBLE
    }

    private fun onRecordClick() {
        // The button toggles. During a take, a tap finishes and keeps it; otherwise it asks for
        // RECORD_AUDIO and starts recording only when the permission is granted.
        if (XmRecorder.isRecording()) {
            finishRecordingOf(false)
        } else {
            PermissionManager.withFragmentActivity(requireActivity())
                .permissions(Manifest.permission.RECORD_AUDIO)
                .request { granted, _, _ ->
                    if (granted) {
                        startRecording()
                    } else {
                        showToastFromRes(R.string.permission_deny_perm_record)
                    }
                }
        }
    }

    /**
     * The result listener is registered before engineStart, and the engine and resampler are ready
     * before the mic starts, so every fed buffer reaches a running session.
     */
    private fun startRecording() {
        // Without read text no session is started. The previous take's file is deleted before a
        // new take begins.
        val readText = curExampleItemInfo.read?.readText ?: return
        deleteFile(recordPathOf)
        recordPathOf = null
        // The English request is used only when isEnVoiceTest is true; a null read or false uses
        // the Chinese request.
        if (curExampleItemInfo.read?.isEnVoiceTest() == true) {
            AIEngineHelper.getInstance().registerAIEngineResultListener(englishResultListener)
            AIEngineHelper.getInstance().engineStart(context, EnglishParagraphRequest(readText))
        } else {
            AIEngineHelper.getInstance().registerAIEngineResultListener(chineseResultListener)
            AIEngineHelper.getInstance().engineStart(context, ChineseParagraphRequest(readText))
        }
        // A fresh resampler for each take, so no samples carry over from the previous one.
        resampler = PcmResampleFactory()
        // The recorder is created with the app's record params only when no instance exists.
        if (XmRecorder.getInstance() == null) {
            XmRecorder.createInstance(RecordInitTask.buildRecordParams())
        }
        XmRecorder.getInstance().setMicCallback(micListener)
        XmRecorder.getInstance().startMic()
        btnRecord.text = getString(R.string.example_read_finish)
    }

    /**
     * Stops the take. The path and duration are read before the recorder is released. A discarded
     * take is deleted and the engine released; otherwise the resampler is drained, the engine
     * stopped and the voice test dialog waits for the score.
     */
    fun finishRecordingOf(discard: Boolean) {
        val recorder = XmRecorder.getInstance()
        // With no recorder, the path and duration keep their current values.
        if (recorder != null) {
            recorder.stopRecord()
            recordPathOf = recorder.audioFilePath
            // Milliseconds to whole seconds, truncated.
            durationSec = (XmRecorder.getDurationMs() / 1000f).toLong()
            recorder.release()
        }
        if (discard) {
            AIEngineHelper.getInstance().engineRelease()
            deleteFile(recordPathOf)
            recordPathOf = null
            resampler = null
            showIdleState()
            return
        }
        flushResampler()
        val path = recordPathOf
        // A missing or zero-length file counts as a failed take: the engine is released and the
        // idle state returns.
        if (path.isNullOrEmpty() || !File(path).exists() || File(path).length() == 0L) {
            AIEngineHelper.getInstance().engineRelease()
            showToastFromRes(R.string.record_error)
            showIdleState()
            return
        }
        btnRecord.visibility = View.GONE
        // Unpausing first lets onDialogShow switch the dialog to its loading state.
        voiceTestDialogOf.setPaused(false)
        showDialog2(voiceTestDialogOf, REQUEST_VOICE_TEST)
    }

    /**
     * Drains what the resampler still holds in chunks of 1024 until Flush returns zero or less.
     * engineStop comes after the drain, or the tail of the reading is never scored.
     */
    private fun flushResampler() {
        val pcm = resampler ?: return
        while (true) {
            // Example: if 1500 output samples are still held, Flush yields 1024, then 476, then 0,
            // so two chunks are fed.
            val dest = ShortArray(1024)
            val resampled = pcm.Flush(dest, dest.size)
            if (resampled <= 0) {
                break
            }
            val bytes = FileUtils.shortsToBytes(dest, resampled)
            AIEngineHelper.getInstance().engineFeed(bytes, bytes.size)
        }
        // Cleared before engineStop, so a late mic buffer is dropped by feedAudioBuffer.
        resampler = null
        AIEngineHelper.getInstance().engineStop()
    }

    /**
     * Guests get no upload: the item is left and the navigator moves on, or the screen closes.
     */
    fun advanceToNextItem() {
        // The dialog is closed and the local file is deleted before moving on, since no upload
        // follows.
        dismissDialog(REQUEST_VOICE_TEST)
        deleteFile(recordPathOf)
        if (previousFragment is IExampleItemNavigator) {
            (previousFragment as IExampleItemNavigator).onNextItem()
        } else {
            popBack2()
        }
    }

    /**
     * Uploads the recording; its upload id is then posted with the score as the item's answer.
     */
    fun uploadTrackOf(path: String?) {
        // A missing file puts the dialog into its error state, from which upload retries the same
        // path.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            voiceTestDialogOf.showErrorState()
            return
        }
        UploadManager.getInstanceOrNull()?.submitUpload(ExampleUploadTrack(0, path))
    }

    private val uploadListener = object : ItemListener {
        override fun onItemSucceeded(item: IToUploadObject?) {
            // Only the current take's upload counts, matched by file path. The id of its first
            // upload item is posted on the main thread.
            if (item is ExampleUploadTrack && item.path == recordPathOf && item.uploadItems.size > 0) {
                val uploadId = (item.uploadItems[0] as UploadItem).uploadId
                runOnMainThread(Runnable { postReadRecord(uploadId) })
            }
        }

        override fun onItemError(item: IToUploadObject?, message: String?) {
            // A failure for the current take shows the dialog's error state, from which upload can
            // retry.
            if (item is ExampleUploadTrack && item.path == recordPathOf) {
                runOnMainThread(Runnable { voiceTestDialogOf.showErrorState() })
            }
        }

        override fun onItemStatus(item: IToUploadObject?, status: Int) {
        }
    }

    private fun postReadRecord(uploadId: Long) {
        val read = curExampleItemInfo.read
        // Fields the read lacks are sent as null. The score is serialized with Gson, and the
        // wrong-word list is wrapped in WrongWord.
        val record = ExampleUploadRecord().apply {
            this.uploadId = uploadId
            readSetId = read?.setId
            readSetRecordId = read?.recordId
            readType = read?.readType
            title = read?.readTitle
            duration = durationSec
            scoreInfo = scoreInfoOf?.let { Gson().toJson(it) }
            wrongWord = wrongWordListOf?.let { list -> WrongWord().apply { wrongList = list } }
        }
        val uploadUnitItem = ExampleUploadUnitItem(curExampleItemInfo).apply {
            readRecord = record
            // The item is posted with finishStatus 1.
            finishStatus = 1
        }
        postExampleItemUseCase.setUploadItem(uploadUnitItem)
        // A failed post shows the dialog's error state, as a failed upload does.
        postExampleItemUseCase.execute(
            { result -> onPostSucceeded(result) },
            { voiceTestDialogOf.showErrorState() }
        )
    }

    private fun onPostSucceeded(result: ExampleUploadResult) {
        // The navigator gets the item id and the stars from the result. The local file is deleted
        // only after the post succeeds.
        if (previousFragment is IExampleItemNavigator) {
            (previousFragment as IExampleItemNavigator).onItemComplete(curExampleItemInfo.id, result.stars)
        }
        deleteFile(recordPathOf)
        voiceTestDialogOf.finishTest()
    }

    /**
     * Shows the overall score, the wrong words and the finish controls.
     */
    private fun showResult() {
        imgClassBack.visibility = View.GONE
        btnRecord.visibility = View.GONE
        tvScore.apply {
            // A take with no score shows 0.
            text = getString(R.string.fmt_example_read_score, scoreInfoOf?.overall ?: 0)
            visibility = View.VISIBLE
        }
        wrongWordView.apply {
            visibility = View.VISIBLE
            showWrongWords(curExampleItemInfo.read?.readText ?: "", wrongWordListOf ?: emptyList())
        }
        playCtlView.showFinishState()
        playCtlView.visibility = View.VISIBLE
    }

    private val voiceTestListener = object : VoiceTestDialog.VoiceTestListener {
        override fun showResult() {
            // The dialog is dismissed before the result controls replace the record button.
            dismissDialog(REQUEST_VOICE_TEST)
            this@ExampleRecordFragment.showResult()
        }

        override fun timeOut() {
            // A scoring timeout ends the engine session. The file is kept, so upload can still
            // send it.
            AIEngineHelper.getInstance().engineRelease()
            voiceTestDialogOf.showErrorState()
        }

        override fun retest() {
            // Discards the take and returns to idle, so the next tap records afresh.
            dismissDialog(REQUEST_VOICE_TEST)
            AIEngineHelper.getInstance().engineRelease()
            deleteFile(recordPathOf)
            recordPathOf = null
            showIdleState()
        }

        override fun closeVoiceTest() {
            // Closing the dialog is handled the same way as a retest.
            retest()
        }

        // In the error state the close icon retries the upload of the same take.
        override fun upload() {
            voiceTestDialogOf.showLoadingState()
            uploadTrackOf(recordPathOf)
        }
    }

    private val playCtlListener = object : ExamplePlayCtlView.OnPlayCtlListener {
        override fun againClick() {
            // Back to the start button. The old file is deleted when the next take starts.
            showIdleState()
        }

        override fun continueClick() {
            // Only hides the controls; the score and wrong words stay on screen.
            playCtlView.visibility = View.GONE
        }

        override fun nextClick() {
            // Same routing as advanceToNextItem, but without dismissing the dialog or deleting a
            // file.
            if (previousFragment is IExampleItemNavigator) {
                (previousFragment as IExampleItemNavigator).onNextItem()
            } else {
                popBack2()
            }
        }

        override fun leaveClick() {
            popBack2()
        }
    }

    // The loading state needs the dialog's views, so it is entered once the dialog shows.
    override fun onDialogShow(baseDialog: BaseDialogFragment) {
        // Only an unpaused dialog enters loading. finishRecordingOf unpauses it before showing it.
        if (baseDialog == voiceTestDialogOf && !voiceTestDialogOf.isPaused) {
            voiceTestDialogOf.showLoadingState()
        }
    }

    override fun onDialogCancel(baseDialog: BaseDialogFragment) {}

    override fun onDialogDismiss(baseDialog: BaseDialogFragment) {}

    override fun onDialogClick(baseDialog: BaseDialogFragment, actionResId: Int) {}

    /**
     * A back press during a take discards it before leaving.
     */
    override fun onBackPressed(): Boolean {
        // The take is discarded before the base class handles the press.
        if (XmRecorder.isRecording()) {
            finishRecordingOf(true)
        }
        return super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends an active take, since its score would be incomplete.
        if (XmRecorder.isRecording()) {
            finishRecordingOf(true)
        }
    }

    override fun onDestroyView() {
        // Pending main-thread tasks are removed first, so none runs against a destroyed view. Then
        // upload callbacks, the recorder, the engine and both use cases are shut down.
        mainHandler.removeCallbacksAndMessages(null)
        UploadManager.getInstanceOrNull()?.removeListener(uploadListener)
        XmRecorder.getInstance()?.let {
            it.stopRecord()
            it.release()
        }
        AIEngineHelper.getInstance().engineRelease()
        exampleItemInfoUseCase.stop()
        postExampleItemUseCase.stop()
        super.onDestroyView()
    }

    /**
     * Null or empty paths and missing files are ignored. The result of delete is not checked.
     */
    private fun deleteFile(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    companion object {
        /**
         * Request code that ties showDialog2 and dismissDialog to the voice test dialog.
         */
        private const val REQUEST_VOICE_TEST = 2004
    }
}
