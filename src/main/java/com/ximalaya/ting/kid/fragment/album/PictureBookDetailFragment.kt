/*
 * Shows a picture book's details inside a parent screen: the cover, the title, a short intro,
 * tags, counts, an optional account banner and a child intro fragment. The mode is chosen by the
 * arguments. In normal mode a detail passed in at creation is bound as soon as the view exists. In
 * player mode the fragment calls showErrorState and then waits for updateResId. updateResId may be
 * called before or after the view is created, because an early call is stored and replayed in
 * onViewCreated. Loaded content goes through contentLoader into mPictureBookDetail and then
 * refreshViews, which rebinds the views, the banner and the intro fragment in that order.
 */
package com.ximalaya.ting.kid.fragment.album

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.fragment.AlbumIntroductionFragment
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.util.AccountBannerUtils
import com.ximalaya.ting.kid.util.CountFormatter
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity
import com.ximalaya.ting.kid.widget.taglayout.TagLayout
import com.miroria.pad.tingkid.R

class PictureBookDetailFragment : BaseAnalyticsFragment(),
    View.OnClickListener {

    /**
     * Set from the arguments in normal mode and by contentLoader otherwise; in player mode it
     * stays uninitialized until content arrives, so nothing that reads it may run before then.
     */
    private lateinit var mPictureBookDetail: PictureBookDetail
    private var hasTitleBar: Boolean = false
    private var hasBanner: Boolean = false
    private var inPlayer: Boolean = false
    private lateinit var mContentViewModel: ContentViewModel
    private lateinit var mResId: ResId
    /**
     * isViewCreated decides whether updateResId can observe now; hasPendingResId records that
     * mResId was stored early and must be replayed in onViewCreated.
     */
    private var isViewCreated: Boolean = false
    private var hasPendingResId: Boolean = false

    /**
     * One shared observer instance, so observeContent can detach it with removeAllObservers before
     * observing again.
     */
    private val contentLoader = ResultObserver<Content>(object : ResultObserver.Callback2<Content>() {

        override fun onSuccess(content: Content?) {
            // The same detail instance delivered again needs no refresh
            if (this@PictureBookDetailFragment::mPictureBookDetail.isInitialized) {
                val currentBook = mPictureBookDetail
                // This is an identity check, so an equal but newly created detail still triggers a
                // full rebind.
                if (currentBook === content) {
                    return
                }
            }
            // A null content, or one that is not a PictureBookDetail, makes this cast throw.
            mPictureBookDetail = content as PictureBookDetail
            refreshViews()
            showContent()
        }

        override fun onError(e: Throwable?) {
            Logger2.d(logTag, e)
            // A LoadException leads to observing again for mResId; any other error shows the error
            // view for it.
            if (e is ResultObserver.LoadException) {
                observeContent()
            } else {
                showErrorFor(e)
            }
        }

        override fun onLoading() {}
    })


    override fun isSwipeEnabled(): Boolean = false

    override fun getContentLayoutId() = R.layout.fragment_pic_book_collections_detail

    override fun isTitleBarEnabled(): Boolean = false

    override fun shouldShowLoading(): Boolean = false

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? = null

    override fun isPageViewEnabled() = false

    override fun isChildFragment() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance or newPlayerInstance; any flag that is not set reads as
        // false.
        arguments?.let {
            inPlayer = it.getBoolean(ARG_IN_PLAYER)
            if (inPlayer) {
                hasTitleBar = false
                hasBanner = false
            } else {
                // In normal mode the serialized detail must be present, because a missing entry
                // makes this non-null cast throw.
                mPictureBookDetail = it.getSerializable(ARG_PIC_BOOK_DETAIL) as PictureBookDetail
                hasTitleBar = it.getBoolean(ARG_HAS_TITLE_BAR)
                hasBanner = it.getBoolean(ARG_HAS_BANNER)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // Player mode has no detail yet, so it shows the error state instead of binding views.
        if (inPlayer) {
            showErrorState()
        } else {
            refreshViews()
        }
        // This replay runs after isViewCreated is set, so updateResId takes the observing branch
        // while viewLifecycleOwner is available.
        if (hasPendingResId) {
            hasPendingResId = false
            updateResId(mResId)
        }
    }


    /**
     * Keeps only tags with a non-empty name, in their order; for example, ["A", null name, ""]
     * gives one entity "A", and a null list gives an empty list.
     */
    private fun buildTagEntities(tags: List<Tag>?): List<ITagEntity> {
        val tagEntities = mutableListOf<ITagEntity>()
        if (tags == null) {
            return tagEntities
        }
        tags.filter {
            !it.name.isNullOrEmpty()
        }.forEach {
            tagEntities.add(PictureBookTagEntity(it.name!!))
        }
        return tagEntities
    }

    private fun refreshViews() {
        bindDetailViews()
        updateBanner()
        addIntroFragment()
    }

    /**
     * The banner shows only when hasBanner is set and AccountBannerUtils returns non-empty text
     * for the account, the free flag and the authorization. The early return means the click
     * listeners are attached only when hasBanner is true.
     */
    private fun updateBanner() {
        if (!hasBanner) {
            requireView().findViewById<View>(R.id.group_banner)!!.visibility = View.GONE
            return
        } else {
            val account = accountService.currentAccount
            val bannerText = AccountBannerUtils.getBannerText(account, mPictureBookDetail.isFreeContent(), mPictureBookDetail.isAuthorized)
            if (bannerText.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.group_banner)!!.visibility = View.GONE
            } else {
                // One view event is queued each time refreshViews finds the banner visible.
                postTask { sendBannerClickEvent() }
                requireView().findViewById<View>(R.id.group_banner)!!.visibility = View.VISIBLE
                requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.text = bannerText
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_banner)!!.setOnClickListener(this)
        requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.setOnClickListener(this)
    }

    /**
     * Both banner views log the operation-bar click for this album and then open VIP purchase for
     * its albumId.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_banner, R.id.iv_banner -> {
                createClickEvent(Event.Item()
                        .setModule("operation_bar")
                        .setItem("click_operation_bar"))
                        .setCurPage(Event.Page()
                                .setPage("open_book")
                                .setPageId(mPictureBookDetail.albumId))
                        .send()
                Navigator.openVipPurchaseFrom(this, mPictureBookDetail.albumId)
            }
            else -> Unit
        }
    }

    /**
     * Without a title bar, the Space is shown where the title would be. The argument-driven
     * settings are applied last, so they override the values bound from the detail.
     */
    private fun bindDetailViews() {
        if (hasTitleBar) {
            requireView().findViewById<TextView>(R.id.tv_title)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
            requireView().findViewById<Space>(R.id.space)!!.visibility = View.VISIBLE
        }
        // The cover loads through Glide with a placeholder until the image arrives.
        val build = GlideImageLoader
                .forContext(requireView().findViewById<AlbumTagImageView>(R.id.iv_album_cover)!!.context)
        build.setUrl(mPictureBookDetail.coverPath)
        build.placeholder(R.drawable.bg_place_holder)
        build.into(requireView().findViewById<ImageView>(R.id.iv_album_cover))
        requireView().findViewById<AlbumTagImageView>(R.id.iv_album_cover)!!.setVipType(mPictureBookDetail.vipType)
        requireView().findViewById<TextView>(R.id.tv_album_name)!!.text = mPictureBookDetail.title
        requireView().findViewById<TextView>(R.id.tv_short_info)!!.text = mPictureBookDetail.shortIntro
        requireView().findViewById<TagLayout>(R.id.view_tag)!!.setTagEntities(buildTagEntities(mPictureBookDetail.tags))
        // The play count uses formatInt and the subscription count uses formatCount.
        requireView().findViewById<TextView>(R.id.tv_listen_count)!!.text = CountFormatter.formatInt(mPictureBookDetail.playCount)
        requireView().findViewById<TextView>(R.id.tv_subscribe_count)!!.text = CountFormatter.formatCount(mPictureBookDetail.subscriptionCount)
        arguments?.let {
            requireView().findViewById<ConstraintLayout>(R.id.header_detail)?.visibility =
                    if (it.getBoolean(ARG_HIDE_HEADER)) View.GONE else View.VISIBLE
            // This runs after setVipType(detail.vipType), so the limit flag overrides the detail's
            // own type.
            if (it.getBoolean(ARG_HAS_LIMIT_ALBUM)) {
                requireView().findViewById<AlbumTagImageView>(R.id.iv_album_cover)!!.setVipType(3)
            }
            if (it.getBoolean(ARG_HAS_CLOSE)) {
                requireView().findViewById<ImageView>(R.id.iv_close)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener { view -> onCloseClicked(view) }
            } else {
                requireView().findViewById<ImageView>(R.id.iv_close)?.visibility = View.GONE
            }
        }
    }

    /**
     * Closing only works when the parent is a PicBookAlbumFragment; with any other parent the
     * click does nothing.
     */
    private fun onCloseClicked(view: View) {
        (parentFragment as? PicBookAlbumFragment)?.hideCollectionsDetail()
    }

    /**
     * Sends the operation bar's view event (createBarViewEvent) for the open_book page, keyed by
     * albumId.
     */
    private fun sendBannerClickEvent() {
        createBarViewEvent(Event.Item()
                .setModule("operation_bar"))
                .setCurPage(Event.Page()
                        .setPage("open_book")
                        .setPageId(mPictureBookDetail.albumId))
                .send()
    }

    /**
     * DeviceUtils.prefersTextIntro chooses the text intro, which takes the album id, or the album
     * introduction page, which takes the title and rich intro and auto-loads. Both use the same
     * replace tag in the same container, so each refresh swaps out the previous intro instead of
     * stacking another. commit() schedules the transaction rather than running it immediately.
     */
    private fun addIntroFragment() {
        val fragment: Fragment
        var introArgs = Bundle()
        if (DeviceUtils.prefersTextIntro()) {
            fragment = TextIntroFragment()
            introArgs.putLong(TextIntroFragment.argAlbumId, mPictureBookDetail.albumId)
        } else {
            fragment = AlbumIntroductionFragment()
            introArgs.putString("arg.name", mPictureBookDetail.title)
            introArgs.putSerializable("arg.url", mPictureBookDetail.richIntro)
            introArgs.putBoolean("arg.auto_load", true)
        }
        fragment.arguments = introArgs
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_introduction_container, fragment, AlbumIntroductionFragment::class.java.simpleName)
        }.commit()
    }

    /**
     * The id is always stored. Before the view exists, the call only sets the pending flag. After
     * that, the view model is fetched once, and the request uses ResId(1, resId.groupId) rather
     * than resId itself.
     */
    fun updateResId(resId: ResId) {
        this.mResId = resId
        if (!isViewCreated) {
            hasPendingResId = true
        } else {
            if (!::mContentViewModel.isInitialized) {
                mContentViewModel = ContentViewModel.getInstance()
            }
            mContentViewModel.getContent(ResId(1, resId.groupId)).observe(viewLifecycleOwner, contentLoader)
        }
    }

    /**
     * Requests mResId exactly as stored, not the ResId(1, groupId) form used by updateResId; it
     * needs updateResId to have run after view creation so that mContentViewModel exists.
     */
    override fun onRetry() {
        mContentViewModel.getContent(mResId).observe(viewLifecycleOwner, contentLoader)
    }

    /**
     * Detaches contentLoader first, so observing again does not leave it registered twice.
     */
    private fun observeContent() {
        mContentViewModel.removeAllObservers(contentLoader)
        mContentViewModel.getContent(mResId).observe(viewLifecycleOwner, contentLoader)
    }

    /**
     * Wraps a non-empty tag name as the text that TagLayout displays.
     */
    class PictureBookTagEntity(
            private val tag: String
    ) : ITagEntity {

        override fun getTagString() = tag
    }

    /**
     * Argument keys that are written by the factories and read in onCreate and bindDetailViews.
     */
    companion object {

        private const val ARG_PIC_BOOK_DETAIL = "arg.pic_book_detail"

        private const val ARG_HAS_TITLE_BAR = "arg.has_title_bar"

        private const val ARG_HAS_BANNER = "arg.has_banner"

        private const val ARG_HIDE_HEADER = "arg.hide_header"

        private const val ARG_HAS_CLOSE = "arg.has_close"

        private const val ARG_IN_PLAYER = "arg.in_player"

        private const val ARG_HAS_LIMIT_ALBUM = "arg.has_limit_album"

        /**
         * The normal-mode factory writes ARG_IN_PLAYER as false, so onCreate reads the detail and
         * the flags; hideHeader defaults to false and hasClose defaults to true.
         */
        fun newInstance(
                pictureBookDetail: PictureBookDetail,
                hasTitleBar: Boolean,
                hasBanner: Boolean,
                hideHeader: Boolean = false,
                hasClose: Boolean = true,
                hasLimitAlbum: Boolean
        ): PictureBookDetailFragment {
            val detailFragment = PictureBookDetailFragment()
            val args = Bundle()
            args.putSerializable(ARG_PIC_BOOK_DETAIL, pictureBookDetail)
            args.putBoolean(ARG_HAS_TITLE_BAR, hasTitleBar)
            args.putBoolean(ARG_HAS_BANNER, hasBanner)
            args.putBoolean(ARG_IN_PLAYER, false)
            args.putBoolean(ARG_HIDE_HEADER, hideHeader)
            args.putBoolean(ARG_HAS_CLOSE, hasClose)
            args.putBoolean(ARG_HAS_LIMIT_ALBUM, hasLimitAlbum)
            detailFragment.arguments = args
            return detailFragment
        }

        /**
         * Only ARG_IN_PLAYER is written, so bindDetailViews finds every other flag false: the
         * header is visible, the vip type is not overridden and the close button is hidden.
         */
        fun newPlayerInstance(): PictureBookDetailFragment {
            val detailFragment = PictureBookDetailFragment()
            val args = Bundle()
            args.putBoolean(ARG_IN_PLAYER, true)
            detailFragment.arguments = args
            return detailFragment
        }
    }

}
