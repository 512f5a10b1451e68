/*
 * Renders the single header row of the growth page: a banner carousel, up to three navigation
 * entries and a card for the user's first in-progress course. All content comes from one pair. Its
 * first half, the banner entity, supplies banner images, banner items and navigation items. Its
 * nullable second half, the course list, drives the course card. Banner and navigation clicks tag
 * the view with the item's entry under jaltalor_dynpage_click_item and hand the view to the
 * channel listener. The course image hands the first course, or null, to the course listener.
 */
package com.ximalaya.ting.kid.adapter.growth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltalor.platform.dynamicpage.banner.MZBannerView
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.domain.service.AccountService
import com.ximalaya.ting.kid.land.cards.item.BannerEntity
import com.ximalaya.ting.kid.land.dynpage.view.BannerView
import com.ximalaya.ting.kid.widget.DrawableTextView
import com.miroria.pad.tingkid.R

class GrowthHeadAdapter(mPairData: Pair<BannerEntity, List<UserCourse>?>) : DelegateItem<Any, RecyclerView.ViewHolder>() {

    /**
     * Fetched once at construction and used only to pick the empty-state hint by login state.
     */
    private val accountService: AccountService = TingApplication.getInstance().serviceManager.accountService
    private val TAG = "GrowthHeadAdapter"
    /**
     * First is the banner entity, second the user's courses (may be null). bindItem reads it on
     * every bind, so a replacement made by updateCourses shows up on the next bind.
     */
    private var mPairData = mPairData
    /**
     * Null until setClickListeners is called; the safe invoke means clicks before that are
     * silently dropped.
     */
    private var mChannelClickListener: ((v: View) -> Unit)? = null
    private var mCourseClickListener: ((course: Course?) -> Unit)? = null

    /**
     * Only the first course is reported, so a null or empty list hands null to the listener.
     */
    private fun onUserCourseClick(userCoursesBand: List<UserCourse>?, view: View) {
        mCourseClickListener?.invoke(userCoursesBand?.firstOrNull())
    }

    /**
     * The entry is stored on the text view, and that same view is passed on so the listener can
     * read it back from the tag.
     */
    private fun onNavItemClick(tv: DrawableTextView, navItem: NavigationItem, view: View) {
        tv.setTag(R.id.jaltalor_dynpage_click_item, navItem.entry)
        mChannelClickListener?.invoke(tv)
    }

    private fun onBannerPageClick(view: View, position: Int) {
        val listData = mPairData.first.bannerItems
        // The page position comes from the carousel built from bannerImagePaths but indexes
        // bannerItems, so out-of-range values are ignored; with 3 items, position 3 or -1 returns
        // without notifying.
        if (position < 0 || position > listData.size - 1) {
            return
        }
        Logger2.log(TAG, "onBindViewHolder: ${listData[position].entry}")
        view.setTag(R.id.jaltalor_dynpage_click_item, listData[position].entry)
        mChannelClickListener?.invoke(view)
    }

    /**
     * This delegate always contributes exactly one row.
     */
    override fun getCount(): Int = 1

    /**
     * Returns the whole pair regardless of position.
     */
    override fun getItem(position: Int) = mPairData

    class GrowthHeadHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNavFirst = view.findViewById<DrawableTextView>(R.id.tv_growth_nav_1)
        private val tvNavSecond = view.findViewById<DrawableTextView>(R.id.tv_growth_nav_2)
        private val tvNavThird = view.findViewById<DrawableTextView>(R.id.tv_growth_nav_3)
        val banner = view.findViewById<MZBannerView<String>>(R.id.banner)
        val courseImage = view.findViewById<ImageView>(R.id.iv_user_course)
        val ongoingMark = view.findViewById<TextView>(R.id.tv_ongoing_mark)
        val titleText = view.findViewById<TextView>(R.id.tv_user_course_title)
        val unitCountText = view.findViewById<TextView>(R.id.tv_user_course_unit_count)
        val tipText = view.findViewById<TextView>(R.id.tv_user_course_tip)
        val hintText = view.findViewById<TextView>(R.id.tv_user_course_hint)
        val navItems = listOf(tvNavFirst, tvNavSecond, tvNavThird)

