/*
 * Runs one exercise session: it loads a unit item's questions for `resId`, hands them to
 * `questionView`, and answers that view's callbacks with question audio, right/wrong feedback
 * sounds and analytics events. Question audio goes through the shared `simplePlay` player. Its
 * state listener re-posts completion, pause and error through `postTask`, where the callback
 * stored by the latest play request (`completeAction`) is run. When a question set ends,
 * `questionView`'s upload status decides between the reused upload dialog (uploading or failed)
 * and the finish controls. `playCtlView` switches between the question screen and a control
 * overlay. Listeners are attached in `onViewCreated` and detached in `onDestroyView`, and
 * `onRetry` needs `resId` from the arguments or a new intent.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerError
import com.ximalaya.ting.kid.widget.dialog.UploadFailDialog
import com.ximalaya.ting.kid.widget.example.ExamplePlayCtlView
import com.ximalaya.ting.kid.widget.example.ExampleQuestionView
import com.ximalaya.ting.kid.xmplayeradapter.AndroidMediaPlayerWrapper
import com.ximalaya.ting.kid.xmplayeradapter.XPlayerAdapter
import com.ximalaya.ting.kid.xmplayeradapter.media.ExampleAudioMedia
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_example_question.*

class ExampleQuestionFragment :
    BaseLandscapeFragment(),
    BaseDialogFragmentCallback {

    // Not assigned in this class, so it has to be set before `onRetry` or `onDestroyView` touches
    // it, or Kotlin throws `UninitializedPropertyAccessException`; `inject(this)` in
    // `onViewCreated` is the call placed for that.
    lateinit var getExampleItemInfo: ExampleUnitItemTask

    // Passed on to `questionView` for each loaded item and stopped in `onDestroyView`.
    lateinit var postExampleItemInfo: PostExampleUnitItemTask

    // Read from the `"example_question_resId"` parcelable in the arguments or in a new intent.
    // While it is null, `onRetry` shows a network error and `getCurPage2` returns null.
    private var resId: ResId? = null
    // Set only when a loaded item has at least one exercise; `reportItemComplete` reports nothing
    // while it is null.
    private var unitItem: ExampleUnitItem? = null
    // Each `playAudioById`/`playAudioByUri` call replaces it, so only the latest request's
    // callback runs on completion or on an error for keyed media.
    private var completeAction: (() -> Unit)? = null
    // One dialog instance serves both the uploading and the failed state. For that reason
    // `onQuestionComplete` checks whether it is already added before showing it.
    private val dialog by lazy { UploadFailDialog.create() }
    // Player instance obtained by a fixed key. `playerStateListener` is added to it in
    // `onViewCreated` and removed in `onDestroyView`.
    private val simplePlay by lazy { XPlayerAdapter.getInstance("PLAYER_EXEMPLARY_COURSE_TEST") }
    // Plays the short feedback sounds apart from `simplePlay`, and is released in `onDestroyView`.
    private val soundPlayer: AndroidMediaPlayerWrapper by lazy { AndroidMediaPlayerWrapper() }

    private val questionListener = object : ExampleQuestionView.IQuestionListener {
        override fun onStopRecord() {
            sendClickEvent(
                Event.Item()
                    .setModule(getPlayStateLabel()).setItem("stop_record")
            )
        }

        override fun onOptionChoose(ques: ExampleQuestion, chooseIndex: Int, chooseChoice: ExampleChoice) {
            sendClickEvent(
                Event.Item().setItem(chooseChoice.selection).setItemType(ques.answerType.toString())
                    .setItemStatus(if (chooseChoice.right) "1" else "0").setModule("exercise").setModuleId(ques.id)
                    .setModuleType(ques.questionType.toString())
            )
            // Question audio is paused first, so it stops while the right or wrong sound plays.
            simplePlay.pause()
            if (chooseChoice.right) {
                // `context!!` throws if the fragment is detached when the choice arrives.
                soundPlayer.playUri(context, ExampleSounds.factory.rightChoiceSoundUri(context!!))
            } else {
                soundPlayer.playUri(context, ExampleSounds.factory.wrongChoiceSoundUri(context!!))
            }
        }

        override fun playAudioById(audioUrl: Long, method: () -> Unit) {
            // The callback is stored before `setSource`, so a completion reported for this source
            // finds it in place.
            completeAction = method
            simplePlay.setSource(ExampleAudioMedia(ExampleAudioMedia.Id(audioUrl)))
        }

        override fun playAudioByUri(path: String, channel: String, method: () -> Unit) {
            completeAction = method
            val id = ExampleAudioMedia.Id(path, channel)
            val media = ExampleAudioMedia(id)
            simplePlay.setSource(media)
        }

        override fun isInterceptAutoNext(): Boolean {
            return false
        }

        // The three checks run in order: still uploading, then failed upload, then ready to
        // advance. If none holds, nothing on screen changes. The first two hide the question
        // screen and reuse one dialog, showing it only if it is not already added.
        override fun onQuestionComplete() {
            if (questionView.isUploading()) {
                questionView.visibility = View.GONE
                imgClassBack.visibility = View.GONE
                playCtlView.visibility = View.GONE
                dialog.showUploadingState()
                if (!dialog.isAdded()) {
                    showDialog2(dialog, 1)
                }
            } else if (questionView.hasUploadFailure()) {
                questionView.visibility = View.GONE
                imgClassBack.visibility = View.GONE
                playCtlView.visibility = View.GONE
                dialog.showFailState()
                if (!dialog.isAdded()) {
                    showDialog2(dialog, 1)
                }
            } else if (questionView.isReadyToAdvance()) {
                // `dismissAllowingStateLoss` does not throw if this runs after the fragment's
                // state has been saved.
                questionView.deleteRecordFiles()
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
                // Stars are reported only when an upload result exists. For example, `stars = 3`
                // becomes `onItemComplete(unitItem.id, 3)` on the navigator.
                if (questionView.uploadResult != null) {
                    reportItemComplete(questionView.uploadResult!!.stars)
                }
                playCtlView.showFinishState()
                imgClassBack.visibility = View.GONE
                questionView.visibility = View.VISIBLE
                playCtlView.visibility = View.VISIBLE
                soundPlayer.playUri(context, ExampleSounds.factory.amazingSoundUri(context!!))
            }
        }

        override fun onQuesShow(ques: ExampleQuestion?) {
            // A null question is ignored; any other question sends a page-view event keyed by its
            // id.
            ques ?: return
            sendItemPageViewEvent(
                Event.Item()
                    .setModule("exercise").setModuleId(ques.id)
            )
        }

        override fun onScoreShow() {
            soundPlayer.playUri(context, ExampleSounds.factory.winSoundUri(context!!))
        }
    }

    // Each button sends a click event labelled by `getPlayStateLabel` before it acts, so the label
    // reflects the overlay state before the click changes it.
    private val playCtlListener: ExamplePlayCtlView.OnPlayCtlListener = object : ExamplePlayCtlView.OnPlayCtlListener {
        override fun leaveClick() {
            sendClickEvent(
                Event.Item()
                    .setModule(getPlayStateLabel()).setItem("finish")
            )
            popBack2()
        }

        override fun nextClick() {
            sendClickEvent(
                Event.Item()
                    .setModule(getPlayStateLabel()).setItem("next")
            )
            // Moving to the next item is left to the previous fragment when it is a navigator;
            // otherwise this screen just closes.
            if (previousFragment is IExampleItemNavigator) {
                (previousFragment as IExampleItemNavigator).onNextItem()
            } else {
                popBack2()
            }
        }

        override fun againClick() {
            sendClickEvent(
                Event.Item()
                    .setModule(getPlayStateLabel()).setItem("again")
            )
            // "Again" returns to the question screen. It sets `state` back to 0, so later labels
            // read "midtime-show", and it deletes recordings before `questionView` resets.
            questionView.visibility = View.VISIBLE
            imgClassBack.visibility = View.VISIBLE
            playCtlView.visibility = View.GONE
            playCtlView.state = 0
            questionView.deleteRecordFiles()
            questionView.reset()
        }

        override fun continueClick() {
            sendClickEvent(
                Event.Item().setModule(getPlayStateLabel())
                    .setItem("continues")
            )
            // "Continue" shows the questions again without a reset and resumes the state saved by
            // `pauseCurState` in `pauseAndShowControls`.
            questionView.visibility = View.VISIBLE
            imgClassBack.visibility = View.VISIBLE
            playCtlView.visibility = View.GONE
            questionView.resumeCurState()
        }
    }

    private val playerStateListener = object : PlayerListener() {
        override fun onPlayingMedia(media: Media<*>) {}

        override fun onPaused(media: Media<*>, pauseCause: Barrier?) {
            // Every callback is re-posted via `postTask` and handled with the fragment passed in
            // explicitly.
            postTask { handlePaused(pauseCause, this@ExampleQuestionFragment) }
        }

        override fun onComplete(media: Media<*>) {
            postTask { runCompleteAction(this@ExampleQuestionFragment) }
        }

        override fun onError(media: Media<*>, e: PlayerError) {
            postTask { handlePlayError(this@ExampleQuestionFragment, media) }
        }

        private fun runCompleteAction(fragment: ExampleQuestionFragment) {
            fragment.completeAction?.invoke()
        }

        private fun handlePlayError(fragment: ExampleQuestionFragment, media: Media<*>) {
            fragment.showToastFromRes(R.string.play_audio_error)
            fragment.questionView.stopAndEnableImgAudio()
            // After an error, `completeAction` runs only for `ExampleAudioMedia` with a non-empty
            // key. That lets the question flow go on even though the audio failed.
            if (media is ExampleAudioMedia && media.mediaId.key.isNotEmpty()) {
                fragment.completeAction?.invoke()
            }
        }

        private fun handlePaused(barrier: Barrier?, fragment: ExampleQuestionFragment) {
            // A null barrier is ignored. For question type 2, a pause opens the control overlay;
            // for type 1, it only stops audio and re-enables the audio image; other types do
            // nothing.
            barrier ?: return

            if (fragment.questionView.curQuesType == 2) {
                fragment.pauseAndShowControls()
            } else if (fragment.questionView.curQuesType == 1) {
                fragment.questionView.stopAndEnableImgAudio()
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_example_question
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    private fun onUnitItemLoaded(item: ExampleUnitItem) {
        // Null or empty exercises count as a load failure.
        if (item.exercises == null || item.exercises!!.isEmpty()) {
            showToastFromRes(R.string.tips_loading_error)
            showNetworkError()
        } else {
            unitItem = item
            imgClassBack.visibility = View.VISIBLE
            playCtlView.showKeepState()
            playCtlView.visibility = View.GONE
            questionView.visibility = View.VISIBLE
            // `reset` runs only after the item, questions, answer collection and post task are
            // assigned, so it starts from the new item.
            questionView.curExampleItemInfo = item
            questionView.questions = item.exercises
            questionView.setCollectAnswer(accountService.hasLogin())
            questionView.postExampleItemInfo = postExampleItemInfo
            updateNextButtonText(item.instructionId, item.id)
            questionView.reset()
            showContent()
        }
    }

    private fun onLoadError(e: Throwable) {
        showToastFromRes(R.string.tips_loading_error)
        showErrorFor(e)
    }

    // Module label for click events, depending on whether the controls show a finished state
    private fun getPlayStateLabel(): String {
        // Handles being called when the synthetic view lookup yields null, treating that as
        // mid-session.
        return if (playCtlView == null) "midtime-show" else if (playCtlView.state != 0) "finish-show" else "midtime-show"
    }

    private fun updateNextButtonText(instructionId: Long, unitExampleId: Long) {
        // When the previous fragment is not a navigator, the next button keeps whatever text it
        // already had. When it is one, `isLastItem` picks between two labels.
        if (previousFragment is IExampleItemNavigator) {
            val navigator = previousFragment as IExampleItemNavigator
            playCtlView.setNextText(
                if (navigator.isLastItem(instructionId, unitExampleId)) "完成" else "下一小节"
            )
        }
    }

    private fun onImageBackClick(view: View) {
        onBackPressed()
    }

    private fun onErrorBackClick(view: View) {
        popBack2()
    }

    private fun pauseAndShowControls() {
        // The visibility guard makes repeated calls from `onStop`, a back press or a player pause
        // do nothing once the overlay is showing.
        if (playCtlView.visibility != View.VISIBLE) {
            simplePlay.pause()
            questionView.pauseCurState()
            questionView.stopAndEnableImgAudio()
            playCtlView.showKeepState()
            imgClassBack.visibility = View.GONE
            playCtlView.visibility = View.VISIBLE
        }
    }

    private fun reportItemComplete(stars: Int) {
        if (previousFragment is IExampleItemNavigator && unitItem != null) {
            val navigator = previousFragment as IExampleItemNavigator
            navigator.onItemComplete(unitItem!!.id, stars)
        }
    }

    override fun onRetry() {
        if (resId == null) {
            showNetworkError()
            return
        }
        // Exceptions thrown while setting up or starting the task are logged and shown here.
        // Failures reported later by the task go through `onLoadError`.
        try {
            showErrorState()
            getExampleItemInfo.setResId(resId)
            getExampleItemInfo.execute(
                { item -> onUnitItemLoaded(item) },
                { e -> onLoadError(e) }
            )
        } catch (e: Throwable) {
            Logger2.d(logTag, e)
            showErrorFor(e)
        }
    }

    override fun getCurPage2(): Event.Page? {
        if (resId != null) {
            return Event.Page().setPage("practice").setPageType("subject").setPageId(resId!!.id)
        }
        return null
    }

    override fun handleNewIntent(intent: Intent?): Boolean {
        // With no extras, the intent is left to the superclass. Otherwise `resId` is replaced, and
        // may become null if the key is absent, before reloading.
        val bundle = intent?.extras ?: return super.handleNewIntent(intent)
        resId = bundle.getParcelable("example_question_resId")
        onRetry()
        return true
    }

    override fun onBackPressed(): Boolean {
        if (playCtlView == null) {
            return super.onBackPressed()
        }
        // The default back handling runs only when the overlay is already visible. Otherwise the
        // first press is consumed: it pauses, shows the overlay, plays a sound and sends a
        // "return" event.
        if (playCtlView.visibility == View.VISIBLE) {
            return super.onBackPressed()
        }
        pauseAndShowControls()
        soundPlayer.playUri(context, ExampleSounds.factory.astonishedSoundUri(context!!))
        val ques = questionView.getCurQues()
        if (ques != null) {
            sendClickEvent(
                Event.Item()
                    .setItem("return").setModule("exercise")
                    .setModuleId(ques.id).setModuleType(ques.questionType.toString())
            )
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `resId` is read from the arguments before injection and before the listeners are wired;
        // the load itself starts only through `onRetry`.
        val bundle = arguments
        if (bundle != null) {
            resId = bundle.getParcelable("example_question_resId")
        }
        tingApplication.getAppComponent().inject(this)
        imgClassBack.setOnClickListener { t -> onImageBackClick(t) }
        img_error_back.visibility = View.VISIBLE
        img_error_back.setOnClickListener { t -> onErrorBackClick(t) }
        questionView.questionListener = questionListener
        playCtlView.playCtlListener = playCtlListener
        simplePlay.addPlayerStateListener(playerStateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player listener is removed first, so `simplePlay` callbacks stop reaching a fragment
        // whose views are going away. Both tasks are then stopped.
        simplePlay.removePlayerStateListener(playerStateListener)
        soundPlayer.release()
        questionView.deleteRecordFiles()
        questionView.release()
        playCtlView.playCtlListener = null
        getExampleItemInfo.stop()
        postExampleItemInfo.stop()
    }

    override fun onDialogCancel(baseDialog: BaseDialogFragment) {
        // Cancelling the upload dialog discards the recordings and closes this screen.
        if (baseDialog is UploadFailDialog) {
            questionView.deleteRecordFiles()
            popBack2()
        }
    }

    override fun onDialogClick(baseDialog: BaseDialogFragment, actionResId: Int) {
        // Only the positive button retries. The dialog switches to its uploading state before
        // `questionView` retries the upload.
        if (baseDialog is UploadFailDialog && actionResId == DialogInterface.BUTTON_POSITIVE) {
            dialog.showUploadingState()
            questionView.retryUpload()
        }
    }

    override fun onDialogDismiss(baseDialog: BaseDialogFragment) {}

    override fun onDialogShow(baseDialog: BaseDialogFragment) {}

    override fun onStop() {
        super.onStop()
        // When the fragment stops, audio is paused and the overlay is shown, so the user comes
        // back to the continue controls.
        pauseAndShowControls()
    }
}
