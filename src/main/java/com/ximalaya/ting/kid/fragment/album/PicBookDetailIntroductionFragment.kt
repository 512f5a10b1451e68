/*
 * Shows a picture book's introduction screen: title bar, cover, tags, counts, an optional banner,
 * and a child fragment holding the rich introduction. newInstance puts the detail and layout flags
 * into the arguments, and onCreate reads them back; newInPlayerInstance stores only the in-player
 * flag, so the detail-based rendering is skipped. Content loading starts from setResId, which may
 * arrive before the view exists; it then stores the id and a pending flag, and onViewCreated
 * replays the call. Loaded content is delivered to one shared ContentObserver.
 */
package com.ximalaya.ting.kid.fragment.album

import android.os.Bundle
import androidx.constraintlayout.widget.Group
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import com.ximalaya.ting.kid.AnalyticFragment
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.fragment.AlbumIntroductionFragment
import com.ximalaya.ting.kid.picasso.ImageLoader
import com.ximalaya.ting.kid.util.AlbumNavigator
import com.ximalaya.ting.kid.util.BannerTextUtil
import com.ximalaya.ting.kid.util.StringUtil
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel
import com.ximalaya.ting.kid.viewmodel.common.ContentObserver
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity
import com.ximalaya.ting.kid.widget.taglayout.TagLayout

class PicBookDetailIntroductionFragment : AnalyticFragment(), View.OnClickListener {

