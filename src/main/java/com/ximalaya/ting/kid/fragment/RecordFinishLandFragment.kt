/*
 * Shows the result of a finished read or recite recording in landscape: its title, scores and
 * wrong words, plus a player for the recorded audio. The record type, recite type and FollowTrack
 * come from the arguments. onViewCreated fills the views, binds the clicks and loads the track
 * path into a lazily built SimpleAudioPlayer. Player callbacks swap the play and stop icon and
 * update the time text and progress bar, while seeking on the bar moves the player. The text
 * buttons and the exit dialog's buttons pause playback and start ReadRecordFragment with action
 * code 1 (record again) or 2 (upload).
 */
package com.ximalaya.ting.kid.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.fragment.record.ReadRecordFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.TimeUtils
import com.ximalaya.ting.kid.widget.TestScoreViewGroup
import com.ximalaya.ting.kid.widget.WrongWordView
import com.ximalaya.ting.kid.widget.dialog.RecordNotUploadDialog
import com.ximalaya.ting.kid.widget.play.PlayProgressBar
import com.ximalaya.ting.kid.widget.play.VideoPlayProgressBar
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer

/**
 * The fragment is both the player's listener and the dialog callback, so player events and the
 * exit dialog's button presses all arrive here.
 */
class RecordFinishLandFragment : SlideTitleFragment(), SimpleAudioPlayer.SimpleAudioListener, BaseDialogFragmentCallback {

    // 1: read record, 2: recite record
    private val recordType by lazy { arguments!!.getInt("arg.recordType", 1) }
    /**
     * The non-null cast throws if the argument is missing, and the first access is in
     * onViewCreated.
     */
    private val followTrack by lazy { arguments!!.getSerializable("arg.follow_track") as FollowTrack }
    /**
     * Read only when recordType is not 1. A value of 0 selects the plain recite title and hides
     * the label image, while 1 and 2 each show their own label image.
     */
    private val reciteType by lazy { arguments!!.getInt("arg.reciteType", 0) }

    /**
     * Built on first access, which is normally in onViewCreated, with the listener already set and
     * auto play turned off.
     */
    private val audioPlayer by lazy {
        SimpleAudioPlayer(context).apply {
            setListener(this@RecordFinishLandFragment)
            setAutoPlay(false)
        }
    }

    /**
     * Created once by ResultDialogFactory and reused on every back press, which is why
     * showExitDialog checks isAdded before showing it.
     */
    private val dialog by lazy(ResultDialogFactory)

    override fun shouldShowLoading() = false

