/*
 * Shows an album's reading rank page. The top holds a header with the album cover, VIP tag, title
 * and read count, and an embedded RankWebFragment below it renders the album ranking. The album id
 * comes from the "arg.albumId" argument in onCreate. It feeds both the child web fragment added in
 * onViewCreated and the product-detail request made in onRetry. That request's callback posts the
 * header rendering through postTask and then shows content, or the network-error state when no
 * album detail arrives.
 */
package com.ximalaya.ting.kid.fragment.record

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ximalaya.ting.kid.R as KidR
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.domain.model.album.ProductDetail
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.listener.OnClickListenerWrapper
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.DrawableTextView
import com.ximalaya.ting.kid.widget.dialog.ReadRankRuleDialog
import com.miroria.pad.tingkid.R

class AlbumReadRankFragment : SlideTitleFragment() {

    private var albumId = 0L

    /**
     * The dialog is only built when the rule button is first tapped, and later taps show the same
     * instance.
     */
    private val rankRuleDialogLazy = lazy { ReadRankRuleDialog() }

    private val rankRuleDialog: ReadRankRuleDialog
        get() = rankRuleDialogLazy.value

    private fun bindClickListeners() {

        view?.findViewById<DrawableTextView>(KidR.id.ivBack)?.setOnClickListener(OnClickListenerWrapper {
            onBackClick(it)
        })

        // requireView throws if the view is gone, so this must run after the view exists, which
        // calling it from onViewCreated ensures.
        requireView().findViewById<DrawableTextView>(KidR.id.tvReadRankRule)
            .setOnClickListener(OnClickListenerWrapper {

                onRankRuleClick(it)
            })
    }

    private fun onBackClick(view: View) {

        sendBackKeyEvent()
    }

    private fun onRankRuleClick(view: View) {

        showDialog2(rankRuleDialog, 101)
    }

    @SuppressLint("SetTextI18n")
    private fun showAlbumDetail(albumDetail: AlbumDetail) {

        // ensureAlive is given the fragment's context, which may be null once the fragment is
        // detached.
        val builder = GlideImageLoader
            .forContext(ContextUtils.ensureAlive(context))
        // The cover URL goes through ImageUrlProcessor with the factor 0.35 before loading, and a
        // placeholder drawable shows until the image arrives.
        builder.setUrl(
            ImageUrlProcessor.getInstance()
                .resizeImageUrl(albumDetail.coverImageUrl, 0.35f)
        )
        builder.placeholder(R.drawable.bg_place_holder)
        builder.into(requireView().findViewById<ImageView>(KidR.id.ivAlbumCover))

        // The same view id is both the Glide target above and the VIP tag, so that one view must
        // serve both roles.
        requireView().findViewById<AlbumTagImageView>(KidR.id.ivAlbumCover).setVipType(albumDetail.type)
        requireView().findViewById<TextView>(KidR.id.tvTitle).text = albumDetail.name
        // A missing rankShow or read count falls back to 0, so the text starts with "0" rather
        // than "null".
        requireView().findViewById<DrawableTextView>(KidR.id.tvReadCount).text = "${albumDetail.rankShow?.readCount ?: 0L}人读过"
    }

    override fun onRetry() {
        super.onRetry()

        showErrorState()

        // The result arrives in albumCallback, and albumId is 0 when the argument was not
        // supplied.
        contentService.getProductDetail(
            albumId,
            albumCallback
        )
    }

    private val albumCallback = object : TingService.Callback<ProductDetail?> {
        override fun onSuccess(productDetail: ProductDetail?) {
            postTask {
                // A null product detail and a product without an album detail both end in the
                // network-error state.
                val albumDetail = productDetail?.albumDetail
                if (albumDetail != null) {
                    showAlbumDetail(albumDetail)
                    showContent()
                } else {
                    showNetworkError()
                }
            }
        }

        override fun onError(e: Throwable) {

            showNetworkError()
        }

        override fun onCancel() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave the id at 0, which is then passed to both the rank page and the
        // detail request.
        albumId = arguments?.getLong("arg.albumId") ?: 0
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.beginTransaction().apply {
            // recordId 0 and rankType 1 make RankWebFragment take its album-ranking branch.
            add(
                R.id.flReadRank,
                RankWebFragment.create(
                    albumId,
                    0L,
                    1
                )
            )

            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though the transaction may then be lost on restore.
            commitAllowingStateLoss()
        }

        bindClickListeners()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_album_rank
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }
}
