/*
 * Shows the course home tab: a header with the selected child's avatar and name, and a list built
 * from one course-tab request that returns history, recommended courses, hot words and a title.
 * onRetry fetches page 1 and replaces the list adapter, while loadMore advances the shared
 * pagingRequest and appends recommended courses to the existing adapter. Children, account and
 * age-group events rerun updateChildInfo or onRetry. The listeners for those events are registered
 * in onViewCreated and removed in onDestroyView. The app bar's vertical offset is tracked so that
 * scroll2Top only expands the bar when it has been moved.
 */
package com.ximalaya.ting.kid.fragment.course

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.AppPreferences
import com.jaltalor.platform.utils.ThrottledClickListener
import com.google.android.material.appbar.AppBarLayout
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.course.CourseTab
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener
import com.ximalaya.ting.kid.listener.IScrollUp
import com.ximalaya.ting.kid.util.AvatarPicker
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.LoginArrowRefreshHeader
import com.ximalaya.ting.kid.widget.RoundCornerImageView
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendCoursesFragment : CourseListFragment(), IScrollUp {

    /**
     * Last vertical offset reported by the app bar, where 0 is fully expanded; scroll2Top reads it
     * to skip setExpanded when nothing is hidden.
     */
    private var scrollOffset = 0

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    /**
     * Returns false, and onRetry passes this value to setHideHeader, so the list header stays
     * shown on this tab.
     */
    override fun isAllLoaded(): Boolean {
        return false
    }

    /**
     * Requests the next page only when an age group is known; with none it shows the content and
     * sends no request.
     */
    override fun loadMore() {
        getAgeGroup()?.let {
            // The page is advanced before the request and handleError undoes it, for example
            // curPage 2 becomes 3 for this call and goes back to 2 on failure.
            pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage + 1)
            contentService.getCourseTab(getUserId(), it, pagingRequest, object :
                TingService.CallbackAdapter<CourseTab>() {
                override fun handleSuccess(data: CourseTab) {
                    postTask(Runnable {
                        // The view is looked up inside the posted task, and every access is
                        // null-safe, so a result arriving after the view is gone does nothing.
                        val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
                        val adapter = recyclerView?.adapter as? CourseListAdapter
                        // Uses the same filter as onRetry: every course when the old-course
                        // preference is on, otherwise only example classes.
                        adapter?.addCourses(
                            data.recommendList.data.filter { AppPreferences.getDefault().isShowOldCourse || it.isExampleClass })
                        recyclerView?.loadMoreComplete()
                        // Marks the list as finished once the server reports no next page, so no
                        // further load-more is offered.
                        recyclerView?.setNoMore(!data.recommendList.pagingInfo.hasNext())
                    })
                }

                override fun handleError(e: Throwable) {
                    postTask(Runnable {
                        view?.findViewById<XRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                        showToastFromRes(com.miroria.pad.tingkid.R.string.tips_loading_error)
                        // Roll back the page so the next load retries it
                        pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage - 1)
                    })
                }
            })
        } ?: run {
            showContent()
        }
    }

    /**
     * Paging state shared by onRetry and loadMore: onRetry resets curPage to 1 and each loadMore
     * adds one.
     */
    private var pagingRequest = PagingRequest()

    override fun onRetry() {
        getAgeGroup()?.let {
            // A refresh always restarts at page 1, so the next loadMore asks for page 2 whatever
            // had been loaded before.
            pagingRequest = pagingRequest.copy(curPage = 1)
            val request = pagingRequest
            contentService.getCourseTab(getUserId(), it, request, object :
                TingService.CallbackAdapter<CourseTab>() {
                override fun handleError(e: Throwable) {
                    postTask(Runnable {
                        view?.findViewById<XRecyclerView>(R.id.recyclerView)?.refreshComplete()
                        showNetworkError()
                    })
                }

                override fun handleSuccess(data: CourseTab) {
                    postTask(Runnable {
                        showContent()
                        val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
                        recyclerView?.refreshComplete()
                        recyclerView?.setNoMore(!data.recommendList.pagingInfo.hasNext())
                        // A new adapter is created on each successful refresh, so rows appended by
                        // earlier loadMore calls are dropped.
                        val adapter = CourseListAdapter(activity, this@RecommendCoursesFragment)
                        adapter.setPlaying(accountService.isCurrentAccountVip)
                        adapter.setHideHeader(isAllLoaded())
                        adapter.setTitle(data.recommendTitle)
                        // History and recommended lists use the old-course filter, while hot words
                        // and the title are passed through unfiltered.
                        adapter.setUserCourses(
                            data.babyHistoryList.filter { AppPreferences.getDefault().isShowOldCourse || it.isExampleClass })
                        adapter.setCourses(
                            data.recommendList.data.filter { AppPreferences.getDefault().isShowOldCourse || it.isExampleClass })
                        adapter.setHotWords(data.hotCourseList)
                        adapter.notifyDataSetChanged()
                        recyclerView?.adapter = adapter
                    })
                }
            })
        }
            ?: run {
                showContent()
            }
    }

    /**
     * Analytics page named course, with the selected child's id as pageId only when a child is
     * selected.
     */
    override fun getCurPage2(): Event.Page {
        val page = Event.Page()
        page.page = "course"
        accountService.selectedChild?.let {
            page.pageId = it.id.toString()
        }
        return page
    }

    /**
     * Fills the header from account state and returns early if the view or either widget is
     * missing. When logged in it shows the selected child in large bold text with the avatar
     * marked selected. When logged out it shows the default child or a login prompt in medium
     * normal text.
     */
    fun updateChildInfo() {
        val imageAvatar = view?.findViewById<RoundCornerImageView>(R.id.imageAvatar)
        val tvChildName = view?.findViewById<TextView>(R.id.tvChildName)
        if (imageAvatar == null || tvChildName == null) return
        if (accountService.hasLogin()) {
            imageAvatar.isSelected = true
            val child = accountService.selectedChild
            // The picked avatar is shown directly when the child has no avatar URL. It is also the
            // loader's placeholder and error image, so a failing URL still ends on it.
            val defaultAvatarResId = AvatarPicker.pickAvatar()
            if (TextUtils.isEmpty(child.avatar)) {
                imageAvatar.setImageResource(defaultAvatarResId)
            } else {
                GlideImageLoader.forContext(imageAvatar.context).apply {
                    setUrl(child.avatar)
                    placeholder(defaultAvatarResId)
                    error(defaultAvatarResId)
                    into(imageAvatar)
                }
            }
            tvChildName.text = child.name
            tvChildName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(com.miroria.pad.tingkid.R.dimen.text_size_large).toFloat()
            )
            tvChildName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            imageAvatar.isSelected = false
            val child = accountService.defaultChild
            if (child != null) {
                imageAvatar.setImageResource(AvatarPicker.pickAvatar())
                // Falls back to the login prompt when the default child has no name.
                tvChildName.text = child.name
                    ?: getString(com.miroria.pad.tingkid.R.string.lbl_login_to_select_stage)
            } else {
                imageAvatar.setImageResource(com.miroria.pad.tingkid.R.drawable.ic_me_default_avatar)
                tvChildName.text = getString(com.miroria.pad.tingkid.R.string.lbl_login_to_select_stage)
            }
            tvChildName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(com.miroria.pad.tingkid.R.dimen.text_size_medium).toFloat()
            )
            tvChildName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    override fun getDefaultRootPage(): Event.Page {
        return getCurPage2()
    }

    /**
     * A change to the children refreshes the header and reloads the list, both run through
     * postTask.
     */
    private val childrenListener = ChildrenListener {
        postTask(Runnable {
            updateChildInfo()
            onRetry()
        })
    }

    /**
     * EventBus calls this on the main thread for each posted AgeGroup; the event value is not
     * used, because onRetry reads getAgeGroup itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgeGroupChange(agegroup: AgeGroup) {
        onRetry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tingApplication.appComponent.inject(this)
    }

    /**
     * Removes everything that onViewCreated registered before the base teardown, so registration
     * and removal stay paired with each view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        accountService.unregisterChildrenListener(childrenListener)
        accountService.unregisterAccountListener(accountListener)
        super.onDestroyView()
    }

    /**
     * On pause the HOME_COURSE trace is reported with reportTraceEvent; onResume uses
     * reportTraceEventCode for the same event.
     */
    override fun onPause() {
        super.onPause()
        TraceReporter.reportTraceEvent(TraceEvent.HOME_COURSE)
    }

    override fun onResume() {
        super.onResume()
        TraceReporter.reportTraceEventCode(TraceEvent.HOME_COURSE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records each offset change for scroll2Top.
        view?.findViewById<AppBarLayout>(R.id.appBarLayout)
            ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                scrollOffset = verticalOffset
            })
        EventBus.getDefault().register(this)
        accountService.registerChildrenListener(childrenListener)
        accountService.registerAccountListener(accountListener)

        updateChildInfo()

        // One throttled listener serves both the avatar and the name; it opens login only when
        // logged out and does nothing otherwise.
        val clickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (!accountService.hasLogin()) {
                    Navigator.openLogin()
                }
            }

        }
        view?.findViewById<RoundCornerImageView>(R.id.imageAvatar)
            ?.setOnClickListener(clickListener)
        view?.findViewById<TextView>(R.id.tvChildName)?.setOnClickListener(clickListener)

        view?.findViewById<XRecyclerView>(R.id.recyclerView)
            ?.setRefreshHeader(LoginArrowRefreshHeader(context))
    }

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_recommend_courses
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isChildFragment(): Boolean {
        return true
    }

    override fun isFloatingBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    /**
     * Scrolls the list to the top and expands the app bar only if its offset is not 0.
     */
    override fun scroll2Top() {
        view?.findViewById<XRecyclerView>(R.id.recyclerView)?.scrollToTop()
        view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.run {
            if (scrollOffset != 0) {
                setExpanded(true)
            }
        }
    }

    /**
     * Account changes refresh the header and reload the list through postTask; state changes are
     * ignored.
     */
    private val accountListener = object : AccountChangeListener() {

        override fun onAccountChanged() {
            postTask(Runnable {
                updateChildInfo()
                onRetry()
            })
        }

        override fun onAccountStateChanged() {
        }

    }

}