    companion object {
        fun newInstance(
            pictureBookDetail: PictureBookDetail,
            hasTitleBar: Boolean,
            hasBanner: Boolean
        ): PicBookDetailIntroductionFragment {
            // ARG_IN_PLAYER is written as false explicitly, so onCreate always takes the full path
            // and reads the detail.
            return PicBookDetailIntroductionFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DETAIL, pictureBookDetail)
                    putBoolean(ARG_TITLE_BAR, hasTitleBar)
                    putBoolean(ARG_BANNER, hasBanner)
                    putBoolean(ARG_IN_PLAYER, false)
                }
            }
        }

        /**
         * Only the in-player flag is stored, so pictureBookDetail stays uninitialised for this
         * instance and nothing that reads it may run.
         */
        fun newInPlayerInstance(): PicBookDetailIntroductionFragment {
            return PicBookDetailIntroductionFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IN_PLAYER, true)
                }
            }
        }

        private const val ARG_DETAIL = "arg.pic_book_detail"
        private const val ARG_TITLE_BAR = "arg.has_title_bar"
        private const val ARG_BANNER = "arg.has_banner"
        private const val ARG_IN_PLAYER = "arg.in_player"
    }

    private lateinit var pictureBookDetail: PictureBookDetail
    private var hasTitleBar = false
    private var hasBanner = false
    private var inPlayer = false
    private lateinit var contentViewModel: ContentViewModel
    private lateinit var resId: ResId
    private var viewCreated = false
    // setResId was called before the view existed; replayed in onViewCreated
    private var pendingResId = false
    /**
     * A single observer instance is kept so that observeContent can detach exactly this observer
     * before registering it again.
     */
    private val contentObserver = ContentObserver<Content>(ContentSubscriber(this))

    override fun isNested(): Boolean {
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            inPlayer = it.getBoolean(ARG_IN_PLAYER)
            // In the player the title bar and banner are forced off and the detail is never read,
            // so the early return must stay before the getSerializable call.
            if (inPlayer) {
                hasTitleBar = false
                hasBanner = false
                return
            }
            pictureBookDetail = it.getSerializable(ARG_DETAIL) as PictureBookDetail
            hasTitleBar = it.getBoolean(ARG_TITLE_BAR)
            hasBanner = it.getBoolean(ARG_BANNER)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The flag is set before the replay below; otherwise setResId would defer itself again and
        // never load.
        viewCreated = true
        if (inPlayer) {
            showContent()
        } else {
            renderContent()
        }
        // Replays a setResId call that arrived before the view existed, using the resId it stored
        // then.
        if (pendingResId) {
            pendingResId = false
            setResId(resId)
        }
    }

    private fun renderContent() {
        bindTitleAndCover()
        bindBannerView()
        showIntroductionFragment()
    }

    private fun bindBannerView() {
        // With no banner requested, the group is hidden and the method returns before any click
        // listener is attached.
        if (!hasBanner) {
            requireView().findViewById<Group>(R.id.group_banner)!!.visibility = View.GONE
            return
        } else {
            val bannerText = BannerTextUtil.buildBannerText(
                accountService.currentAccount,
                pictureBookDetail.isFreeContent(),
                pictureBookDetail.isAuthorized
            )
            // Even when the banner was requested, an empty or null text hides it, but the image
            // and text still get click listeners after this branch.
            if (bannerText.isNullOrEmpty()) {
                requireView().findViewById<Group>(R.id.group_banner)!!.visibility = View.GONE
            } else {
                postTask(BannerListener(this))
                requireView().findViewById<Group>(R.id.group_banner)!!.visibility = View.VISIBLE
                requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.text = bannerText
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_banner)!!
            .setOnClickListener(this)
        requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!
            .setOnClickListener(this)
    }

    private fun bindTitleAndCover() {
        if (hasTitleBar) {
            requireView().findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener(
                CloseClickListener(this)
            )
            requireView().findViewById<Group>(R.id.grp_title)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.grp_title)!!.visibility = View.GONE
            // Without a title bar the Space is shown instead of the title group.
            requireView().findViewById<Space>(R.id.space)!!.visibility = View.VISIBLE
        }

        // The request is configured in steps: placeholder first, then fetch, then into the cover
        // view.
        val coverRequest = ImageLoader.getInstance()
            .load(pictureBookDetail.coverPath)
        coverRequest.placeholder(R.drawable.bg_fff5f5f5_r8)
        coverRequest.fetch()
        coverRequest.into(requireView().findViewById<AlbumTagImageView>(R.id.iv_album_cover))
        requireView().findViewById<AlbumTagImageView>(R.id.iv_album_cover)!!
            .setVipType(pictureBookDetail.vipType)
        requireView().findViewById<TextView>(R.id.tv_album_name)!!.text = pictureBookDetail.title
        requireView().findViewById<TextView>(R.id.tv_short_info)!!.text =
            pictureBookDetail.shortIntro
        requireView().findViewById<TagLayout>(R.id.view_tag)!!
            .setTagEntities(toTagEntities(pictureBookDetail.tags))
        requireView().findViewById<TextView>(R.id.tv_listen_count)!!.text =
            StringUtil.formatCount(pictureBookDetail.playCount)
        requireView().findViewById<TextView>(R.id.tv_subscribe_count)!!.text =
            StringUtil.formatCount(pictureBookDetail.subscriptionCount)
    }

    /**
     * Null input gives an empty list, and tags whose name is null or empty are dropped. For names
     * ["A", "", null] the result is one TagItem, "A".
     */
    private fun toTagEntities(list: List<Tag>?): List<ITagEntity> {
        val arrayList = ArrayList<ITagEntity>()
        list?.let { tagList ->
            val filteredList = tagList.filter { tag ->
                tag.name?.isNotEmpty() == true
            }
            arrayList.addAll(filteredList.map { tag ->
                TagItem(tag.name!!)
            })
        }
        return arrayList
    }

    override val layoutId: Int
        get() = R.layout.fgt_pic_book_detail_introduction

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * replace keeps a single introduction child in content_layout even if this runs twice. The tag
     * is the class's simple name, and commitAllowingStateLoss lets the commit proceed after the
     * state has been saved.
     */
    private fun showIntroductionFragment() {
        val fragment = AlbumIntroductionFragment()
        val bundle = Bundle()
        bundle.putString("arg.name", pictureBookDetail.title)
        bundle.putSerializable("arg.url", pictureBookDetail.richIntro)
        bundle.putBoolean("arg.auto_load", true)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().replace(
            R.id.content_layout,
            fragment,
            AlbumIntroductionFragment::class.java.simpleName
        ).commitAllowingStateLoss()
    }

    /**
     * This uses contentViewModel and resId, so setResId must already have run with a created view,
     * or these lateinit fields are unset.
     */
    override fun onBeforeShow() {
        contentViewModel.loadContent(resId).observe(viewLifecycleOwner, contentObserver)
    }

    /**
     * Removing every registration of the shared observer before observing again keeps it from
     * being attached more than once.
     */
    private fun observeContent() {
        contentViewModel.removeAllObservers(contentObserver)
        contentViewModel.loadContent(resId)
            .observe(viewLifecycleOwner, contentObserver)
    }

    /**
     * Called from outside with the id to load; before onViewCreated it only records the id and
     * sets pendingResId.
     */
    fun setResId(resId: ResId) {
        this.resId = resId
        if (!viewCreated) {
            pendingResId = true
            return
        }
        // The view model is fetched once, on the first call that happens after the view exists.
        if (!::contentViewModel.isInitialized) {
            contentViewModel = ContentViewModel.getInstance()
        }
        // The load uses a new ResId built from 1 and the given groupId, not the passed id itself,
        // which differs from the stored resId used by onBeforeShow.
        contentViewModel
            .loadContent(ResId(1, resId.groupId))
            .observe(viewLifecycleOwner, contentObserver)
    }

    override fun onClick(view: View?) {
        // Only the banner image and banner text are handled here; clicks from any other view are
        // ignored.
        when (view?.id) {
            R.id.iv_banner, R.id.tv_banner -> {
                // The click event is sent with the album id as page id before the album is opened,
                // and it reads pictureBookDetail, so it needs an instance that is not in the
                // player.
                createClickEvent(
                    Event.Item()
                        .setModule("operation_bar")
                        .setItem("click_operation_bar")
                ).setCurPage(
                    Event.Page()
                        .setPage("open_book")
                        .setPageId(pictureBookDetail.albumId)
                ).send()
                AlbumNavigator.openAlbum(
                    this,
                    pictureBookDetail.albumId
                )
            }
        }
    }

    override fun initSwipeLayout(): Boolean {
        return false
    }

    override fun hasHeader(): Boolean {
        return false
    }

    /**
     * This fragment sends no page view of its own.
     */
    override fun shouldSendPageView() = false

    override fun isTopFragment() = false

    /**
     * Wraps a tag name, already checked to be non-empty, as the entity that TagLayout displays.
     */
    class TagItem internal constructor(private val name: String) : ITagEntity {
        override fun getTagString(): String {
            return name
        }
    }
}
