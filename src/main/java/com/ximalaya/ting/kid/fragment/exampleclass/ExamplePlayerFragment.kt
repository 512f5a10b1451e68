/*
 * Plays an example lesson item in landscape, overlaying question views and a barrier on the video
 * and reporting completion to the fragment beneath it. onViewCreated reads the arguments, injects
 * the two tasks and wires the listeners. onBeforeShow then fetches the unit item, and
 * handleNewIntent repeats that fetch for a new resId. The shared playState decides whether back
 * press, onStop and onResume pause, mark or resume the current question. submitExampleItem uploads
 * the item with a finished status through the upload dialog.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.View
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.LogUtil
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.fragment.LandscapeImmersiveFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.util.WindowUtils
import com.ximalaya.ting.kid.widget.dialog.ExampleUploadDialog
import com.ximalaya.ting.kid.widget.example.ExampleQuestionView
import com.ximalaya.ting.kid.xmplayeradapter.SimpleMediaPlayer
import com.ximalaya.ting.kid.xmplayeradapter.SimplePlayer
import kotlinx.android.synthetic.main.fragment_example_player.*
import java.util.LinkedList
import javax.inject.Inject

class ExamplePlayerFragment : LandscapeImmersiveFragment(), BaseDialogFragmentCallback {
    companion object {
        // Play states that decide what happens on back press, onStop and onResume
        private const val PLAY_STATE_INVALID = 0
        /**
         * BARRIER and PAUSED are set only by showPlayControls, and both make handleStop return
         * early.
         */
        private const val PLAY_STATE_BARRIER = 1
        private const val PLAY_STATE_PAUSED = 2
        /**
         * COMPLETE and STOP are set only by handleStop; onResume resets both to INVALID, but
         * resumes the question view only for STOP.
         */
        private const val PLAY_STATE_COMPLETE = 3
        private const val PLAY_STATE_STOP = 4
    }

    /**
     * A state listener is added to simplePlay in onViewCreated and removed in onDestroyView;
     * bgPlayer is only released there.
     */
    private val simplePlay: SimplePlayer by lazy { SimplePlayer() }
    private val bgPlayer: SimpleMediaPlayer by lazy { SimpleMediaPlayer() }

    private val actionListener = VideoActionListener(this)

    /**
     * Holds question indices with their trigger second, replaced as a whole by
     * addQuestionPositions.
     */
    private val posQueue: LinkedList<QuestionPosition> by lazy { LinkedList<QuestionPosition>() }

    private var playerStateListener = PlayerStateListener(this)

    private val playCtlListener = PlayCtlListener(this)

    private val questionListener: ExampleQuestionView.IQuestionListener = QuestionListener(this)

    private val mExampleUploadDialog: ExampleUploadDialog by lazy { ExampleUploadDialog() }

    private val barrier: Barrier by lazy { Barrier() }

    private var completionCallback: (() -> Unit)? = null

    private var resId: ResId? = null
    private var resType = 0

    private var unitItem: ExampleUnitItem? = null
    /**
     * Starts at 0, the same value as PLAY_STATE_INVALID.
     */
    private var playState: Int = 0

    private var subject: ExampleSubject? = null

    private var paused: Boolean = false

    /**
     * Returns false when subject is null, for example when the arguments lack "example_subject".
     */
    private fun allowsFastForward(): Boolean {
        subject?.let {
            return it.isAllowFastForward
        }
        return false
    }

    @Inject
    lateinit var getExampleItemInfo: ExampleUnitItemTask

    @Inject
    lateinit var postExampleItemInfo: PostExampleUnitItemTask

    override fun getLayoutId2(): Int {
        return R.layout.fragment_example_player
    }

    private fun showBarrier() {
        videoPlayView.barrier = barrier
    }

    private fun showQuestionBarrier() {
        videoPlayView.setBarrierTag("example_quesiont_barrier")
        videoPlayView.show()
    }

    /**
     * Does nothing without a loaded unitItem. The dialog is shown only if not already added, so a
     * repeated submit does not add it twice. The upload is a copy of the item with finishStatus 1.
     */
    private fun submitExampleItem() {
        val item = unitItem ?: return

        mExampleUploadDialog.hideDetails()
        if (!mExampleUploadDialog.isAdded) showDialog2(mExampleUploadDialog, 1)
        postExampleItemInfo.setUploadItem(ExampleUploadUnitItem(item).also { it.finishStatus = 1 })
        postExampleItemInfo.execute(ExampleUploadSuccess(this), ExampleUploadError(this))
    }

    /**
     * Returns nothing; it only relabels the control button, "完成" for the last item and "下一小节"
     * otherwise, and leaves the text unchanged when the previous fragment is not an
     * IExampleItemNavigator.
     */
    private fun isLastItem(courseId: Long, subjectId: Long) {
        if (previousFragment is IExampleItemNavigator) {
            val isLast = (previousFragment as IExampleItemNavigator).isLastItem(courseId, subjectId)
            playCtlView.setButtonText(if (isLast) "完成" else "下一小节")
        }
    }

    /**
     * Yields "finish-show" only when playCtlView exists with a non-zero state; otherwise
     * "midtime-show".
     */
    private fun computeProgressTag(): String {
        when {
            playCtlView == null -> return "midtime-show"
            playCtlView.state != 0 -> return "finish-show"
            else -> return "midtime-show"
        }
    }

    /**
     * resType 1 maps to "track" and 2 to "video"; any other value gives an empty page name.
     * resId!! throws if no resId was read.
     */
    override fun scheduleStateUpdate(): Event.Page {
        val pageId = when (resType) {
            1 -> "track"
            2 -> "video"
            else -> ""
        }
        return Event.Page().setPage(pageId).setPageType("subject").setPageId(resId!!.id)
    }

    /**
     * No effect once stopped or complete. A visible question with hidden controls is paused and
     * hidden (PAUSED); otherwise a visible video overlay gets the barrier (BARRIER). The controls
     * are then shown in either case.
     */
    private fun showPlayControls() {
        if (playState != PLAY_STATE_STOP && playState != PLAY_STATE_COMPLETE) {
            if (questionView.visibility == View.VISIBLE && playCtlView.visibility == View.GONE) {
                playState = PLAY_STATE_PAUSED
                simplePlay.pause()
                questionView.hide()
                questionView.visibility = View.GONE
            } else if (videoPlayView.visibility == View.VISIBLE && playCtlView.visibility == View.GONE) {
                playState = PLAY_STATE_BARRIER
                showBarrier()
            }
            playCtlView.show()
            playCtlView.visibility = View.VISIBLE
        }
    }

    /**
     * A question interrupted while on screen is paused and marked STOP unless playCtlView.state is
     * 1; a visible video overlay is only marked COMPLETE, so onResume just clears it.
     */
    private fun handleStop() {
        if (playState == PLAY_STATE_PAUSED || playState == PLAY_STATE_BARRIER) return

        if (questionView.visibility == View.VISIBLE && playCtlView.visibility == View.GONE) {
            if (playCtlView.state != 1) {
                playState = PLAY_STATE_STOP
                simplePlay.pause()
                questionView.hide()
            }
        } else if (videoPlayView.visibility == View.VISIBLE && playCtlView.visibility == View.GONE) {
            playState = PLAY_STATE_COMPLETE
        }
    }

    override fun onBeforeShow() {
        // A local copy lets the null check smart-cast.
        val resId = this.resId

        if (resId == null) {
            showNetworkError()
            return
        }

        // Only exceptions thrown while starting the request are caught here; results come back
        // through the success and error callbacks.
        try {
            showContent()
            getExampleItemInfo.setResId(resId)
            getExampleItemInfo.execute(ExampleItemInfoSuccess(this), ExampleItemInfoError(this))
        } catch (t: Throwable) {
            LogUtil.e(logTag, t)
            showError(t)
        }
    }

    /**
     * With controls hidden, the first back press is consumed to reveal them (see
     * showPlayControls), and a second back press then leaves normally.
     */
    override fun onBackPressed(): Boolean {
        return if (null == playCtlView) {
            super.onBackPressed()
        } else if (playCtlView.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            showPlayControls()
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys leave resId null, which makes onBeforeShow show a network error, and leave
        // resType 0, which gives an empty page name.
        arguments?.let {
            resId = it.getParcelable("example_question_resId")
            resType = it.getInt("example_question_resType")
            subject = it.getParcelable("example_subject")
        }
        // Fills the two lateinit tasks; touching them before this throws
        // UninitializedPropertyAccessException.
        tingApplication.appComponent.inject(this)
        simplePlay.addPlayerStateListener(playerStateListener)
        videoPlayView.initView(activity, R.layout.example_tip_bg)
        videoPlayView.setActionListener(actionListener)
        playCtlView.playCtlListener = playCtlListener
        questionView.setQuestionListener(questionListener)
        questionView.setCollectAnswer(false)
        questionView.setPosVisibility(View.GONE)
        questionView.setBackgroundColor(ContextCompat.getColor(activity, R.color.mask))

        // Shows the back button on the error layout so the user can leave from an error state.
        img_error_back.visibility = View.VISIBLE
        img_error_back.setOnClickListener(ErrorBackClickListener(this@ExamplePlayerFragment))
    }

    override fun onStop() {
        super.onStop()
        handleStop()
    }

    override fun onResume() {
        super.onResume()
        if (playState == PLAY_STATE_STOP) {
            questionView.resume()
            playState = PLAY_STATE_INVALID
        } else if (playState == PLAY_STATE_COMPLETE) {
            playState = PLAY_STATE_INVALID
        }
    }

    /**
     * Playback stops before the views are released. The same barrier tag as showQuestionBarrier is
     * set before videoPlayView.release, and both tasks are stopped after the listener is removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        simplePlay.stop()
        videoPlayView.setBarrierTag("example_quesiont_barrier")
        videoPlayView.release()
        simplePlay.removePlayerStateListener(playerStateListener)
        questionView.release()
        getExampleItemInfo.stop()
        postExampleItemInfo.stop()
        bgPlayer.release()
    }

    /**
     * Silently skipped when no unitItem is loaded or the previous fragment is not an
     * IExampleItemNavigator.
     */
    private fun notifyItemComplete(itemId: Int) {
        if (previousFragment is IExampleItemNavigator) {
            val item = unitItem
            if (null != item) {
                (previousFragment as IExampleItemNavigator).onItemComplete(item.id, itemId)
            }
        }
    }

    override fun onDialogShow(fragment: BaseDialogFragment) {
    }

    /**
     * Cancelling the upload dialog resets the controls and makes them visible again so the user
     * can retry.
     */
    override fun onDialogCancel(fragment: BaseDialogFragment) {
        if (fragment is ExampleUploadDialog) {
            playCtlView?.run {
                reset()
                visibility = View.VISIBLE
            }
        }
    }

    override fun onDialogDismiss(fragment: BaseDialogFragment) {
    }

    /**
     * Only the positive button of the upload dialog submits; other buttons and dialogs are
     * ignored.
     */
    override fun onDialogClick(fragment: BaseDialogFragment, button: Int) {
        if (fragment is ExampleUploadDialog && button == DialogInterface.BUTTON_POSITIVE) submitExampleItem()
    }

    override fun isImmersive(): Boolean {
        return false
    }

    override fun hasHeader(): Boolean {
        return false
    }

    override fun getTopInsetView(): View? {
        return null
    }

    override fun handleNewIntent(intent: Intent?): Boolean {
        // Falls back to default handling when the view is gone or the intent has no extras.
        // Otherwise controls are hidden, resId and resType are replaced (subject is kept),
        // landscape is locked and the item is reloaded.
        if (null == playCtlView) return super.handleNewIntent(intent)
        val bundle = intent?.extras
        if (bundle != null) {
            playCtlView.visibility = View.GONE
        } else {
            return super.handleNewIntent(intent)
        }

        resId = bundle.getParcelable("example_question_resId")
        resType = bundle.getInt("example_question_resType")
        WindowUtils.lockLandscape(activity)
        onBeforeShow()
        return true
    }

    /**
     * An empty list leaves the queue untouched; otherwise the queue is cleared and rebuilt.
     * playPoint is in milliseconds and is cut to whole seconds. Example with offset 10: 12500
     * becomes 12 and is kept as (index, 12), while 8000 becomes 8 and is dropped. Each kept entry
     * keeps its index in the original list.
     */
    private fun addQuestionPositions(questions: List<ExampleQuestion>, offset: Int = 0) {
        if (questions.isEmpty()) return
        if (posQueue.isNotEmpty()) {
            posQueue.clear()
        }
        for ((index, question) in questions.withIndex()) {
            if (offset <= (question.playPoint / 1000L).toInt()) {
                posQueue.add(
                    QuestionPosition(
                        index,
                        (question.playPoint / 1000L).toInt()
                    )
                )
            }
        }
    }

    /**
     * Equal when both pos and progress match; the hash is 31*pos+progress, so pos 2 with progress
     * 12 gives 74.
     */
    class QuestionPosition(
        val pos: Int,
        val progress: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is QuestionPosition) return false

            if (pos != other.pos) return false
            if (progress != other.progress) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pos
            result = 31 * result + progress
            return result
        }

        override fun toString(): String {
            return "QuesPos(pos=$pos, progress=$progress)"
        }
    }
}
