/*
 * Handles the engine's English paragraph score for ExampleRecordFragment on the main thread. It
 * follows the same path as the Chinese listener: on a bad result it finishes the recording or
 * shows an error. On a good result it fills ScoreInfo and the wrong-word indexes, then advances or
 * uploads depending on login. The engine is released on both success paths.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.lanvatia.model.result.EnglishParagraphResult
import com.ximalaya.ting.android.xmrecorder.XmRecorder
import com.ximalaya.ting.kid.common.AIEngineHelper
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo
import com.ximalaya.ting.kid.widget.WrongWordView

class EnglishParagraphResultListener(fragment: ExampleRecordFragment) :
    AIEngineHelper.IAIEngineResultListener<EnglishParagraphResult> {

    private val fragment: ExampleRecordFragment

    init {
        this.fragment = fragment
    }

    override fun onSuccess(result: EnglishParagraphResult?) {
        fragment.runOnMainThread(Runnable {
            // Here the result itself may be null. A null result, a null inner result or an empty
            // recording path all end the attempt and release the engine.
            if (result == null || result.result == null || fragment.recordPathOf.isNullOrEmpty()) {
                if (XmRecorder.isRecording()) {
                    fragment.finishRecordingOf(true)
                } else {
                    fragment.voiceTestDialogOf.showErrorState()
                }
                AIEngineHelper.getInstance().engineRelease()
                return@Runnable
            }
            fragment.scoreInfoOf = ScoreInfo()
            fragment.scoreInfoOf?.let {
                it.accuracyScore = result.accuracyScore
                it.fluencyScore = result.fluencyScore
                it.integrityScore = result.integrityScore
                // Overall is copied straight from the engine here; it is not derived from accuracy
                // and integrity.
                it.overall = result.overall
            }
            // When the item has no read text, matching runs against an empty string.
            fragment.wrongWordListOf = WrongWordView.findEnglishWrongIndexes(
                fragment.curExampleItemInfo.read?.readText ?: "",
                result
            )

            // The score and wrong words are already stored when the fragment advances or uploads.
            if (!fragment.accountService.hasLogin()) {
                fragment.advanceToNextItem()
            } else {
                fragment.uploadTrackOf(fragment.recordPathOf)
            }
            AIEngineHelper.getInstance().engineRelease()
        }
        )
    }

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
