/*
 * Shows a preview of one read record, with its title, author and text. Its buttons lead to the
 * user's works list and to the recording screen. The album id, record id and formAlbumRecord flag
 * come from arguments in onCreate. They are reused both for the queryReadRecord request in onRetry
 * and for opening the recording page. Both navigation buttons go through
 * PassportUtils.runWhenLoggedIn, so their targets open only for a logged-in user.
 */
package com.ximalaya.ting.kid.fragment.record

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltalor.platform.utils.ClickListenerDelegate
import com.ximalaya.ting.kid.R as KidR
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.PassportUtils
import com.ximalaya.ting.kid.widget.DrawableTextView
import com.miroria.pad.tingkid.R

class ReadPreviewFragment : SlideTitleFragment() {

    private var albumId = 0L
    private var recordId = 0L
    /**
     * Passed unchanged to both queryReadRecord and openReadRecord.
     */
    private var formAlbumRecord = false

    private fun bindClickListeners() {

        // The back view is looked up in a null-tolerant way, while the other lookups use
        // requireView and throw if the view is gone.
        view?.findViewById<ImageView>(KidR.id.ivBack)?.setOnClickListener(ClickListenerDelegate {
            onBackClick(it)
        })

        requireView().findViewById<DrawableTextView>(KidR.id.tvMyWorks).setOnClickListener(ClickListenerDelegate {

            onMyWorksClick(it)
        })


        requireView().findViewById<DrawableTextView>(KidR.id.tvRecord).setOnClickListener(ClickListenerDelegate {

            onRecordClick(it)
        })
    }

    private fun onBackClick(view: View) {

        sendBackKeyEvent()
    }

    private fun onMyWorksClick(view: View) {

        PassportUtils.runWhenLoggedIn { openMyWorksPage() }
    }

    private fun openMyWorksPage() {

        startFragment(
            Intent(
                activity,
                RecordManageFragment::class.java
            )
        )
    }


    private fun onRecordClick(view: View) {

        PassportUtils.runWhenLoggedIn { openRecordPage() }
    }

    private fun openRecordPage() {
        // Besides the ids and flag from the arguments, the call passes an empty string and the
        // literal 1.
        Navigator.openReadRecord(
            activity,
            albumId, recordId, "", formAlbumRecord, 1
        )
    }

    private fun showTrack(track: FollowTrack?) {
        // A null track leaves whatever text is already shown.
        track ?: return

        requireView().findViewById<TextView>(KidR.id.tvTitle).text = track.readTitle
        // The author fills the %s placeholder after a fixed label, so a null author shows as
        // "null".
        requireView().findViewById<TextView>(KidR.id.tvAuthor).text = String.format("作者：%s", track.author)
        requireView().findViewById<TextView>(KidR.id.tvContent).text = track.readText
    }

    override fun onRetry() {
        super.onRetry()

        showErrorState()

        // The result is delivered to readRecordCallback.
        contentService.queryReadRecord(
            albumId,
            recordId,
            formAlbumRecord,
            readRecordCallback
        )
    }

    private val readRecordCallback = object :
        TingService.Callback<FollowTrack> {

        override fun onSuccess(result: FollowTrack?) {

            // Only the view updates go through postTask, while showContent runs in the callback
            // itself.
            postTask { showTrack(result) }

            showContent()
        }

        override fun onError(e: Throwable) {

            showNetworkError()
        }

        override fun onCancel() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        albumId = arguments?.getLong("arg.albumId") ?: 0
        recordId = arguments?.getLong("arg.recordId") ?: 0
        // A missing flag or absent arguments leave it false, and missing ids leave 0.
        formAlbumRecord = arguments?.getBoolean("arg.formAlbumRecord") ?: false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // LinkMovementMethod makes link spans in the record text respond to taps.
        requireView().findViewById<TextView>(KidR.id.tvContent).movementMethod =
            LinkMovementMethod.getInstance()

        bindClickListeners()
    }



    override fun getContentLayoutId(): Int {
        return R.layout.fragment_read_preview
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }
}