    override fun isSwipeEnabled():  Boolean{
        return false
    }

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_record_finish_land
    }

    /**
     * A recordType of 1 gives the read title. Any other recordType is split by reciteType: for
     * example, recordType 2 with reciteType 1 gives recite_practice_recording, and with reciteType
     * 0 it gives recite_recording.
     */
    override fun getTitleRes(): Int {
        return when (recordType) {
            1 -> {
                return com.miroria.pad.tingkid.R.string.read_recording
            }
            else -> {
                when (reciteType) {
                    0 -> com.miroria.pad.tingkid.R.string.recite_recording
                    else -> com.miroria.pad.tingkid.R.string.recite_practice_recording
                }
            }
        }
    }

    /**
     * Completion, error and pause all put back the play icon, and only onAudioStart shows the stop
     * icon.
     */
    override fun onAudioComplete(url: String?) {
        (view?.findViewById<View>(R.id.imgReadPlay) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.icon_read_works_play))
    }

    override fun onAudioError(url: String?) {
        (view?.findViewById<View>(R.id.imgReadPlay) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.icon_read_works_play))
    }

    /**
     * The time text is refreshed through postTask rather than directly inside the load callback.
     */
    override fun onAudioLoad(url: String?) {
        postTask {
            refreshReadTime()
        }
    }

    override fun onAudioPause(url: String?) {
        (view?.findViewById<View>(R.id.imgReadPlay) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.icon_read_works_play))
    }

    override fun onAudioStart(url: String?) {
        (view?.findViewById<View>(R.id.imgReadPlay) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.icon_read_works_stop))
    }

    override fun onAudioStop(url: String?) {

    }

    /**
     * Writes the player's position over its duration, each formatted by TimeUtils, into the same
     * text view that onProgress and onSeek update.
     */
    private fun refreshReadTime() {
        val position = audioPlayer.position
        val duration = audioPlayer.duration
        (view?.findViewById<View>(R.id.tvReadTime) as TextView).text = "${TimeUtils.formatDuration(position.toLong())}/${TimeUtils.formatDuration(duration.toLong())}"
    }

    /**
     * Always returns true, so back never closes this screen directly. While the fragment is not
     * being removed, it only shows the exit dialog.
     */
    override fun onBackPressed(): Boolean {
        if (!isRemoving) {
            showExitDialog()
        }
        return true
    }

    override fun onDestroyView() {
        // The player outlives the view, but its callbacks look up views, so they are cut off here
        // and playback stops with the view.
        audioPlayer.setListener(null)
        audioPlayer.pause()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player lives as long as the fragment and is released with it, so a recreated view
        // can load the recording again.
        audioPlayer.release()
    }

    override fun onDialogCancel(dialog: BaseDialogFragment?) {

    }

    /**
     * Only RecordNotUploadDialog is handled, and it is dismissed before navigating. The negative
     * button records again and the positive button uploads; any other button only dismisses.
     */
    override fun onDialogClick(dialog: BaseDialogFragment?, which: Int) {
        if (dialog is RecordNotUploadDialog) {
            dismissDialog(DIALOG_ID)
            when(which){
                DialogInterface.BUTTON_NEGATIVE -> {
                    openRecordAgain()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    openUploadRecord()
                }
            }
        }
    }

    override fun onDialogDismiss(dialog: BaseDialogFragment?) {

    }

    override fun onDialogShow(dialog: BaseDialogFragment?) {

    }

    /**
     * Called on each progress tick, it keeps the time text and the progress bar's duration and
     * position in step with playback.
     */
    override fun onProgress(state: TrackingMediaPlayer.PlayerState?, path: String?, position: Int, duration: Int) {
        (view?.findViewById<View>(R.id.tvReadTime) as TextView).text = "${TimeUtils.formatDuration(position.toLong())}/${TimeUtils.formatDuration(duration.toLong())}"
        (view?.findViewById<View>(R.id.playProgressBar) as VideoPlayProgressBar).setDuration(duration)
        (view?.findViewById<View>(R.id.playProgressBar) as VideoPlayProgressBar).setPosition(position)
    }

    /**
     * Pauses playback first, then starts ReadRecordFragment with CLEAR_TOP and action code 1.
     * openUploadRecord is identical except that it sends code 2.
     */
    private fun openRecordAgain() {
        audioPlayer.pause()
        val intent = Intent(activity, ReadRecordFragment::class.java)
        intent.putExtra("action.recordFromResult", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startFragment(intent)
    }

    private fun openUploadRecord() {
        audioPlayer.pause()
        val intent = Intent(activity, ReadRecordFragment::class.java)
        intent.putExtra("action.recordFromResult", 2)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startFragment(intent)

    }

    /**
     * The listener is set again here because onDestroyView clears it. On a recreated view the
     * player already exists, so without this call it would report to nobody. Views must exist
     * before loadPath can trigger callbacks that look them up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        audioPlayer.setListener(this)
        audioPlayer.loadPath(followTrack.path)

        val scoreInfo = followTrack.scoreInfo

        (this.view?.findViewById<View>(R.id.tvRecordTitle) as TextView).text = followTrack.readTitle
        // Recite recordings swap the mark and background images; read recordings keep the images
        // from the layout.
        if (recordType == 2) {
            (this.view?.findViewById<View>(R.id.imgRecordType) as ImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, com.miroria.pad.tingkid.R.drawable.bg_record_mark_recite))
            (this.view?.findViewById<View>(R.id.imgReadBackground) as ImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, com.miroria.pad.tingkid.R.drawable.bg_read_works_recite))
        }
        (this.view?.findViewById<View>(R.id.viewScore) as TestScoreViewGroup).setAuthor(followTrack.author)
        (this.view?.findViewById<View>(R.id.viewScore) as TestScoreViewGroup).showScores(scoreInfo.overall, scoreInfo.accuracyScore, scoreInfo.fluencyScore, scoreInfo.integrityScore)
        (this.view?.findViewById<View>(R.id.viewScore) as TestScoreViewGroup).hideScoreViews()
        // The integrity score decides whether wrong words or the not-complete state is shown.
        updateWrongWords(scoreInfo.integrityScore, followTrack.readText, followTrack.wrongList)
        (this.view?.findViewById<View>(R.id.viewScore) as TestScoreViewGroup).showUploadRankHint()
        // Read recordings and reciteType 0 hide the label, types 1 and 2 show different images,
        // and any other value leaves the label as the layout has it.
        if (recordType == 1) {
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).visibility = View.GONE
        } else if (reciteType == 0) {
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).visibility = View.GONE
        } else if (reciteType == 1) {
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).visibility = View.VISIBLE
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.img_lab_encrypt_first))
        } else if (reciteType == 2) {
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).visibility = View.VISIBLE
            (this.view?.findViewById<View>(R.id.imgResultLab) as ImageView).setImageDrawable(ContextCompat.getDrawable(context!!, com.miroria.pad.tingkid.R.drawable.img_lab_interleave))
        }
    }

    /**
     * All four listeners look up views on this fragment's current view, so this must run after the
     * view is created. The play button is wrapped in GuardedClickListener.
     */
    private fun bindClickListeners() {
        (view?.findViewById<View>(R.id.tvRecordAgain) as TextView).setOnClickListener { onRecordAgainClick(it) }
        (view?.findViewById<View>(R.id.tvUploadRecord) as TextView).setOnClickListener { onUploadClick(it) }
        (view?.findViewById<View>(R.id.imgReadPlay) as ImageView).setOnClickListener(GuardedClickListener(View.OnClickListener { onPlayClick(it) }))
        (view?.findViewById<View>(R.id.playProgressBar) as VideoPlayProgressBar).setOnSeekListener(object :
                PlayProgressBar.OnSeekListener {
            // Shows the sought position over seekTime right away and moves the player to progress.
            // Later onProgress ticks then overwrite the text.
            override fun onSeek(progress: Int, seekTime: Int) {
                (view?.findViewById<View>(R.id.tvReadTime) as TextView).text = "${TimeUtils.formatDuration(progress.toLong())}/${TimeUtils.formatDuration(seekTime.toLong())}"
                audioPlayer.seekTo(progress)
            }

            // Pre-seek and seek-start events are accepted but do nothing.
            override fun onPreSeek(seekTime: Int, progress: Int) {
            }

            override fun onSeekStart() {
            }
        })
    }

    private fun onRecordAgainClick(view: View) {
        openRecordAgain()
    }

    private fun onUploadClick(view: View) {
        openUploadRecord()
    }

    /**
     * Does nothing when the track has no path. Otherwise it acts on the player state: PAUSED
     * resumes, STARTED pauses, INITIALIZED plays, IDLE loads the path again, and any state not
     * listed is ignored.
     */
    private fun onPlayClick(view: View) {
        if (followTrack.path.isNullOrEmpty()) return
        when (audioPlayer.state) {
            TrackingMediaPlayer.PlayerState.PAUSED -> audioPlayer.resumeIfPaused()
            TrackingMediaPlayer.PlayerState.STARTED -> audioPlayer.pause()
            TrackingMediaPlayer.PlayerState.INITIALIZED -> audioPlayer.play()
            TrackingMediaPlayer.PlayerState.IDLE -> audioPlayer.loadPath(followTrack.path)
            TrackingMediaPlayer.PlayerState.STOPPED,
            TrackingMediaPlayer.PlayerState.COMPLETED -> {
                // Played to the end: start again from the beginning
                if (audioPlayer.position == audioPlayer.duration) {
                    // For example, with a position of 83000 equal to a duration of 83000, the
                    // player seeks to 0 before replaying. A stop partway through replays without
                    // seeking.
                    audioPlayer.seekTo(0)
                }
                audioPlayer.replayIfCompleted()
            }
            else -> {
            }
        }
    }

    /**
     * Showing the same dialog instance while it is already added would add it twice, so repeated
     * back presses are ignored while it is up.
     */
    private fun showExitDialog() {
        if (!dialog.isAdded) {
            showDialog2(dialog, DIALOG_ID)
        }
    }

    /**
     * An empty wrongList hides the view. Otherwise a score below 50, such as 49, shows the
     * not-complete state, while 50 or more marks the wrong words in the text.
     */
    private fun updateWrongWords(score: Int, readingText: String, wrongList: List<Int>) {
        if (DensityUtils.isEmpty(wrongList)) {
            (view?.findViewById<View>(R.id.test_wrong_word) as WrongWordView).visibility = View.GONE
        } else if (score < 50) {
            (view?.findViewById<View>(R.id.test_wrong_word) as WrongWordView).showNoCompleteState()
        } else {
            (view?.findViewById<View>(R.id.test_wrong_word) as WrongWordView).showWrongWords(readingText, wrongList)
        }
    }

    /**
     * Passed to lazy as the initializer. Each invoke builds a new dialog, but lazy calls it only
     * once.
     */
    private object ResultDialogFactory : () -> RecordNotUploadDialog {
        override fun invoke(): RecordNotUploadDialog = RecordNotUploadDialog()
    }

    companion object {

        /**
         * The same id is used to show the exit dialog and to dismiss it in onDialogClick.
         */
        private const val DIALOG_ID = 1
    }


}
