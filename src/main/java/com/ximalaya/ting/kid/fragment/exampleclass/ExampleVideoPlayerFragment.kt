/*
 * Plays one lesson item as a landscape video with quizzes placed at set times. It loads the item
 * by resId, hands the video to videoPlayView, and in onProgress compares the playback second with
 * two queues: questionQueue for quiz stops and playPointList for pause-point dialogs. A question
 * stop puts a non-breakable barrier on the video and shows questionView; completing the question
 * removes the barrier and resumes playback. Back presses and onStop move playState between normal,
 * back and stopped states, and playCtlView is the overlay from which the user continues, replays,
 * moves on or leaves. When the video ends, a logged-in user's result is uploaded and the star
 * count goes to the previous fragment if it is an IExampleItemNavigator.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.core.content.ContextCompat
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice
import com.ximalaya.ting.kid.domain.model.example.ExamplePlayPoint
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerError
import com.ximalaya.ting.kid.util.WindowUtils
import com.ximalaya.ting.kid.widget.dialog.ExamplePlayPointDialog
import com.ximalaya.ting.kid.widget.dialog.UploadFailDialog
import com.ximalaya.ting.kid.widget.example.ExamplePlayCtlView
import com.ximalaya.ting.kid.widget.example.ExampleQuestionView
import com.ximalaya.ting.kid.widget.play.VideoPlayingView
import com.ximalaya.ting.kid.xmplayeradapter.AndroidMediaPlayerWrapper
import com.ximalaya.ting.kid.xmplayeradapter.XPlayerAdapter
import com.ximalaya.ting.kid.xmplayeradapter.exception.DecodeException
import com.ximalaya.ting.kid.xmplayeradapter.media.ExampleAudioMedia
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_example_video_player.*
import java.util.LinkedList
import javax.inject.Inject

class ExampleVideoPlayerFragment : BaseLandscapeFragment(),
    BaseDialogFragmentCallback {

    /**
     * Holds the player tag, the barrier type, the argument keys and the playState values shared by
     * the lifecycle, back-press and listener code below.
     */
    companion object {
        private const val PLAYER_TAG = "PLAYER_EXEMPLARY_COURSE_TEST"
        /**
         * The barrier is removed by this type string, in resetQuestionState, againClick and
         * onDestroyView, so every put and remove must use this same value.
         */
        private const val BARRIER_TYPE = "example_quesiont_barrier"

        /**
         * These keys are read both from the fragment arguments in onViewCreated and from a new
         * intent in handleNewIntent, which reads only the first two.
         */
        private const val KEY_RES_ID = "example_question_resId"
        private const val KEY_RES_TYPE = "example_question_resType"
        private const val KEY_SUBJECT_INFO = "example_subject"

        // values of playState
        private const val STATE_NORMAL = 0
        /**
         * The two back states are set by handleBackAction while the control overlay is shown, and
         * continueClick uses them to choose how to resume; onStopPlayback leaves them untouched.
         */
        private const val STATE_BACK_IN_VIDEO = 1
        private const val STATE_BACK_IN_QUESTION = 2
        /**
         * The two stopped states are set by onStopPlayback when the fragment stops during video or
         * question play, and onResume returns them to STATE_NORMAL.
         */
        private const val STATE_STOPPED_IN_VIDEO = 3
        private const val STATE_STOPPED_IN_QUESTION = 4
    }

    @Inject
    lateinit var getExampleItemInfo: ExampleUnitItemTask

    @Inject
    lateinit var postExampleItemInfo: PostExampleUnitItemTask

    private var resId: ResId? = null

    /**
     * Read by getPageType: 1 reports the page as "track", 2 as "video", and any other value as an
     * empty string.
     */
    private var resType = 0

    /**
     * Set by onItemInfoLoaded; its point and exercises lists are the source from which the queues
     * are rebuilt after a seek or a replay.
     */
    private var currentItem: ExampleUnitItem? = null

    /**
     * Only read through isFastForwardAllowed; while it is null, fast-forward counts as not
     * allowed.
     */
    private var subject: ExampleSubject? = null

    /**
     * Takes one of the STATE_* values; a stopped state makes onProgress skip both question stops
     * and play-point dialogs.
     */
    private var playState = STATE_NORMAL

    private var playPointDialog: ExamplePlayPointDialog? = null

    /**
     * Toggled by the audio and video switch actions; while it is true, onProgress consumes due
     * questions without showing them and shows no play-point dialogs.
     */
    private var audioMode: Boolean = false

    /**
     * Holds only the play points still ahead of the current position; onProgress trims it as
     * points are reached, and onContinueClick drops its head.
     */
    private val playPointList: MutableList<ExamplePlayPoint> by lazy { ArrayList<ExamplePlayPoint>() }

    /**
     * Pending question stops in exercises-list order; onProgress only checks the head, so a
     * question fires once its second is reached and the ones before it have been consumed.
     */
    private val questionQueue: LinkedList<QuesPos> by lazy { LinkedList<QuesPos>() }

    /**
     * A separate player used for question audio, so question clips don't go through videoPlayView;
     * its state events arrive at playerEventListener.
     */
    private val simplePlay: XPlayerAdapter by lazy { XPlayerAdapter.getInstance(PLAYER_TAG) }

    /**
     * Plays the short click, score and right or wrong answer sounds and is released in
     * onDestroyView.
     */
    private val player: AndroidMediaPlayerWrapper by lazy { AndroidMediaPlayerWrapper() }

    /**
     * Built as not breakable and put on the video while a question or the back overlay is shown.
     */
    private val barrier: Barrier by lazy {
        Barrier.builder().apply {
            setType(BARRIER_TYPE)
            setBreakable(false)
        }.build()
    }

    private val loadingDialog by lazy { UploadFailDialog.create() }

    /**
     * The callback passed with the latest question-audio request; onCompleteHelper runs it when
     * that audio finishes, and it stays set until the next request replaces it.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * pos is the question's index in the item's exercises list, passed to setQuestionIndex;
     * progress is its play point in whole seconds, compared with onProgress positions.
     */
    data class QuesPos(
        val pos: Int,
        val progress: Int
    )

    /**
     * Gives the analytics module name: "finish-show" when playCtlView reports a non-zero state,
     * "midtime-show" when its state is zero or when the view isn't available.
     */
    private fun getPageModule(): String {
        if (playCtlView == null) {
            return "midtime-show"
        }
        return if (playCtlView.state != 0) {
            "finish-show"
        } else {
            "midtime-show"
        }
    }

    private fun applyPlayBarrier() {
        videoPlayView.putBarrier(barrier)
    }

    /**
     * Undoes applyPlayBarrier and restarts the video; used after a question closes and when
     * continuing from the back overlay in video.
     */
    private fun resetQuestionState() {
        videoPlayView.removeBarrier(BARRIER_TYPE)
        videoPlayView.resumePlayback()
    }

    private fun getPageType(resType: Int): String {
        return when (resType) {
            1 -> "track"
            2 -> "video"
            else -> ""
        }
    }

    /**
     * Does nothing unless the previous fragment is an IExampleItemNavigator; the next-button label
     * shows one text for the last item and another for any other item.
     */
    private fun updateTitleLabel(instructionId: Long, itemId: Long) {
        if (previousFragment is IExampleItemNavigator) {
            val isLast = (previousFragment as IExampleItemNavigator).isLastItem(instructionId, itemId)
            val nextText = if (isLast) {
                "完成"
            } else {
                "下一小节"
            }
            playCtlView.setNextText(nextText)
        }
    }

    override fun getContentLayoutId() = R.layout.fragment_example_video_player

    private fun disableVideoProgress() {
        videoPlayView.setProgressBarEnabled(false)
    }

    private fun enableVideoProgress() {
        videoPlayView.setProgressBarEnabled(true)
    }

    /**
     * The dialog and its callback are created once and reused; on each showing, the progress bar
     * is disabled and the dialog gets the time of the play point before the one at the given time.
     */
    private fun showPlayPointDialogFor(time: Int) {
        if (playPointDialog == null) {
            val dialog = ExamplePlayPointDialog.newInstance()
            playPointDialog = dialog
            dialog.setCallback(object : ExamplePlayPointDialog.Callback {
                override fun onContinueClick() {
                    enableVideoProgress()
                    // The point that opened the dialog is at the head of the list here, because
                    // onProgress has already removed the points before it.
                    playPointList.removeAt(0)
                    videoPlayView.resumePlayback()
                }

                override fun onReplayPartClick(prePosition: Int) {
                    enableVideoProgress()
                    // findPlayPointIndex returns milliseconds, so dividing by 1000 gives the same
                    // whole-second scale that the stop points and progress comparisons use.
                    videoPlayView.seekTo(prePosition / 1000)
                }

            })
        }
        disableVideoProgress()
        playPointDialog?.setPrePosition(findPlayPointIndex(time))
        playPointDialog?.show(childFragmentManager, ExamplePlayPointDialog::class.java.simpleName)
    }

    private fun onBackButtonClick(v: View) {
        popBack2()
    }

    /**
     * Stop points are only placed when there are questions, the item isn't finished and
     * fast-forward is allowed; each play point becomes whole seconds, so 95500 ms becomes a stop
     * at 95.
     */
    private fun scheduleQuestionPoints(exampleQuestions: List<ExampleQuestion>) {
        if (exampleQuestions.isEmpty()) {
            return
        }
        if (currentItem?.isFinished!!) {
            return
        }
        if (!isFastForwardAllowed) {
            return
        }
        videoPlayView.clearStopPoints()
        exampleQuestions.forEach {
            val pointDuration = (it.playPoint / 1000L).toInt()
            videoPlayView.addStopPoint(pointDuration)
        }
    }

    /**
     * Runs from onStop. In a back state the overlay already holds playback, so nothing changes.
     * With a question showing and the overlay hidden, question audio is paused unless playCtlView
     * state is 1; with only the video showing, the state is just marked.
     */
    private fun onStopPlayback() {
        when (playState) {
            STATE_BACK_IN_QUESTION, STATE_BACK_IN_VIDEO -> {
                return
            }
        }
        if (questionView.visibility == View.VISIBLE
            && playCtlView.visibility == View.GONE
        ) {
            if (playCtlView.state != 1) {
                playState = STATE_STOPPED_IN_QUESTION
                simplePlay.pause()
                questionView.pauseCurState()
            }
        } else if (videoPlayView.visibility == View.VISIBLE
            && playCtlView.visibility == View.GONE
        ) {
            playState = STATE_STOPPED_IN_VIDEO
        }
    }

    /**
     * Reads the subject's flag; it decides whether the progress bar is hidden for unfinished items
     * and whether stop points are scheduled.
     */
    private val isFastForwardAllowed: Boolean
        get() {
            if (subject == null) {
                return false
            }
            return subject!!.isAllowFastForward()
        }

    /**
     * Loads the item for resId; success goes to onItemInfoLoaded and failure to onItemInfoError.
     * Errors thrown while starting the task are logged and shown through showErrorFor instead.
     */
    override fun onRetry() {
        if (resId == null) {
            showNetworkError()
            return
        }

        try {
            showErrorState()
            val task = getExampleItemInfo
            task.setResId(resId)
            task.execute({ item -> onItemInfoLoaded(item) }, { e -> onItemInfoError(e) })
        } catch (e: Throwable) {
            Logger2.d(logTag, e)
            showErrorFor(e)
        }
    }

    /**
     * The progress bar is hidden only when the item is unfinished and fast-forward is not allowed.
     * A finished item, or a subject that allows fast-forward, shows it.
     */
    private fun onItemInfoLoaded(itemInfo: ExampleUnitItem) {
        currentItem = itemInfo
        if (!itemInfo.isFinished && !isFastForwardAllowed) {
            videoPlayView.hideProgressBar()
        } else {
            videoPlayView.showProgressBar()
        }
        // setSource runs before the points and questions are set. The onProgress calls that follow
        // read playPointList and questionQueue.
        val media = ExemplaryCourseMedia(ExemplaryCourseMedia.Id(resId!!))
        videoPlayView.setSource(media)
        itemInfo.point?.let { points ->
            updatePlayPoints(points)
        }
        itemInfo.exercises?.let { exercises ->
            questionView.questions = exercises
            // Questions must be set before questions are scheduled, because onProgress later calls
            // setQuestionIndex with positions from this same list.
            updateQuestions(exercises)
            scheduleQuestionPoints(exercises)
        }
        // The item's instructionId and id let the navigator tell whether this is its last item.
        updateTitleLabel(itemInfo.instructionId, itemInfo.id)
        showContent()
    }

    /**
     * Decode and connection failures get the network tip, and any other error gets the general
     * playing tip; both then go to the error view.
     */
    private fun onItemInfoError(throwable: Throwable) {
        if (!(throwable is DecodeException || throwable is ConnectionException)) {
            showToastFromRes(R.string.tips_playing_error)
        } else {
            showToastFromRes(R.string.tips_playing_error_network)
        }
        showErrorFor(throwable)
    }

    /**
     * Keeps in playPointList only the points later than currentPos seconds, while the view still
     * gets the full list. With currentPos 30 and points at 20000 and 45000 ms, only the 45000
     * point is kept. A null or empty list leaves the previous contents unchanged.
     */
    private fun updatePlayPoints(playPoints: List<ExamplePlayPoint>?, currentPos: Int = 0) {
        if (playPoints == null || playPoints.isEmpty()) {
            return
        }
        playPointList.clear()
        playPoints.forEach { point ->
            if (currentPos < point.pointTime / 1000) {
                playPointList.add(point)
            }
        }
        videoPlayView.setPlayPoints(playPoints)
    }

    /**
     * Rebuilds questionQueue with the questions whose play point is later than curPos seconds.
     * With curPos 40 and questions at 30000 and 60000 ms, the queue becomes [QuesPos(1, 60)]. An
     * empty list leaves the old queue in place.
     */
    private fun updateQuestions(quesList: List<ExampleQuestion>, curPos: Int = 0) {
        if (quesList.isEmpty()) {
            return
        }
        if (questionQueue.isNotEmpty()) {
            questionQueue.clear()
        }
        quesList.forEachIndexed { index, question ->
            if (curPos < (question.playPoint / 1000L).toInt()) {
                questionQueue.add(QuesPos(index, (question.playPoint / 1000L).toInt()))
            }
        }
    }

    // Returns the time of the play point before the one at the given time
    private fun findPlayPointIndex(duration: Int): Int {
        var idx = 0
        currentItem?.point?.let { points ->
            for (point in points) {
                if (point.pointTime == duration) {
                    return idx
                }
                idx = point.pointTime
            }
        }
        return idx
    }

    /**
     * Ignored in the stopped states. With a question showing, its audio is paused and the question
     * hidden. Otherwise, with the video showing, the barrier holds playback. In both cases the
     * overlay is then shown in its keep state with a click sound.
     */
    private fun handleBackAction() {
        if (playState == STATE_STOPPED_IN_QUESTION || playState == STATE_STOPPED_IN_VIDEO) {
            return
        }

        var handled = false
        if (questionView.visibility == View.VISIBLE
            && playCtlView.visibility == View.GONE
        ) {
            playState = STATE_BACK_IN_QUESTION
            simplePlay.pause()
            questionView.pauseCurState()
            questionView.visibility = View.GONE
            handled = true
        }
        if (!handled && videoPlayView.visibility == View.VISIBLE
            && playCtlView.visibility == View.GONE
        ) {
            playState = STATE_BACK_IN_VIDEO
            applyPlayBarrier()
        }
        playCtlView.showKeepState()
        playCtlView.visibility = View.VISIBLE
        player.playUri(context, ExampleSounds.clickSoundUri(context!!))
    }

    /**
     * Uses resId with a non-null assertion, so this must only run after resId has been set from
     * the arguments or an intent.
     */
    override fun getCurPage2(): Event.Page {
        return Event.Page()
            .setPage(getPageType(resType))
            .setPageType("subject")
            .setPageId(resId!!.id)
    }

    /**
     * Only a new intent with extras reloads the item, and only once the view exists; it hides the
     * overlay, re-enters immersive mode and goes through onRetry.
     */
    override fun handleNewIntent(intent: Intent?): Boolean {
        if (playCtlView == null) {
            return super.handleNewIntent(intent)
        }
        val bundle = intent?.extras
        if (bundle != null) {
            playCtlView.visibility = View.GONE
            resId = bundle.getParcelable(KEY_RES_ID)
            resType = bundle.getInt(KEY_RES_TYPE)
            WindowUtils.enableImmersive(activity)
            onRetry()
            return true
        }
        return super.handleNewIntent(intent)
    }

    /**
     * Tears down in this order: stops question audio, detaches the video listener, removes the
     * barrier and stops video, unregisters the audio listener, frees question recordings, stops
     * both tasks and releases the sound player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        simplePlay.stop()
        videoPlayView.actionListener = null
        videoPlayView.removeBarrier(BARRIER_TYPE)
        videoPlayView.stopPlayback()
        simplePlay.removePlayerStateListener(playerEventListener)
        questionView.deleteRecordFiles()
        questionView.release()
        getExampleItemInfo.stop()
        postExampleItemInfo.stop()
        player.release()
    }

    override fun onDialogShow(dialog: BaseDialogFragment?) {

    }

    override fun onDialogDismiss(dialog: BaseDialogFragment?) {
    }

    /**
     * Cancelling the upload dialog still shows the finish overlay, so the user can leave without a
     * successful upload.
     */
    override fun onDialogCancel(dialog: BaseDialogFragment?) {
        if (dialog is UploadFailDialog) {
            playCtlView.showFinishState()
            playCtlView.visibility = View.VISIBLE
        }
    }

    /**
     * The positive button of the upload dialog retries the upload through submitItemResult.
     */
    override fun onDialogClick(dialog: BaseDialogFragment?, which: Int) {
        if (dialog is UploadFailDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                submitItemResult()
            }
        }
    }

    /**
     * While the overlay is visible, back leaves through the default handling; otherwise it is
     * consumed and opens the overlay through handleBackAction.
     */
    override fun onBackPressed(): Boolean {
        if (playCtlView == null) {
            return super.onBackPressed()
        }
        return if (playCtlView.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            handleBackAction()
            true
        }
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun getInsetView(): View? {
        return null
    }

    /**
     * Clears a stopped state; a stopped question also gets its paused state resumed, while a
     * stopped video needs nothing more here.
     */
    override fun onResume() {
        super.onResume()
        when (playState) {
            STATE_STOPPED_IN_VIDEO -> playState = STATE_NORMAL
            STATE_STOPPED_IN_QUESTION -> {
                questionView.resumeCurState()
                playState = STATE_NORMAL
            }
        }
    }

    override fun onStop() {
        super.onStop()
        onStopPlayback()
    }

    /**
     * The arguments are read and dependencies injected before any listener is attached, since the
     * load in onRetry and the tasks depend on both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            resId = it.getParcelable(KEY_RES_ID)
            resType = it.getInt(KEY_RES_TYPE)
            subject = it.getParcelable(KEY_SUBJECT_INFO)
        }
        tingApplication.appComponent.inject(this)
        simplePlay.addPlayerStateListener(playerEventListener)

        videoPlayView.init(activity, R.layout.video_view_examplary_course)
        videoPlayView.actionListener = actionListener
        playCtlView.playCtlListener = playCtlListener
        questionView.questionListener = questionListener
        questionView.setCollectAnswer(false)
        questionView.setPosVisibility(View.GONE)
        questionView.setBackgroundColor(ContextCompat.getColor(activity, R.color.xn_black_half))
        img_error_back.visibility = View.VISIBLE
        img_error_back.setOnClickListener { v -> onBackButtonClick(v) }
    }

    /**
     * Reports the item id and star count only when the previous fragment is an
     * IExampleItemNavigator and an item has been loaded.
     */
    private fun notifyItemComplete(stars: Int) {
        if (previousFragment is IExampleItemNavigator) {
            currentItem?.let {
                (previousFragment as IExampleItemNavigator).onItemComplete(it.id, stars)
            }
        }
    }

    /**
     * Shows the upload dialog in its uploading state, adding it only if it isn't already added,
     * then posts the item with finishStatus 1. A failure switches the dialog to its fail state,
     * whose positive button calls this method again.
     */
    private fun submitItemResult() {
        currentItem?.let {
            loadingDialog.showUploadingState()
            if (!loadingDialog.isAdded) {
                showDialog2(loadingDialog, 1)
            }
            val uploadItem = ExampleUploadUnitItem(it)
            uploadItem.finishStatus = 1
            val task = postExampleItemInfo
            task.setUploadItem(uploadItem)
            task.execute({ rst -> onUploadSucceed(rst) }, { t ->
                loadingDialog.showFailState()
            })
        }
    }

    /**
     * Passes the stars up, shows the finish overlay and closes the upload dialog; the dismissal
     * allows state loss so it still works after the state has been saved.
     */
    private fun onUploadSucceed(rst: ExampleUploadResult) {
        notifyItemComplete(rst.stars)
        playCtlView.showFinishState()
        playCtlView.visibility = View.VISIBLE
        loadingDialog.dismissAllowingStateLoss()
    }

    /**
     * Listens to the question-audio player only; every callback hands its work to postTask rather
     * than acting inside the player callback.
     */
    private val playerEventListener = object : PlayerListener() {
        override fun onPlayingMedia(media: Media<*>?) {

        }

        override fun onPaused(media: Media<*>?, pauseCause: Barrier?) {
            postTask {
                onPausedHelper(this@ExampleVideoPlayerFragment, media)
            }
        }

        override fun onError(media: Media<*>?, exception: PlayerError?) {
            postTask {
                onErrorHelper(media, this@ExampleVideoPlayerFragment)
            }
        }

        override fun onComplete(media: Media<*>?) {
            postTask {
                onCompleteHelper(this@ExampleVideoPlayerFragment)
            }
        }
    }

    /**
     * Runs the callback stored by the last playAudioById or playAudioByUri call when the audio
     * finishes.
     */
    private fun onCompleteHelper(fragment: ExampleVideoPlayerFragment) {
        if (fragment.pendingAction != null) {
            fragment.pendingAction?.invoke()
        }
    }

    /**
     * Only errors for question audio, or with no media at all, are reported; the audio control in
     * the question view is then reset.
     */
    private fun onErrorHelper(
        media: Media<*>?,
        fragment: ExampleVideoPlayerFragment
    ) {
        if (media == null || media is ExampleAudioMedia) {
            fragment.showToastFromRes(R.string.play_audio_error)
            fragment.questionView.stopAndEnableImgAudio()
        }
    }

    /**
     * When the question view reports type 2, a pause opens the back overlay; otherwise a paused
     * question clip just resets the audio control.
     */
    private fun onPausedHelper(fragment: ExampleVideoPlayerFragment, media: Media<*>?) {
        if (fragment.questionView.curQuesType == 2) {
            fragment.handleBackAction()
        } else if (media is ExampleAudioMedia) {
            fragment.questionView.stopAndEnableImgAudio()
        }
    }

    /**
     * Each action only acts when the current media is the course video, so events for any other
     * media are ignored.
     */
    private val actionListener = object : VideoPlayingView.ActionListenerAdapter() {
        override fun onActionLock() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    TraceReporter.report(
                        TraceEventId.VIDEO_PLAYER_LOCK,
                        null,
                        Pair.create("title", "lock_screen")
                    )
                    sendClickEvent(
                        Event.Item()
                            .setModule("function-bar")
                            .setItem("lock_screen")
                    )
                }
            }
        }

        override fun onActionUnlock() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    TraceReporter.report(
                        TraceEventId.VIDEO_PLAYER_LOCK,
                        null,
                        Pair.create("title", "unlock_screen")
                    )
                    sendClickEvent(
                        Event.Item()
                            .setModule("function-bar")
                            .setItem("unlock_screen")
                    )
                }
            }
        }

        // The close button on the video behaves like a back press: it opens the overlay through
        // handleBackAction.
        override fun onActionClose() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    sendClickEvent(
                        Event.Item()
                            .setModule("function-bar")
                            .setItem("return")
                    )
                    handleBackAction()
                }
            }
        }

        override fun onActionPlay() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    TraceReporter.report(
                        TraceEventId.VIDEO_PLAYER_TOGGLE,
                        null,
                        Pair.create("title", "play"))
                    sendClickEvent(
                        Event.Item()
                            .setModule("function-bar")
                            .setItem("play")
                    )
                }
            }
        }

        override fun onActionPause() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    TraceReporter.report(
                        TraceEventId.VIDEO_PLAYER_TOGGLE,
                        null,
                        Pair.create("title", "pause")
                    )
                    sendClickEvent(
                        Event.Item()
                            .setModule("function-bar")
                            .setItem("pause")
                    )
                }
            }
        }

        // A due question is polled even when it can't be shown, so in a stopped or audio state it
        // is skipped for good. Play points are matched by whole second; for [10s, 20s, 30s] at
        // position 20, the dialog shows and 10s is removed, leaving 20s for onContinueClick to
        // drop.
        override fun onProgress(position: Int, duration: Int) {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    if (questionQueue.isNotEmpty() && questionQueue.element().progress <= position) {
                        val qp = questionQueue.poll()
                        if (playState != STATE_STOPPED_IN_VIDEO && !audioMode) {
                            applyPlayBarrier()
                            questionView.visibility = View.VISIBLE
                            questionView.setQuestionIndex(qp.pos)
                            return
                        }
                    }
                    if (playPointList.isNotEmpty() && playState != STATE_STOPPED_IN_VIDEO && !audioMode && position > 0) {
                        var last = -1
                        playPointList.withIndex().forEach {entry ->
                            val point = entry.value
                            if (point.pointTime / 1000 == position) {
                                videoPlayView.pausePlayback()
                                showPlayPointDialogFor(point.pointTime)
                                last = entry.index
                            }
                        }
                        if (last > -1) {
                            playPointList.removeAll(playPointList.subList(0, last))
                        }
                    }
                }
            }
        }

        // Marks the item finished and stops the video; a logged-in user's result is uploaded
        // before the finish overlay appears, while other users see it at once.
        override fun onComplete() {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    currentItem?.let {
                        it.finishStatus = 1
                    }
                    videoPlayView.stopPlayback()
                    if (accountService.hasLogin()) {
                        submitItemResult()
                    } else {
                        playCtlView.showFinishState()
                        playCtlView.visibility = View.VISIBLE
                    }
                }
            }
        }

        // After a seek, both queues are rebuilt from the new position, so only questions and
        // points after it remain.
        override fun onActionSeek(progress: Int) {
            when (videoPlayView?.currentMedia) {
                is ExemplaryCourseMedia -> {
                    currentItem?.let { currentItem ->
                        currentItem.exercises?.let { exercises ->
                            updateQuestions(exercises, progress)
                        }
                    }
                    currentItem?.let { currentItem ->
                        currentItem.point?.let { point ->
                            updatePlayPoints(point, progress)
                        }
                    }
                }
            }
        }

        override fun onActionSwitchToAudio() {
            audioMode = true
            TraceReporter.report(
                TraceEventId.VIDEO_PLAYER_MODE,
                null,
                Pair.create("title", "switch_track")
            )
            sendClickEvent(
                Event.Item()
                    .setModule("function-bar")
                    .setItem("switch_track")
            )
        }

        override fun onActionSwitchToVideo() {
            audioMode = false
            TraceReporter.report(
                TraceEventId.VIDEO_PLAYER_MODE,
                null,
                Pair.create("title", "switch_video")
            )
            sendClickEvent(
                Event.Item()
                    .setModule("function-bar")
                    .setItem("switch_video")
            )
        }

        // Acts only while the overlay is showing, as after a replay: it resets the overlay state,
        // hides it and rebuilds both queues from the start. The progress bar rule matches
        // onItemInfoLoaded.
        override fun onScheduled() {
            if (playCtlView.visibility == View.VISIBLE) {
                sendClickEvent(
                    Event.Item()
                        .setModule(getPageModule())
                        .setItem("again")
                )
                playCtlView.state = 0
                playCtlView.visibility = View.GONE
                currentItem?.exercises?.let { exercises ->
                    updateQuestions(exercises)
                }
                currentItem?.point?.let { point ->
                    updatePlayPoints(point)
                }
                currentItem?.let { item ->
                    if (!item.isFinished && !isFastForwardAllowed) {
                        videoPlayView.hideProgressBar()
                    } else {
                        videoPlayView.showProgressBar()
                    }
                }
            }
        }
    }

    private val playCtlListener: ExamplePlayCtlView.OnPlayCtlListener =
        object : ExamplePlayCtlView.OnPlayCtlListener {
            // Removes any barrier left from a back press and resets the source; onScheduled then
            // rebuilds the queues.
            override fun againClick() {
                WindowUtils.enableImmersive(activity)
                videoPlayView?.removeBarrier(BARRIER_TYPE)
                videoPlayView?.resetSource()
            }

            // Resumes according to how the overlay was opened: a question is shown again, and a
            // video has its barrier removed and playback resumed. The state returns to normal in
            // every case.
            override fun continueClick() {
                sendClickEvent(
                    Event.Item()
                        .setModule(getPageModule())
                        .setItem("continues")
                )
                when (playState) {
                    STATE_BACK_IN_QUESTION -> {
                        if (questionView != null) {
                            questionView.resumeCurState()
                            questionView.visibility = View.VISIBLE
                        }
                        playCtlView.visibility = View.GONE
                    }
                    STATE_BACK_IN_VIDEO -> {
                        if (questionView != null) {
                            questionView.visibility = View.GONE
                        }
                        resetQuestionState()
                        playCtlView.visibility = View.GONE
                    }
                }
                playState = STATE_NORMAL
            }

            // Hands control to the navigator for the next item when there is one, and otherwise
            // leaves the page.
            override fun nextClick() {
                sendClickEvent(
                    Event.Item()
                        .setModule(getPageModule())
                        .setItem("next")
                )
                if (previousFragment is IExampleItemNavigator) {
                    (previousFragment as IExampleItemNavigator).onNextItem()
                } else {
                    popBack2()
                }
            }

            override fun leaveClick() {
                sendClickEvent(
                    Event.Item()
                        .setModule(getPageModule())
                        .setItem("finish")
                )
                popBack2()
            }
        }

    private val questionListener: ExampleQuestionView.IQuestionListener =
        object : ExampleQuestionView.IQuestionListener {
            override fun onScoreShow() {
                player.playUri(context, ExampleSounds.amazingSoundUri(context!!))
            }

            // Hides the question and resumes the video, and returns true so the question view does
            // not go on to a next question itself.
            override fun isInterceptAutoNext(): Boolean {
                questionView.visibility = View.GONE
                resetQuestionState()
                return true
            }

            // Like isInterceptAutoNext, and it also re-enables the progress bar that onQuesShow
            // disabled.
            override fun onQuestionComplete() {
                questionView.visibility = View.GONE
                resetQuestionState()
                enableVideoProgress()
            }

            // Stores the completion callback before starting the clip, so onCompleteHelper runs
            // the callback that belongs to this clip.
            override fun playAudioById(id: Long, method: () -> Unit) {
                pendingAction = method
                simplePlay.setSource(ExampleAudioMedia(ExampleAudioMedia.Id(id)))
            }

            override fun playAudioByUri(path: String, channel: String, method: () -> Unit) {
                pendingAction = method
                simplePlay.setSource(ExampleAudioMedia(ExampleAudioMedia.Id(path, channel)))
            }

            // Logs the choice with whether it was right, pauses question audio and plays the right
            // or wrong answer sound.
            override fun onOptionChoose(
                ques: ExampleQuestion,
                chooseIndex: Int,
                chooseChoice: ExampleChoice
            ) {
                sendItemPageViewEvent(
                    Event.Item()
                        .setItem(chooseChoice.selection)
                        .setItemType(ques.answerType.toString())
                        .setItemStatus(if (chooseChoice.right) "1" else "0")
                        .setModule("exercise")
                        .setModuleId(ques!!.id)
                        .setModuleType(ques.questionType.toString())
                )
                simplePlay.pause()
                if (chooseChoice.right) {
                    player.playUri(context, ExampleSounds.rightChoiceSoundUri(context!!))
                } else {
                    player.playUri(context, ExampleSounds.wrongChoiceSoundUri(context!!))
                }
            }

            // The progress bar stays disabled while a question is open; onQuestionComplete or a
            // play-point action turns it back on.
            override fun onQuesShow(ques: ExampleQuestion?) {
                disableVideoProgress()
                sendItemPageViewEvent(
                    Event.Item()
                        .setModule("exercise")
                        .setModuleId(ques!!.id)
                )
            }

            override fun onStopRecord() {
                sendClickEvent(
                    Event.Item()
                        .setModule(getPageModule())
                        .setItem("stop_record")
                )
            }
        }

}
