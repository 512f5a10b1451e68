/*
 * Shows the result of one reading or recitation recording: the recording can be played back and
 * sought, and the score breakdown and wrong words are shown, with options to record again or
 * upload. The FollowTrack, record type and recite type come lazily from the arguments bundle. One
 * SimpleAudioPlayer is driven by the play button and the seek bar, and its listener callbacks
 * update the play icon, the time text and the progress bar. Record-again and upload both pause
 * playback and start ReadRecordFragment with an action code. The back key opens a not-uploaded
 * dialog whose buttons lead to those same two paths.
 */
package com.ximalaya.ting.kid.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.fragment.record.ReadRecordFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.TimeUtils
import com.ximalaya.ting.kid.widget.TestScoreViewGroup
import com.ximalaya.ting.kid.widget.dialog.RecordNotUploadDialog
import com.ximalaya.ting.kid.widget.play.PlayProgressBar
import com.ximalaya.ting.kid.widget.play.VideoPlayProgressBar
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer

class RecordFinishFragment : SlideTitleFragment(),
    SimpleAudioPlayer.SimpleAudioListener,
    BaseDialogFragmentCallback {

    /**
     * A missing value falls back to RECORD_TYPE_READ. A fragment created without any arguments
     * bundle throws on first access through the !! operator.
     */
    private val recordType by lazy {
        arguments!!.getInt(KEY_ARG_RECORD_TYPE, RECORD_TYPE_READ)
    }

    /**
     * Precondition: the bundle must hold a FollowTrack under KEY_FOLLOW_TRACK. Otherwise the cast
     * fails on first use, which happens in onViewCreated.
     */
    private val followTrack by lazy {
        arguments!!.getSerializable(KEY_FOLLOW_TRACK) as FollowTrack
    }

    /**
     * The default of 0 equals RECITE_TYPE_HAS_SCORE, so a missing recite type is treated as the
     * scored recitation.
     */
    private val reciteType by lazy {
        arguments!!.getInt(KEY_ARG_RECITE_TYPE, 0)
    }

    /**
     * The player is created on first access with the fragment's context and lives until onDestroy.
     * Autoplay is turned off, so starting playback is left to the play button.
     */
    private val audioPlayer: SimpleAudioPlayer by lazy {
        SimpleAudioPlayer(context).apply {
            setListener(this@RecordFinishFragment)
            setAutoPlay(false)
        }
    }

    /**
     * A single dialog instance is reused. showExitDialog checks isAdded so the same instance is
     * never shown twice.
     */
    private val dialog: RecordNotUploadDialog by lazy { RecordNotUploadDialog() }

    /**
     * Example: recordType 2 with reciteType 1 is not a read and not the scored type, so the title
     * becomes recite_practice_recording.
     */
    override fun getTitleRes(): Int {
        return if (recordType == RECORD_TYPE_READ) {
            com.miroria.pad.tingkid.R.string.read_recording
        } else {
            if (reciteType == RECITE_TYPE_HAS_SCORE) {
                com.miroria.pad.tingkid.R.string.recite_recording
            } else {
                com.miroria.pad.tingkid.R.string.recite_practice_recording
            }
        }
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_record_finish
    }

    /**
     * Playback is paused before leaving this screen. The intent carries ARG_ACTION_RECORD_AGAIN,
     * which is its only difference from the one built in openUploadRecord.
     */
    private fun restartRecording() {
        audioPlayer.pause()
        val intent = Intent(activity,ReadRecordFragment::class.java)
        intent.putExtra(KEY_RECORD_FROM_RESULT, ARG_ACTION_RECORD_AGAIN)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startFragment(intent)
    }

    private fun onRecordAgainClicked(v: View) {
        restartRecording()
    }

    private fun onUploadClicked(v: View?) {
        openUploadRecord()
    }

    /**
     * Each tap moves the player one step, depending on its current state. With no recorded path,
     * taps do nothing.
     */
    private fun onPlayClicked(v: View?) {
        if (followTrack.path.isNullOrEmpty()) {
            return
        }
        when (audioPlayer.state) {
            TrackingMediaPlayer.PlayerState.INITIALIZED -> {
                audioPlayer.play()
            }
            TrackingMediaPlayer.PlayerState.STARTED -> {
                audioPlayer.pause()
            }
            TrackingMediaPlayer.PlayerState.PAUSED -> {
                audioPlayer.resumeIfPaused()
            }
            TrackingMediaPlayer.PlayerState.STOPPED,
            TrackingMediaPlayer.PlayerState.COMPLETED -> {
                // Rewinding happens only when playback sits exactly at the end. For example, at
                // position 30000 of duration 30000 it seeks to 0 first. A player stopped partway
                // keeps its position.
                if (audioPlayer.position == audioPlayer.duration) {
                    audioPlayer.seekTo(0)
                }
                audioPlayer.replayIfCompleted()
            }
            TrackingMediaPlayer.PlayerState.IDLE -> {
                // An IDLE player has nothing loaded, so this tap only loads the recording again.
                audioPlayer.loadPath(followTrack.path)
            }
        }
    }

    /**
     * Once the file loads, the time text is filled in from the player's position and duration
     * before any playback, deferred through postTask.
     */
    override fun onAudioLoad(url: String) {
        postTask {
            updateReadTime()
        }
    }

    /**
     * Progress ticks drive both the time text and the progress bar. The duration is set on the bar
     * before the position so the bar's range matches the new position.
     */
    override fun onProgress(
        state: TrackingMediaPlayer.PlayerState,
        path: String,
        progress: Int,
        duration: Int
    ) {
        //更新录音进度
        requireView().findViewById<TextView>(R.id.tv_read_time).text =
            (TimeUtils.formatDuration(progress.toLong())).toString() + "/" + (TimeUtils.formatDuration(
                duration.toLong()
            )).toString()
        requireView().findViewById<VideoPlayProgressBar>(R.id.play_progress_bar)
            .setDuration(duration)
        requireView().findViewById<VideoPlayProgressBar>(R.id.play_progress_bar)
            .setPosition(progress)
    }

    /**
     * While audio plays, the button shows the stop icon. Pause, error and completion switch it
     * back to the play icon.
     */
    override fun onAudioStart(url: String) {
        requireView().findViewById<ImageView>(R.id.img_read_play)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), com.miroria.pad.tingkid.R.drawable.icon_read_works_stop))
    }

    /**
     * Stopping leaves the icon as it is.
     */
    override fun onAudioStop(url: String) {
    }

    override fun onAudioPause(url: String) {
        requireView().findViewById<ImageView>(R.id.img_read_play)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    com.miroria.pad.tingkid.R.drawable.icon_read_works_play
                )
            )
    }

    override fun onAudioError(url: String) {
        requireView().findViewById<ImageView>(R.id.img_read_play)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    com.miroria.pad.tingkid.R.drawable.icon_read_works_play
                )
            )
    }

    override fun onAudioComplete(url: String) {
        requireView().findViewById<ImageView>(R.id.img_read_play)
            .setImageDrawable(
                ContextCompat.getDrawable(requireContext(), com.miroria.pad.tingkid.R.drawable.icon_read_works_play)
            )
    }

    // 更新播放时间
    private fun updateReadTime() {
        // This reads the player directly instead of using callback values, and formats the text
        // exactly as onProgress does.
        val progress: Int = audioPlayer.position
        val duration: Int = audioPlayer.duration
        requireView().findViewById<TextView>(R.id.tv_read_time).text =
            (TimeUtils.formatDuration(progress.toLong())).toString() + "/" + (TimeUtils.formatDuration(
                duration.toLong())).toString()
    }


    override fun onDialogShow(fragment: BaseDialogFragment) {

    }

    /**
     * Back is always consumed by returning true, so it never leaves this screen directly. The user
     * has to go through the dialog, unless the fragment is already being removed.
     */
    override fun onBackPressed(): Boolean {
        if (!isRemoving) {
            showExitDialog()
        }
        return true
    }

    private fun showExitDialog() {
        if (!dialog.isAdded) {
            showDialog2(dialog, DIALOG_NOT_UPLOAD)
        }
    }

    override fun onDialogDismiss(fragment: BaseDialogFragment) {

    }

    override fun onDialogCancel(fragment: BaseDialogFragment) {

    }

    /**
     * Clicks from other dialogs are ignored. The dialog is dismissed first, then the negative
     * button records again and the positive button uploads. Any other button only dismisses.
     */
    override fun onDialogClick(fragment: BaseDialogFragment, which: Int) {
        if (fragment is RecordNotUploadDialog) {
            dismissDialog(DIALOG_NOT_UPLOAD)
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    restartRecording()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    openUploadRecord()
                }
            }
        }
    }

    /**
     * This mirrors restartRecording but passes ARG_ACTION_RECORD_UPLOAD.
     */
    private fun openUploadRecord() {
        audioPlayer.pause()
        val intent = Intent(activity,ReadRecordFragment::class.java)
        intent.putExtra(KEY_RECORD_FROM_RESULT, ARG_ACTION_RECORD_UPLOAD)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startFragment(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        // The listener is set again here because onDestroyView clears it, while the lazily created
        // player survives into a recreated view.
        audioPlayer.setListener(this)
        // Loading starts at once, so onAudioLoad can show the total time before the user presses
        // play.
        audioPlayer.loadPath(followTrack.path)
        val scoreInfo = followTrack.scoreInfo
        // Only the recite type swaps the record mark and background drawables. A read recording
        // keeps the ones from the layout.
        requireView().findViewById<TextView>(R.id.tv_record_title).text = followTrack.readTitle
        if (recordType == RECORD_TYPE_RECITE) {
            requireView().findViewById<ImageView>(R.id.img_record_type)
                .setImageDrawable(ContextCompat.getDrawable(requireActivity(),
                    com.miroria.pad.tingkid.R.drawable.bg_record_mark_recite))
            requireView().findViewById<ImageView>(R.id.img_read_background)
                .setImageDrawable(ContextCompat.getDrawable(requireActivity(),
                    com.miroria.pad.tingkid.R.drawable.bg_read_works_recite))
        }
        requireView().findViewById<TestScoreViewGroup>(R.id.view_score)
            .setAuthor(followTrack.author)
        val overall = scoreInfo.overall
        val accuracyScore = scoreInfo.accuracyScore
        val fluencyScore = scoreInfo.fluencyScore
        val integrityScore = scoreInfo.integrityScore
        // The four scores are passed in the order overall, accuracy, fluency, integrity.
        requireView().findViewById<TestScoreViewGroup>(R.id.view_score)
            .showScores(overall, accuracyScore, fluencyScore, integrityScore)

        // The integrity score is passed together with the read text and the wrong-word list for
        // marking wrong words.
        requireView().findViewById<TestScoreViewGroup>(R.id.view_score)
            .showWrongWords(scoreInfo.integrityScore,  followTrack.readText, followTrack.wrongList)
        requireView().findViewById<TestScoreViewGroup>(R.id.view_score).showUploadRankHint()
        // The result label is hidden for reading and for scored recitation. Work-first and
        // interleave recitations each show their own image. Any other reciteType leaves the label
        // as the layout defines it.
        if (recordType ==RECORD_TYPE_READ) {
            requireView().findViewById<ImageView>(R.id.img_result_lab)
                .visibility = View.GONE
        } else {
            if (reciteType == RECITE_TYPE_HAS_SCORE) {
                requireView().findViewById<ImageView>(R.id.img_result_lab)
                    .visibility = View.GONE

            } else if (reciteType == RECITE_TYPE_WORK_FIRST) {
                requireView().findViewById<ImageView>(R.id.img_result_lab)
                    .visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_result_lab)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), com.miroria.pad.tingkid.R.drawable.img_lab_encrypt_first))
            } else if (reciteType == RECITE_TYPE_INTERLEAVE) {
                requireView().findViewById<ImageView>(R.id.img_result_lab)
                    .visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_result_lab)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), com.miroria.pad.tingkid.R.drawable.img_lab_interleave))
            }
        }
    }

    private fun bindViews() {
        requireView().findViewById<TextView>(R.id.tvRecordAgain).setOnClickListener(this::onRecordAgainClicked)
        requireView().findViewById<TextView>(R.id.tvUploadRecord).setOnClickListener(this::onUploadClicked)
        requireView().findViewById<ImageView>(R.id.img_read_play).setOnClickListener(
            GuardedClickListener(this::onPlayClicked)
        )
        requireView().findViewById<VideoPlayProgressBar>(R.id.play_progress_bar).
        setOnSeekListener(object : PlayProgressBar.OnSeekListener {
            override fun onSeekStart() {

            }

            override fun onPreSeek(progress: Int, duration: Int) {

            }

            // A seek updates the time text right away and then moves the player. The start and
            // pre-seek callbacks do nothing.
            override fun onSeek(progress: Int, duration: Int) {
                //更新录音进度
                requireView().findViewById<TextView>(R.id.tv_read_time).text =
                    (TimeUtils.formatDuration(progress.toLong())).toString() + "/" + (TimeUtils.formatDuration(
                        duration.toLong()
                    )).toString()
                audioPlayer.seekTo(progress)
            }


        })
    }

    override fun onDestroyView() {
        // The player outlives the view, but its callbacks use requireView, which would throw once
        // the view is gone, so they are cut off here and playback stops with the view.
        audioPlayer.setListener(null)
        audioPlayer.pause()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player lives as long as the fragment, so a recreated view can load the recording
        // again.
        audioPlayer.release()
    }

    /**
     * DIALOG_NOT_UPLOAD is the id used by both showDialog2 and dismissDialog. The action codes 1
     * and 2 tell ReadRecordFragment whether to record again or to upload.
     */
    companion object {
        private const val DIALOG_NOT_UPLOAD = 1
        private const val KEY_FOLLOW_TRACK = "arg.follow_track"
        private const val KEY_ARG_RECORD_TYPE = "arg.recordType"
        private const val KEY_ARG_RECITE_TYPE = "arg.reciteType"
        private const val KEY_RECORD_FROM_RESULT = "action.recordFromResult"
        private const val RECORD_TYPE_READ = 1
        private const val RECORD_TYPE_RECITE = 2
        private const val ARG_ACTION_RECORD_AGAIN = 1
        private const val ARG_ACTION_RECORD_UPLOAD = 2
        private const val RECITE_TYPE_HAS_SCORE = 0
        private const val RECITE_TYPE_WORK_FIRST = 1
        private const val RECITE_TYPE_INTERLEAVE = 2
    }
}
