/*
 * Runs an exercise as a sequence of questions shown one at a time. Type 1 questions go to the
 * choice view and type 2 questions go to the follow-read recording view. Each answer is appended
 * to uploadAnswers. Recordings are uploaded through UploadManager as ExampleUploadTrack tasks, and
 * each success writes its upload id back into the matching answer. After the last question, all
 * answers are posted as JSON through PostExampleUnitItemTask. curState holds whichever timed phase
 * is running (recording playback, score countdown or pending advance) so the host can pause and
 * resume it. uploadingCount, failUploadAnswer and waitingUpload decide when the whole exercise is
 * complete. Callers set questions, curExampleItemInfo, postExampleItemInfo and questionListener
 * before showing the first question.
 */
package com.ximalaya.ting.kid.widget.example

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.ximalaya.ting.android.upload.UploadManager
import com.ximalaya.ting.android.upload.callback.ItemListener
import com.ximalaya.ting.android.upload.model.IToUploadObject
import com.ximalaya.ting.android.upload.model.UploadItem
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadAnswer
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadTrack
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.widget.example.base.IExampleAudioCtl
import com.ximalaya.ting.kid.widget.example.base.IExampleState
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class ExampleQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object{
        /**
         * Values of uploadStatus, where 0 means no answer submission has started. submitAnswers
         * sets the in-progress value, its callbacks set success or failure, and reset returns it
         * to 0.
         */
        private const val STATUS_UPLOAD_SUCCESS = 2
        private const val STATUS_UPLOAD_FAIL = 3
        private const val STATUS_UPLOAD_ING = 1
    }
    private var uploadStatus = 0
    /**
     * Type of the question most recently shown, updated by showQuestion.
     */
    var curQuesType:Int = 0

    var curExampleItemInfo: ExampleUnitItem? = null
    var postExampleItemInfo: PostExampleUnitItemTask? = null
    var uploadResult:ExampleUploadResult? = null

    private var curAudioCtl: IExampleAudioCtl? = null
    private var curState: IExampleState? = null

    /**
     * Seconds left on the score screen; it starts at 3 and onCountDownTick lowers it once per
     * second.
     */
    private var countdown = 0
    /**
     * Set once the last answer is in but recording uploads are still pending or being retried; the
     * upload callbacks only finish the exercise while it is true.
     */
    private var waitingUpload = false
    var questionListener: IQuestionListener? = null
        set(value) {
            field = value
            // The upload listener is only added for hosts that let questions auto-advance.
            // Assigning null adds nothing and does not remove it; release does that.
            if (value != null && (value?.isInterceptAutoNext() != true)) {
                UploadManager.getInstanceOrNull().addListener(uploadListener)
            }
        }

    var questions: List<ExampleQuestion>?  = null
    /**
     * Each state is a single instance, so onUploadSucceeded and onUploadFailed can test curState
     * by identity.
     */
    private val recordCompleteState by lazy {
        RecordCompleteState()
    }
    private val scoreCountDownState by lazy {
        ScoreCountDownState()
    }
    private val nextQuestState by lazy {
        NextQuestState()
    }
    /**
     * -1 means nothing is shown yet, so the first nextQuestion call shows index 0.
     */
    private var curQuesIndex = -1
    fun getCurQues(): ExampleQuestion? {
        if(questions == null){
            return null
        }
        // Any index outside the list, including the initial -1, yields null.
        return if (curQuesIndex >= 0 && curQuesIndex < questions!!.size) questions!![curQuesIndex] else null
    }

    private val startRecordMusic by lazy {
        RawResourceDataSource.buildRawResourceUri(com.miroria.pad.tingkid.R.raw.start_record)
    }

    /**
     * Holds one entry per answered question, in answer order. ExampleUploadTrack.pos is an index
     * into this list, so entries are only appended, and the list is cleared only by reset.
     */
    private val uploadAnswers: MutableList<ExampleUploadAnswer> by lazy {
        mutableListOf<ExampleUploadAnswer>()
    }

    /**
     * Recording upload tasks that reported an error and wait to be resubmitted; the contains check
     * keeps a task from being queued twice.
     */
    private val failUploadAnswer: MutableList<IToUploadObject> by lazy {
        mutableListOf<IToUploadObject>()
    }

    /**
     * Incremented on each recording submitUpload and decremented in the upload callbacks; zero
     * means no recording upload is known to be pending.
     */
    private val uploadingCount by lazy {
        AtomicInteger(0)
    }

    private val choiceListener = object : ExampleChoiceView.IChoiceListener {

        override fun onChoiceAudioClick(audioCtrl: IExampleAudioCtl, chooseIndex: Int,
                                        chooseChoice: ExampleChoice) {
            playAudioCtl(audioCtrl)
            questionListener?.playAudioById(chooseChoice.audio) { stopCurAudio() }
        }

        override fun onChoiceChoose(view: ExampleOptionView, question: ExampleQuestion,
                                    chooseChoice: ExampleChoice, chooseIndex: Int) {
            // Choosing is disabled right away, so the question yields a single answer. The correct
            // option is revealed on a wrong pick. curState is set before the 3000 ms advance is
            // posted, so pauseCurState can cancel that delay.
            questionListener?.onOptionChoose(question, chooseIndex, chooseChoice)
            stopCurAudio()
            findViewById<ExampleChoiceView>(R.id.choiceView).disableChoosing()
            addChoiceAnswer(question.type, chooseChoice)
            if (chooseChoice.right) {
                view.showCorrectState()
            } else {
                view.showWrongState()
                findViewById<ExampleChoiceView>(R.id.choiceView).showRightAnswer()
            }
            curState = nextQuestState
            postDelayed(nextQuestRunnable, 3000)
        }


        override fun onTopicAudioShow(audioCtrl: IExampleAudioCtl, audioId: Long) {
            playAudioCtl(audioCtrl)
            questionListener?.playAudioById(audioId) { stopCurAudio() }
        }

        override fun onTopicAudioClick(audioCtrl: IExampleAudioCtl, audioId: Long) {
            playAudioCtl(audioCtrl)
            questionListener?.playAudioById(audioId) { stopCurAudio() }
        }
    }

    private val followListener = object : ExampleFollowView.IFollowListener {

        // The answer is stored and its upload started before playback. The recording is then
        // played back, and when playback ends the score screen replaces the follow view with a
        // three-second countdown. recordCompleteState keeps the path so a resume can replay it.
        override fun onRecordComplete(path: String, duration: Long) {
            addRecordAnswerInternal(path, duration)
            findViewById<ExampleFollowView>(R.id.followView).startRecordingView()
            recordCompleteState.path=path
            recordCompleteState.setDuration(duration)
            curState = recordCompleteState

            questionListener?.playAudioByUri(path,"local"){
                curState = scoreCountDownState
                questionListener?.onScoreShow()
                findViewById<ExampleFollowView>(R.id.followView).startRecordingView()
                findViewById<ExampleFollowView>(R.id.followView).visibility=View.GONE
                // The follow view's raw score is shown after mapScore, so a raw 92 is displayed as
                // 100.
                findViewById<ExampleScoreView>(R.id.scoreView).setScore(mapScore(findViewById<ExampleFollowView>(R.id.followView).score))
                findViewById<ExampleScoreView>(R.id.scoreView).visibility=View.VISIBLE
                countdown = 3
                findViewById<ExampleScoreView>(R.id.scoreView).setText(countdown.toString()+"\u79d2\u540e\u7ee7\u7eed")
                scheduleCountDown()
            }
        }

        override fun onScoreComplete(pos: Int, score: Int) {
            // pos comes from the follow view; a score for an index with no stored answer is
            // dropped.
            if (pos < uploadAnswers.size) {
                uploadAnswers[pos].score = mapScore(score)
            }
        }


        override fun onError() {
        }

        override fun onStopRecord() {
            questionListener?.onStopRecord()
        }

        override fun onTopicAudioShow(audioCtrl: IExampleAudioCtl, audioId: Long) {
            // curState is taken from the follow view so pause and resume reach it. Once the topic
            // audio ends, its image audio is disabled and the start-record cue plays; only after
            // the cue does recording begin through the permission check.
            curState = findViewById<ExampleFollowView>(R.id.followView).curState
            playAudioCtl(audioCtrl)
            questionListener?.playAudioById(audioId) {
                stopCurAudio()
                audioCtrl.disableImgAudio()
                questionListener?.playAudioByUri(startRecordMusic.toString(),"local"){
                    findViewById<ExampleFollowView>(R.id.followView).checkPermissionAndStart()
                    curState = findViewById<ExampleFollowView>(R.id.followView).curState
                }
            }
        }

        override fun onTopicAudioClick(audioCtrl: IExampleAudioCtl, audioId: Long) {
            // Same sequence as onTopicAudioShow, started by a tap instead of automatic display.
            curState = findViewById<ExampleFollowView>(R.id.followView).curState
            playAudioCtl(audioCtrl)
            questionListener?.playAudioById(audioId) {
                stopCurAudio()
                audioCtrl.disableImgAudio()
                questionListener?.playAudioByUri(startRecordMusic.toString(),"local"){
                    findViewById<ExampleFollowView>(R.id.followView).checkPermissionAndStart()
                    curState = findViewById<ExampleFollowView>(R.id.followView).curState
                }
            }
        }

    }

    private val uploadListener = object : ItemListener{


        override fun onItemStatus(item: IToUploadObject?, status: Int) {
            // nothing
        }

        // A failed task is counted down and queued for retry. If the last question is answered and
        // nothing is still uploading, completion is reported without submitting answers. The host
        // can then see hasUploadFailure and call retryUpload.
        override fun onItemError(item: IToUploadObject?, message: String?) {
            item?: return
            if (item is ExampleUploadTrack) {
                uploadingCount.andDecrement
                if (!failUploadAnswer.contains(item)) {
                    failUploadAnswer.add(item)
                }
                if (waitingUpload && !hasNextQuestion() && uploadingCount.get() == 0) {
                    questionListener?.onQuestionComplete()
                }
            }
        }

        override fun onItemSucceeded(item: IToUploadObject?) {
            if (item is ExampleUploadTrack) {
                if (item.uploadItems.size > 0) {
                    // Stores the server upload id on the answer at the task's position. Answers
                    // are submitted only when nothing is still uploading and no failure is queued;
                    // with failures queued, completion is reported instead.
                    uploadAnswers[item.pos].userReadUploadId = (item.uploadItems[0] as UploadItem).uploadId
                    uploadingCount.andDecrement
                    if (waitingUpload && !hasNextQuestion()) {
                        if (uploadingCount.get() == 0 && failUploadAnswer.size == 0) {
                            submitAnswers(uploadAnswers)
                        } else if (uploadingCount.get() == 0 && failUploadAnswer.size > 0) {
                            questionListener?.onQuestionComplete()
                        }
                    }
                }
            }

        }
    }

    fun deleteRecordFiles() {
        // Removes the local recording files; choice answers carry no path and are skipped.
        uploadAnswers.forEach {
            if (!it.path.isNullOrEmpty()) it.path?.let { it1 -> deleteFile(it1) }
        }
    }

    private fun stopCurAudio() {
        curAudioCtl?.stopAudio()
        curAudioCtl = null
    }

    private fun scheduleCountDown() {
        postDelayed(countDownRunnable, 1000)
    }

    private val countDownRunnable = Runnable {
        onCountDownTick()
    }

    /**
     * Starting from 3, the first two ticks show 2 and then 1, and the third tick reaches 0 and
     * advances, so the score stays up about three seconds.
     */
    private fun onCountDownTick() {
        --countdown
        if (countdown == 0) {
            findViewById<ExampleFollowView>(R.id.followView).startRecordingView()
            findViewById<ExampleScoreView>(R.id.scoreView).setText("")
            advanceQuestion()
        } else {
            findViewById<ExampleScoreView>(R.id.scoreView).setText(countdown.toString()+"\u79d2\u540e\u7ee7\u7eed")
            scheduleCountDown()
        }
    }

    fun hasNextQuestion(): Boolean {
        // With 5 questions at index 4, 5 < 5 is false, so index 4 is the last question.
        return questions != null && curQuesIndex + 1 < questions!!.size
    }

    fun hasUploadFailure():Boolean{
        // True when any recording is waiting for retry or the answer submission itself failed.
        return failUploadAnswer.isNotEmpty() or (uploadStatus == STATUS_UPLOAD_FAIL)
    }

    private var collectAnswer = true

    fun setCollectAnswer(collectAnswer: Boolean) {
        this.collectAnswer = collectAnswer
    }

    fun setPosVisibility(visible:Int){
        findViewById<TextView>(R.id.tvQuesPos).visibility = visible
    }

    fun isReadyToAdvance():Boolean{
        // With answer collection off this is always true; otherwise it is true only after the
        // answer submission succeeded.
        return !collectAnswer || (uploadStatus == STATUS_UPLOAD_SUCCESS)
    }

    fun isUploading():Boolean{
        return (uploadingCount.get() > 0 ) || (uploadStatus == STATUS_UPLOAD_ING)
    }

    private fun onRootClick(view: View) {
        // nothing
    }

    /**
     * The screen is kept on for the session; the layout is inflated into this view and the child
     * views' listeners are wired to this class.
     */
    init {
        keepScreenOn = true
        LayoutInflater.from(context).inflate(
                com.miroria.pad.tingkid.R.layout.view_example_exercise_question, this, true
        )
        findViewById<ExampleChoiceView>(R.id.choiceView).choiceListener = choiceListener
        findViewById<ExampleFollowView>(R.id.followView).followListener = followListener
        setOnClickListener { view ->
            onRootClick(
                    view
            )
        }
    }

    // Shows the question at the given index if it exists
    fun setQuestionIndex(index: Int) {
        if (questions != null && index < questions!!.size) {
            curQuesIndex = index
            showQuestion(index)
        }
    }

    fun nextQuestion() {
        if (hasNextQuestion()) {
            showQuestion(++curQuesIndex)
        }
    }

    private fun goNextIfAllowed() {
        // Advances only when a listener exists and returns false; with no listener the comparison
        // fails and nothing moves.
        if (questionListener?.isInterceptAutoNext() == false) {
            curQuesIndex++
            showQuestion(curQuesIndex)
        }
    }

    private fun showQuestion(index: Int) {
        curState = null
        // The position text is one-based, so index 0 of 5 questions is formatted with 1 and 5.
        findViewById<TextView>(R.id.tvQuesPos).text = String.format(context.getString(com.miroria.pad.tingkid.R.string.fmt_exercise_progress), index + 1, questions?.size)
        val question = questions?.get(index)
        question?.let {
            curQuesType = question.type
            questionListener?.onQuesShow(question)
        }
        // Any other type leaves the child views as they were.
        when (question?.type) {
            1 -> {
                findViewById<ExampleChoiceView>(R.id.choiceView).visibility = View.VISIBLE
                findViewById<ExampleFollowView>(R.id.followView).visibility = View.GONE
                findViewById<ExampleScoreView>(R.id.scoreView).visibility = View.GONE
                findViewById<ExampleChoiceView>(R.id.choiceView).showQuestion(index,
                        question)
            }
            2 -> {
                findViewById<ExampleFollowView>(R.id.followView).visibility = View.VISIBLE
                findViewById<ExampleChoiceView>(R.id.choiceView).visibility = View.GONE
                findViewById<ExampleScoreView>(R.id.scoreView).visibility = View.GONE
                findViewById<ExampleFollowView>(R.id.followView).showQuestion(index, question)
            }
            else -> {}
        }
    }

    private fun flushUploads() {
        // Acts only once the last question's answer is in. Queued failures are all resubmitted and
        // the view waits for their callbacks. If uploads are merely pending, it also waits.
        // Otherwise the answers are posted at once; for example, a final choice question with no
        // recordings pending submits immediately.
        if (!hasNextQuestion()) {
            if (failUploadAnswer.size > 0) {
                waitingUpload = true
                val it = failUploadAnswer.iterator()
                while (it.hasNext()) {
                    val uploadTask = it.next()
                    uploadingCount.getAndIncrement()
                    UploadManager.getInstanceOrNull().submitUpload(uploadTask)
                    it.remove()
                }
            } else if (uploadingCount.get() > 0) {
                waitingUpload = true
            } else {
                submitAnswers(uploadAnswers)
            }
        }
    }

    // Re-submits failed recordings, or the answers if their submission failed
    fun retryUpload() {
        // Unlike flushUploads, this runs at any position, and it resubmits answers only when the
        // earlier answer submission failed.
        if (failUploadAnswer.size > 0) {
            waitingUpload = true
            val it = failUploadAnswer.iterator()
            while (it.hasNext()) {
                val uploadTask = it.next()
                uploadingCount.getAndIncrement()
                UploadManager.getInstanceOrNull().submitUpload(uploadTask)
                it.remove()
            }
        } else if (uploadingCount.get() > 0) {
            waitingUpload = true
        } else if (uploadStatus == STATUS_UPLOAD_FAIL) {
            submitAnswers(uploadAnswers)
        }
    }

    fun resumeCurState() {
        curState?.resume()
    }

    fun pauseCurState() {
        curState?.pause()
    }

    fun stopAndEnableImgAudio(){
        curAudioCtl?.stopAudio()
        curAudioCtl?.enableImgAudio()
    }

    private fun submitAnswers(answers: List<ExampleUploadAnswer>) {
        // Without the unit item or the task this returns early and uploadStatus is left unchanged.
        val unitItem = curExampleItemInfo?: return
        val repository = postExampleItemInfo?:return
        uploadStatus = STATUS_UPLOAD_ING
        val uploadUnitItem = ExampleUploadUnitItem(unitItem).apply {
            // The answers are serialized with Gson into one JSON string, and finishStatus 1 is
            // sent with them.
            answer = ResponseHandler.gson.toJson(answers).toString()
            finishStatus = 1
        }
        repository.apply {
            setUploadItem(uploadUnitItem)
            execute({
                onUploadSucceeded(it)
            },{
                onUploadFailed(it)
            })
        }
    }

    private fun onUploadSucceeded(uploadResult: ExampleUploadResult?){
        this.uploadResult = uploadResult
        uploadStatus = STATUS_UPLOAD_SUCCESS
        // While playback, the score countdown or a pending advance is running, the report is left
        // to advanceQuestion, which calls onQuestionComplete when that flow reaches the end.
        // Otherwise completion is reported now.
        if (curState != recordCompleteState && curState != scoreCountDownState && curState != nextQuestState) {
            questionListener?.onQuestionComplete()
        }
    }

    private fun onUploadFailed(t:Throwable?){
        uploadStatus = STATUS_UPLOAD_FAIL
        // Same rule as on success; the host can read hasUploadFailure to see why the exercise
        // finished.
        if (curState != recordCompleteState && curState != scoreCountDownState && curState != nextQuestState) {
            questionListener?.onQuestionComplete()
        }
    }

    private fun deleteFile(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val f = File(path)
        if (f.exists()) {
            val result = f.delete()
            Log.d("ExampleQuestionView", result.toString() + " del " + path)
        }
    }

    private fun playAudioCtl(ctl: IExampleAudioCtl) {
        // Stops the previous control first, so only one audio control plays at a time.
        curAudioCtl?.stopAudio()
        curAudioCtl = ctl
        ctl.playAudio()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Clears all progress and cancels both timers, then releases the recorder view. Because the
     * index is back at -1, nextQuestion shows question 0. The upload listener stays registered.
     */
    fun reset() {
        waitingUpload = false
        curQuesIndex = -1
        uploadAnswers.clear()
        failUploadAnswer.clear()
        uploadStatus = 0
        removeCallbacks(nextQuestRunnable)
        removeCallbacks(countDownRunnable)
        uploadingCount.set(0)
        curAudioCtl?.stopAudio()
        curAudioCtl = null
        curState = null
        findViewById<ExampleFollowView>(R.id.followView).release()
        nextQuestion()
    }

    fun release() {
        // Clearing the listener and removing the upload listener stops callbacks from reaching a
        // detached view; the pending runnables are cancelled too.
        questionListener = null
        removeCallbacks(nextQuestRunnable)
        removeCallbacks(countDownRunnable)
        UploadManager.getInstanceOrNull().removeListener(uploadListener)
    }

    private fun mapScore(score: Int): Int {
        // 90–100 becomes 100, 80–89 is kept, 60–79 becomes 80 and 50–59 becomes 60; anything else
        // passes through. For example 65 gives 80, 55 gives 60 and 40 gives 40.
        if (90 <= score && score <= 100) {
            return 100
        }
        if (80 <= score && score <= 89) {
            return score
        }
        if (60 <= score && score <= 79) {
            return 80
        }
        return if (50 <= score && score <= 59) {
            60
        } else score
    }

    private fun addChoiceAnswer(quesType: Int, chooseChoice: ExampleChoice) {
        // The answer is tied to the currently shown question via curQuesIndex.
        var question = questions?.get(curQuesIndex)
        question?: return
        val answer = ExampleUploadAnswer(quesType, chooseChoice).apply {
            exerciseId = question.id
            sortIndex = question.sortIndex
        }
        uploadAnswers.add(answer)
        if (collectAnswer) {
            flushUploads()
        }
    }

    private fun addRecordAnswerInternal(path: String, duration: Long) {
        var question = questions?.get(curQuesIndex)
        question?: return
        val answer = ExampleUploadAnswer(question.type).apply {
            exerciseId = question.id
            sortIndex = question.sortIndex
            questionReadRecordId = question.question?.audio
            text = question.question?.text
            this.duration = duration
            this.path = path
        }
        // pos is the list size before the add, so it equals the new answer's index; with two
        // answers stored, pos is 2.
        val uploadTask = ExampleUploadTrack(uploadAnswers.size, path)
        uploadAnswers.add(answer)
        // With collection off the answer is kept locally and nothing is uploaded.
        if (collectAnswer) {
            uploadingCount.getAndIncrement()
            UploadManager.getInstanceOrNull().submitUpload(uploadTask)
            flushUploads()
        }
    }

    private val nextQuestRunnable = Runnable {
        onNextQuestTick()
    }

    private fun onNextQuestTick() {
        advanceQuestion()
    }

    private fun advanceQuestion() {
        if (hasNextQuestion()) {
            goNextIfAllowed()
        } else {
            curState = null
            findViewById<ExampleFollowView>(R.id.followView).visibility = View.GONE
            questionListener?.onQuestionComplete()
        }
    }

    /**
     * The host plays all audio; the complete callbacks it invokes drive each next step, and
     * isInterceptAutoNext decides whether questions advance by themselves.
     */
    interface IQuestionListener {

        fun isInterceptAutoNext(): Boolean

        fun onQuestionComplete()

        fun onScoreShow()

        fun onQuesShow(ques: ExampleQuestion?)

        fun onStopRecord()

        fun onOptionChoose(ques: ExampleQuestion, chooseIndex: Int, chooseChoice: ExampleChoice)

        fun playAudioById(audioId: Long, complete: () -> Unit)

        fun playAudioByUri(path: String,sceneId:String,complete: () -> Unit)
    }

    inner class ScoreCountDownState : IExampleState {
        /**
         * Resume schedules the next tick from the remaining countdown, so the countdown continues
         * where it was paused.
         */
        override fun resume() {
            scheduleCountDown()
        }

        override fun pause() {
            removeCallbacks(countDownRunnable)
        }
    }

    inner class NextQuestState:IExampleState{

        override fun resume() {
            // Resume advances at once rather than waiting the full delay again.
            advanceQuestion()
        }

        override fun pause() {
            removeCallbacks(nextQuestRunnable)
        }

    }

    inner class RecordCompleteState : IExampleState {
        /**
         * Resume replays the recording from the start, and when playback ends it shows the score
         * and countdown exactly as onRecordComplete does.
         */
        override fun resume() {
            findViewById<ExampleFollowView>(R.id.followView).resumeRecordingView()
            questionListener?.playAudioByUri(path,"local"){
                curState = scoreCountDownState
                questionListener?.onScoreShow()
                findViewById<ExampleFollowView>(R.id.followView).startRecordingView()
                findViewById<ExampleFollowView>(R.id.followView).visibility=View.GONE
                findViewById<ExampleScoreView>(R.id.scoreView).setScore(mapScore(findViewById<ExampleFollowView>(R.id.followView).score))
                findViewById<ExampleScoreView>(R.id.scoreView).visibility=View.VISIBLE
                countdown = 3
                findViewById<ExampleScoreView>(R.id.scoreView).setText(countdown.toString()+"\u79d2\u540e\u7ee7\u7eed")
                scheduleCountDown()
            }
        }

        override fun pause() {
            findViewById<ExampleFollowView>(R.id.followView).pauseRecordingView()
        }

        /**
         * Set by onRecordComplete before this state becomes current.
         */
        lateinit var path: String
        internal fun setDuration(duration: Long) {

        }
    }
}