        init {
            // Looping is turned off on low-end devices.
            banner.setCanLoop(!DeviceUtils.isLowEndDevice())
        }
    }

    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // The page click listener is attached once per holder at creation rather than on each
        // bind.
        val holder = GrowthHeadHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_head, parent, false))
        holder.banner.setBannerPageClickListener { view, i ->
            onBannerPageClick(view, i)
        }
        return holder
    }

    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, dataItem: Any?) {
        // Holders of any other type are left untouched.
        if (holder !is GrowthHeadHolder) return
        // banner图片
        val itemEntity = mPairData.first
        val imgUrlList = itemEntity.bannerImagePaths
        imgUrlList?.let {
            holder.banner.let {
                //清除底层banner的背景色
                it.setBackgroundResource(0)
                // Replaces the carousel pages with one BannerImageHolder per path, then starts it.
                // When bannerImagePaths is null, the banner keeps whatever it showed before.
                it.setPages(imgUrlList) { BannerView.BannerImageHolder() }
                it.start()
            }
        }
        // 导航菜单
        itemEntity.navigationItems?.take(3)?.forEachIndexed { index, navItem ->
            val itemView = holder.navItems[index]
            // take(3) matches the three navigation views, so index stays within 0..2. Slots
            // without an item are not changed here.
            itemView.text = navItem.title
            itemView.visibility = View.VISIBLE
            itemView.setOnClickListener { view ->
                onNavItemClick(itemView, navItem, view)
            }
            itemView.setDrawableTopUrl(navItem.url, R.mipmap.jaltalor_loading_img_1_to_1)
        }
        // 在学课程
        val userCourses = mPairData.second
        // The listener captures the list read during this bind, not any later one.
        holder.courseImage.setOnClickListener { view ->
            onUserCourseClick(userCourses, view)
        }
        Logger2.log(TAG, "onBindViewHolder: isNullOrEmpty ${userCourses.isNullOrEmpty()}")
        // Empty state: a fixed ongoing icon plus tip and hint, with course title, mark and count
        // hidden.
        if (userCourses.isNullOrEmpty()) {
            holder.courseImage.setImageResource(R.drawable.icon_growth_user_course_ongoing)
            holder.ongoingMark.visibility = View.INVISIBLE
            holder.unitCountText.visibility = View.INVISIBLE
            holder.titleText.visibility = View.INVISIBLE
            holder.hintText.visibility = View.VISIBLE
            holder.tipText.visibility = View.VISIBLE
            // Logged-in users are pointed to the content below; others are asked to log in to sync
            // their history.
            holder.hintText.text = if (accountService.hasLogin()) {
                "点击下方内容开始观看哦"
            } else {
                "登录账号同步观看记录"
            }
        } else {
            // Only the first course is shown; the rest of the list is ignored for display.
            val course = userCourses[0]
            holder.titleText.text = course.title
            GlideImageLoader.forView(holder.courseImage).let {
                it.setUrl(course.coverUrl)
                it.into(holder.courseImage)
            }
            // Hidden first because holders are reused, then shown only for example classes, e.g.
            // studyUnitCount 5 gives "已看5节".
            holder.unitCountText.visibility = View.INVISIBLE
            if (course.isExampleClass) {
                holder.unitCountText.text = "已看${course.studyUnitCount}节"
                holder.unitCountText.visibility = View.VISIBLE
            }
            holder.ongoingMark.visibility = View.VISIBLE
            holder.titleText.visibility = View.VISIBLE
            holder.hintText.visibility = View.INVISIBLE
            holder.tipText.visibility = View.INVISIBLE
        }
    }

    /**
     * 导航菜单、在学课程项点击监听
     */
    fun setClickListeners(
        channelClickListener: (v: View) -> Unit,
        courseClickListener: (course: Course?) -> Unit
    ) {
        this.mChannelClickListener = channelClickListener
        this.mCourseClickListener = courseClickListener
    }

    /**
     * 只替换上层封装对象
     */
    fun updateCourses(userCourses: List<UserCourse>?) {
        mPairData = Pair(mPairData.first, userCourses)
    }

}
