/*
 * Shows one read record together with its ranking. The record's title, author and text sit at the
 * top, and an embedded RankWebFragment below them loads the record ranking page. The ids and
 * formAlbumRecord flag come from arguments in onCreate, onViewCreated adds the web fragment, and
 * onRetry requests the record, whose callback fills the text through showTrack. After the text is
 * laid out, a one-shot layout listener decides whether to show the expand button, which opens the
 * read preview through Navigator with the same ids and flag.
 */
package com.ximalaya.ting.kid.fragment.record

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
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
import com.ximalaya.ting.kid.widget.dialog.ReadRankRuleDialog
import com.miroria.pad.tingkid.R

class RecordReadRankFragment : SlideTitleFragment() {

    private var albumId = 0L
    private var recordId = 0L
    private var formAlbumRecord = false

    /**
     * Built only on the first rule tap, and later taps reuse it.
     */
    private val rankRuleDialogLazy = lazy { ReadRankRuleDialog() }

    private val rankRuleDialog: ReadRankRuleDialog
        get() = rankRuleDialogLazy.value

    private fun bindClickListeners() {

        view?.findViewById<ImageView>(KidR.id.ivBack)?.setOnClickListener(ClickListenerDelegate {
            onBackClick(it)
        })

        requireView().findViewById<DrawableTextView>(KidR.id.tvReadRankRule)
            .setOnClickListener(ClickListenerDelegate {

                onRankRuleClick(it)
            })

        requireView().findViewById<DrawableTextView>(KidR.id.tvMyWorks).setOnClickListener(ClickListenerDelegate {

            onMyWorksClick(it)
        })

        requireView().findViewById<DrawableTextView>(KidR.id.tvExpansion).setOnClickListener(ClickListenerDelegate {

            onExpansionClick(it)
        })
    }

    private fun onBackClick(view: View) {

        sendBackKeyEvent()
    }

    private fun onRankRuleClick(view: View) {

        showDialog2(rankRuleDialog, 101)
    }

    private fun onMyWorksClick(view: View) {

        // The works list opens only for a logged-in user.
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

    private fun onExpansionClick(view: View) {
        // The ids and flag pass through unchanged, so the preview targets the same record.
        Navigator.openReadPreview(this,albumId,recordId,formAlbumRecord)
    }

    private fun showTrack(track: FollowTrack?) {
        // A null track leaves the current text and adds no layout listener.
        track ?: return

        requireView().findViewById<TextView>(KidR.id.tvTitle).text = track.readTitle
        requireView().findViewById<TextView>(KidR.id.tvAuthor).text = String.format("作者：%s", track.author)
        requireView().findViewById<TextView>(KidR.id.tvContent).text = track.readText
        // lineCount is only known after layout, so the check waits for the next global layout pass
        // instead of running right after the text is set.
        requireView().findViewById<TextView>(KidR.id.tvContent).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layout = requireView().findViewById<TextView>(KidR.id.tvContent).layout

                // The expand button is only offered in portrait when the text exceeds two lines
                if (layout != null && layout.lineCount > 0) {
                    requireView().findViewById<DrawableTextView>(KidR.id.tvExpansion).visibility =
                        if (isLandscape || layout.lineCount <= 2) View.GONE else View.VISIBLE
                }

                // The listener removes itself after its first call, even when no layout was ready
                // and visibility stayed unchanged, so each showTrack checks only once.
                requireView().findViewById<TextView>(KidR.id.tvContent).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onRetry() {
        super.onRetry()

        showErrorState()

        // The result is delivered to trackCallback.
        contentService.queryReadRecord(
            albumId,
            recordId,
            formAlbumRecord,
            trackCallback
        )
    }

    private val trackCallback = object :
        TingService.Callback<FollowTrack> {

        override fun onSuccess(track: FollowTrack?) {

            // Only the rendering goes through postTask, while showContent runs in the callback
            // itself.
            postTask { showTrack(track) }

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
        // Missing values default to 0 for the ids and false for the flag.
        formAlbumRecord = arguments?.getBoolean("arg.formAlbumRecord") ?: false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)

        // rankType 2 makes the web fragment load the record ranking with both ids.
        childFragmentManager.beginTransaction().apply {
            add(
                R.id.flReadRank,
                RankWebFragment.create(
                    albumId,
                    recordId,
                    2
                )
            )
            commitAllowingStateLoss()
        }


        // LinkMovementMethod lets link spans in the record text respond to taps.
        requireView().findViewById<TextView>(KidR.id.tvContent).movementMethod =
            LinkMovementMethod.getInstance()

        bindClickListeners()


    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_track_rank
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }
}
