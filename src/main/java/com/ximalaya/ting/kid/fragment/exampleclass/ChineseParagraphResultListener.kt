/*
 * Scores a Chinese paragraph reading for ExampleRecordFragment, and always does its work on the
 * main thread through runOnMainThread. If the result or the recording path is missing, the attempt
 * ends by finishing the recording or showing the dialog's error state. Otherwise it writes a new
 * ScoreInfo and the wrong-word indexes into the fragment. Then it either advances to the next item
 * (logged out) or uploads the recording (logged in). On both success paths the engine is released
 * only after the fragment has been updated.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.lanvatia.model.result.ChineseParagraphResult
import com.ximalaya.ting.android.xmrecorder.XmRecorder
import com.ximalaya.ting.kid.common.AIEngineHelper
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo
import com.ximalaya.ting.kid.widget.WrongWordView

class ChineseParagraphResultListener(fragment: ExampleRecordFragment) :
    AIEngineHelper.IAIEngineResultListener<ChineseParagraphResult> {

    private val fragment: ExampleRecordFragment

    init {
        this.fragment = fragment
    }

    override fun onSuccess(result: ChineseParagraphResult) {
        fragment.runOnMainThread(Runnable {
            if (result.result == null || fragment.recordPathOf.isNullOrEmpty()) {
                // If the recorder is still running, the recording is finished instead of the error
                // state being shown.
                if (XmRecorder.isRecording()) {
                    fragment.finishRecordingOf(true)
                } else {
                    fragment.voiceTestDialogOf.showErrorState()
                }
                // The engine is released before the early return, so this path also frees it.
                AIEngineHelper.getInstance().engineRelease()
                return@Runnable
            }
            fragment.scoreInfoOf = ScoreInfo()
            fragment.scoreInfoOf?.let {
                it.accuracyScore = result.accuracyScore
                it.fluencyScore = result.fluencyScore
                it.integrityScore = result.integrityScore
                // Overall is (2 - i) * a * i * 100, where i and a are the scores divided by 100.
                // For example, integrity 80 and accuracy 90 give 1.2 * 0.9 * 0.8 * 100 = 86.4,
                // which toInt truncates to 86. Integrity 100 makes overall equal to accuracy.
                val integrityScore = result.integrityScore / 100f
                val accuracyScore: Float = result.accuracyScore / 100f
                val overallScore: Number =
                    (2 - integrityScore) * accuracyScore * integrityScore * 100
                it.overall = overallScore.toInt()
            }

            // When the item has no read text, the wrong words are matched against an empty string.
            fragment.wrongWordListOf = (WrongWordView.findChineseWrongIndexes(
                fragment.curExampleItemInfo.read?.readText ?: "",
                result
            ))
            // Both scoreInfoOf and wrongWordListOf are written before the fragment advances or
            // starts the upload.
            if (!fragment.accountService.hasLogin()) {
                fragment.advanceToNextItem()
            } else {
                fragment.uploadTrackOf(fragment.recordPathOf)
            }
            AIEngineHelper.getInstance().engineRelease()
        })
    }

    /**
     * Unlike onSuccess, this path neither checks the recorder nor releases the engine.
     */
    override fun onError() {
        fragment.runOnMainThread(Runnable {
            if (!fragment.accountService.hasLogin()) {
                fragment.advanceToNextItem()
            } else {
                fragment.voiceTestDialogOf.showErrorState()
            }
        })
    }
}
