/*
 * Loads and shows the growth tab for the selected child. Three requests run in parallel: age page
 * views from the channel use case, the user's courses from the paging task, and the channel-top
 * content from the view model. Each request, whether it succeeds or fails, stores its result in
 * its own CompletionGate slot and calls markDone; refreshGrowthData is the action given to the
 * gate. refreshGrowthData checks the data, picks the page for the current age group and passes it
 * to the subclass through renderGrowthPage. Account and children listeners, as well as onRetry,
 * restart the same load, while a shared scroll listener reports visible-range changes and pauses
 * image loading during scrolls.
 */
package com.ximalaya.ting.kid.fragment.growth

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.GsonHelper
import com.ximalaya.ting.kid.baseutils.CompletionGate
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.channel.ChannelTopViewModel
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.model.account.UserId
import com.ximalaya.ting.kid.domain.model.column.AgePageView
import com.ximalaya.ting.kid.domain.model.column.AgePageView.PageCard
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask
import com.ximalaya.ting.kid.domain.rx.recommend.RecommendChannelsUseCase
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener
import com.ximalaya.ting.kid.fragment.RecommendBFragment
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.land.cards.item.BannerEntity
import com.ximalaya.ting.kid.listener.IScrollUp
import com.ximalaya.ting.kid.util.Navigator
import javax.inject.Inject

abstract class GrowthBaseFragment : SlideTitleFragment(), IScrollUp {

    /**
     * Injected in onViewCreated, so as a lateinit property it throws
     * UninitializedPropertyAccessException if touched before then. loadGrowthData starts it and
     * then stops it on the next reload or in onDestroyView.
     */
    @Inject
    lateinit var recommendCourseChannelsUseCase: RecommendChannelsUseCase

    /**
     * Also injected in onViewCreated; loadUserCourses reconfigures it on every call before
     * executing it.
     */
    @Inject
    lateinit var userCourseUseCase: UserCoursesTask

    /**
     * Obtained in onCreate through ViewModelProviders scoped to this fragment. loadGrowthData
     * releases it before each new loadChannelTop call.
     */
    private lateinit var growthViewModel: ChannelTopViewModel


    /**
     * Created in onCreate and emptied in onLowMemory; subclasses are handed this one pool.
     */
    protected lateinit var recycledViewPool: RecyclerView.RecycledViewPool

    protected val growthSection =
        RecommendBFragment.ChannelClickListener(this).apply {
            setChannelName("成长")
        }
    /**
     * Reports the course trace, then opens the album with type 3 for example classes and 4 for all
     * others. For example, a course with isExampleClass true opens with type 3.
     */
    protected val courseClickHandler: (Course) -> Unit = { course ->
        TraceReporter.report(TraceEventId.GROWTH_COURSE, null, Pair("origin", "成长"), Pair("id", course.resId.id.toString()), Pair("title", course.title))
        val albumType = if (!course.isExampleClass) 4 else 3
        Navigator.openAlbumByType(this@GrowthBaseFragment, albumType, course.resId.bindId)
    }
    /**
     * A null card is ignored completely, with no trace event and no navigation.
     */
    protected val pageCardClickHandler: (PageCard?) -> Unit = {
        it?.let {
            TraceReporter.report(TraceEventId.GROWTH_MORE, null, Pair("id", it.pageId.toString()), Pair("title", it.title))
            Navigator.openPageById(this@GrowthBaseFragment, it.pageId, it.title)
        }

    }


    /**
     * Always opens page id 0 with an empty title, whatever view was clicked.
     */
    protected val bottomClickHandler: (View) -> Unit = {
        TraceReporter.report(TraceEventId.GROWTH_BOTTOM_ALL_COURSE, null)
        Navigator.openPageById(this@GrowthBaseFragment, 0, "")
    }

    /**
     * The record trace is always sent, carrying id and title only when a course exists. A
     * logged-out user goes to login even when a course is present. A logged-in user with a course
     * is passed to courseClickHandler, which sends a second, course-level trace. A logged-in user
     * without one only sees a toast.
     */
    protected val courseRecordClickHandler: (Course?) -> Unit = {
        if (it != null) {
            TraceReporter.report(TraceEventId.GROWTH_COURSE_RECORD, null, Pair("id", it.resId.id.toString()), Pair("title", it.title))
        } else {
            TraceReporter.report(TraceEventId.GROWTH_COURSE_RECORD, null)
        }
        if (!accountService.hasLogin()) {
            Navigator.openLogin()
        } else {
            if (it != null) {
                courseClickHandler(it)
            } else {
                ToastUtils.showSingleToast(context, "暂无学习记录")
            }
        }
    }


    /**
     * Defers the reload through postTask rather than doing it inside the listener callback.
     */
    private val childrenListener = ChildrenListener {
        dispatchChildrenChanged()
    }


    /**
     * Only onAccountChanged triggers a reload, posted through postTask; state and login changes
     * are only logged.
     */
    private val accountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            postTask {
                Logger2.log(logTag, "onAccountChanged: ")
                onRetry()
            }
        }

        override fun onAccountStateChanged() {
            Logger2.log(logTag, "onAccountStateChanged: ")
        }

        override fun onLoginChanged(hasLogin: Boolean) {
            super.onLoginChanged(hasLogin)
            Logger2.log(logTag, "onLoginChanged: ")
        }
    }

    // 成长数据内
    private val agePageViewsAction =
        CompletionGate.IndexedSlot<List<AgePageView>?>(1)

    /**
     * The three slots use the distinct indices 1, 2 and 3, and each load path writes only its own
     * slot.
     */
    private val userCourseAction =
        CompletionGate.IndexedSlot<List<UserCourse>?>(2)
    private val channelTopAction = CompletionGate.IndexedSlot<ChannelTop.Content?>(3)
    /**
     * Every load path, success or failure, sets its slot value and marks it done, so a failed
     * request still reaches refreshGrowthData with a null value. loadGrowthData resets the gate
     * before starting a new round.
     */
    private val actionAggregator = CompletionGate({
        refreshGrowthData()
    }, agePageViewsAction, userCourseAction, channelTopAction)


    /**
     * The last reported positions, which start at NO_POSITION. If the layout manager also reports
     * NO_POSITION for all four, which happens with an empty list, no change is detected.
     */
    private var firstVisiblePosition = RecyclerView.NO_POSITION
    private var firstCompletelyVisiblePosition = RecyclerView.NO_POSITION
    private var lastCompletelyVisiblePosition = RecyclerView.NO_POSITION
    private var lastVisiblePosition = RecyclerView.NO_POSITION

    /**
     *  可见位置改变的回调，子类实现
     */
    abstract fun onVisibleRangeChanged(firstVisibleItemPosition: Int)

    /**
     * Both state changes and scroll offsets re-run the visible-range check. Image requests are
     * paused while dragging or settling and resumed only at SCROLL_STATE_IDLE.
     */
    protected val scrollListener: RecyclerView.OnScrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    reportVisibleItems(recyclerView)

                    // Visible items are reported before this check, so range tracking still runs
                    // when the context is no longer alive; only the image pause and resume are
                    // skipped.
                    if (!GlideImageLoader.isContextAlive(recyclerView.context)) return
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        GlideRequestFactory.withContext(recyclerView.context).resumeRequests()
                    } else {
                        GlideRequestFactory.withContext(recyclerView.context).pauseRequests()
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    reportVisibleItems(recyclerView)
                }
            }


    /**
     * Marks this as a child fragment with no enter animation, swipe, page-view or title bar of its
     * own.
     */
    override fun isChildFragment(): Boolean {
        return true
    }

    override fun hasEnterAnimation(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun isPageViewEnabled(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    /**
     * 获取当前年龄段
     */
    protected val currentAgeGroup: AgeGroup?
        get() {
            // Uses the selected child's age group when a child exists; otherwise it reads the
            // stored "stage" object, which may be null. The cast throws ClassCastException if that
            // stored object is a non-null value of another type.
            val child = accountService.selectedChild
            val ageGroup = if (child != null) child.ageGroup else tingApplication.dataStore
                .getObject("stage") as AgeGroup?
            return ageGroup
        }

    protected val userId: UserId?
        get() {
            // Non-null only when both an account and a selected child exist, in which case it
            // combines their two ids.
            val account = accountService.currentAccount
            val child = accountService.selectedChild
            return if (account != null && child != null) {
                UserId(account.id, child.id)
            } else null
        }

    /**
     * Any LinearLayoutManager, including its subclasses, is handled; other layout managers are
     * ignored.
     */
    private fun reportVisibleItems(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager

        if (layoutManager is LinearLayoutManager) {
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val firstCompletelyVisibleItemPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleItemPosition =
                layoutManager.findLastCompletelyVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            // A difference of zero means that position did not move; the four deltas are checked
            // together below.
            val deltaFirstVisiblePosition = firstVisiblePosition - firstVisibleItemPosition
            val firstVisiblePositionSame = deltaFirstVisiblePosition == 0
            val deltaFirstCompletelyVisiblePosition =
                firstCompletelyVisiblePosition - firstCompletelyVisibleItemPosition
            val firstCompletelyVisiblePositionSame = deltaFirstCompletelyVisiblePosition == 0
            val deltaLastCompletelyVisiblePosition =
                lastCompletelyVisiblePosition - lastCompletelyVisibleItemPosition
            val lastCompletelyVisiblePositionSame = deltaLastCompletelyVisiblePosition == 0
            val deltaLastVisiblePosition = lastVisiblePosition - lastVisibleItemPosition
            val lastVisiblePositionSame = deltaLastVisiblePosition == 0

            // If any of the four positions moved, all four are stored and the subclass is
            // notified. For example, if only the last visible position changes from 5 to 6,
            // onVisibleRangeChanged is still called, with the first visible position unchanged.
            if (firstVisiblePositionSame && firstCompletelyVisiblePositionSame && lastCompletelyVisiblePositionSame && lastVisiblePositionSame) {
                return
            }

            firstVisiblePosition = firstVisibleItemPosition
            firstCompletelyVisiblePosition = firstCompletelyVisibleItemPosition
            lastCompletelyVisiblePosition = lastCompletelyVisibleItemPosition
            lastVisiblePosition = lastVisibleItemPosition

            //子类可以实现滚动逻辑
            onVisibleRangeChanged(firstVisibleItemPosition)
        }
    }


    /**
     * The earlier requests are stopped, the view model is released and the gate is reset before
     * the three new requests start.
     */
    private fun loadGrowthData() {
        recommendCourseChannelsUseCase.stop()
        userCourseUseCase.stop()
        growthViewModel.release()
        actionAggregator.reset()
        // Results and errors both go through postTask before the age-page slot is filled and
        // marked done.
        recommendCourseChannelsUseCase.execute({
            dispatchAgePageViews(it)
        }) { dispatchAgePageViewsError(it) }
        // loadUserCourses already posts its callback through postTask, so this block only stores
        // the list and marks the slot done; on error the list is null.
        loadUserCourses {
            userCourseAction.value = it
            Logger2.log(
                logTag, "loadGrowthData: userCourseAction ${userCourseAction.value.isNullOrEmpty()}"
            )
            actionAggregator.markDone(userCourseAction)
        }
        // These callbacks store the result and mark the slot directly, without postTask.
        growthViewModel.loadChannelTop({
            channelTopAction.value = it
            Logger2.log(
                logTag, "loadGrowthData: channelTopAction ${channelTopAction.value}"
            )
            actionAggregator.markDone(channelTopAction)
        }, {
            Logger2.log(
                logTag, "loadGrowthData: channelTopAction error"
            )
            // Storing null still lets the gate complete, and refreshGrowthData then shows the
            // network error because channelTop is null.
            channelTopAction.value = null
            actionAggregator.markDone(channelTopAction)
        })

    }

    private fun dispatchAgePageViews(data: List<AgePageView>) {
        postTask {
            handleAgePageViews(data)
        }
    }

    private fun handleAgePageViews(data: List<AgePageView>?) {
        agePageViewsAction.value = data
        Logger2.log(
            logTag, "loadGrowthData: agePageViewsAction ${agePageViewsAction.value.isNullOrEmpty()}"
        )
        actionAggregator.markDone(agePageViewsAction)
    }

    private fun dispatchAgePageViewsError(e: Throwable) {
        postTask {
            handleAgePageViewsError(e)
        }
    }

    /**
     * Prints the stack trace, stores null and marks the slot done, so the gate can still finish
     * and the network error is shown.
     */
    private fun handleAgePageViewsError(e: Throwable) {
        e.printStackTrace()
        Logger2.log(
            logTag, "loadGrowthData:agePageViewsAction  " + Unit
        )
        agePageViewsAction.value = null
        actionAggregator.markDone(agePageViewsAction)
    }

    private fun dispatchChildrenChanged() {
        postTask {
            handleChildrenChanged()
        }
    }

    /**
     * A change to the children list restarts the whole load through onRetry.
     */
    private fun handleChildrenChanged() {
        Logger2.log(logTag, "ChildrenListener: ")
        onRetry()
    }

    private fun refreshGrowthData() {
        val agePageViews = agePageViewsAction.value
        val channelTop = channelTopAction.value
        Logger2.log(
            logTag,
            "loadGrowthData: agePageViews = ${agePageViews.isNullOrEmpty()},channelTop = $channelTop"
        )
        // Age page views and channel top are both required. User courses are not checked and may
        // be null or empty when passed on.
        if (agePageViews.isNullOrEmpty() || channelTop == null) {
            showNetworkError()
            return
        }

        //成长数据
        val currentAgeGroup = currentAgeGroup
        Logger2.log(logTag, "loadGrowthData: currentAgeGroup = ${GsonHelper.toJson(currentAgeGroup)}")
        val newAgeId = currentAgeGroup?.newId
        // The first view matching newId wins when the age group has one; otherwise the match is on
        // ageGroupId against id. With no age group at all, nothing matches and the network error
        // is shown. For example, newId 7 selects the first view whose newAgeGroupId is 7, whatever
        // its ageGroupId is.
        val selectedAgePageView = agePageViews.firstOrNull {
            if (newAgeId != null) {
                it.newAgeGroupId == newAgeId
            } else
                currentAgeGroup != null && it.ageGroupId == currentAgeGroup.id
        }
        Logger2.log(
            logTag, "loadGrowthData: selectedAgePageView ${selectedAgePageView?.pages.isNullOrEmpty()}"
        )
        if (selectedAgePageView == null) {
            showNetworkError()
            return
        }

        val pageCards = selectedAgePageView.pages
        if (pageCards.isNullOrEmpty()) {
            showNetworkError()
            return
        }

        // Only cards with channelType 0 and a non-empty title become recommendations; the full
        // card list still goes to renderGrowthPage inside the selected view.
        val recommends = mutableListOf<PageCard>()
        for (item in selectedAgePageView.pages) {
            if (item.channelType == 0 && item.title.isNotEmpty()) {
                recommends.add(item)
            }
        }

        Logger2.log(
            logTag, "loadGrowthData:handleGrowthData userCourses ${
                userCourseAction.value
                    .isNullOrEmpty()
            }"
        )
        // The banner entity is built from the channel top's banner and navigation lists.
        // showContent runs only after the subclass has rendered.
        renderGrowthPage(
            selectedAgePageView,
            recommends,
            BannerEntity(channelTop.bannerList, channelTop.navigationList),
            userCourseAction.value
        )
        showContent()
    }

    /**
     * Called only from refreshGrowthData, after every required value has passed its checks.
     */
    abstract fun renderGrowthPage(
        data: AgePageView,
        recommend: List<PageCard>,
        channelTop: BannerEntity,
        userCourses: List<UserCourse>?
    )


    /**
     * Shows the error state first and then starts a full reload; both listeners and the children
     * callback come through here.
     */
    override fun onRetry() {
        super.onRetry()
        showErrorState()
        loadGrowthData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycledViewPool = RecyclerView.RecycledViewPool()
        // The view model is created here, before onViewCreated injects the use cases and registers
        // the listeners.
        growthViewModel = ViewModelProviders.of(this).get(ChannelTopViewModel::class.java)
    }

    /**
     * Stops both use cases and unregisters the two listeners and this fragment's component
     * callbacks before the base class tears the view down.
     */
    override fun onDestroyView() {
        recommendCourseChannelsUseCase.stop()
        userCourseUseCase.stop()
        accountService.unregisterChildrenListener(childrenListener)
        accountService.unregisterAccountListener(accountListener)
        app.unregisterComponentCallbacks(this)
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger2.log(logTag, "onLowMemory")
        // Drops the view holders cached in the shared pool, so lists must inflate new ones
        // afterwards.
        recycledViewPool.clear()
    }

    override fun onResumeView() {
        super.onResumeView()
        // Paired with the page trace sent in onStopView.
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_GROWTH)
    }

    override fun onStopView() {
        super.onStopView()
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_GROWTH)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Injection runs here, so the injected use cases exist only from this point on. The
        // listeners are registered after injection, so their reloads can use them.
        tingApplication.appComponent.inject(this)
        accountService.registerChildrenListener(childrenListener)
        accountService.registerAccountListener(accountListener)

    }


    private fun dispatchPagingData(
        callback: ((List<UserCourse>?) -> Unit)?,
        data: PagingData<UserCourse>
    ) {
        // Delivers page data to the callback through postTask; the callback receives only the list
        // inside PagingData.
        postTask {
            invokePagingCallback(callback, data)
        }
    }

    private fun invokePagingCallback(
        callback: ((List<UserCourse>?) -> Unit)?,
        data: PagingData<UserCourse>
    ) {
        callback?.invoke(data.data)
    }

    /**
     * The throwable is not passed on; the callback receives null, so the user-course slot is still
     * filled and marked done.
     */
    private fun dispatchPagingError(callback: ((List<UserCourse>?) -> Unit)?, e: Throwable) {
        postTask {
            invokeErrorCallback(callback)
        }
    }

    private fun invokeErrorCallback(
        callback: ((List<UserCourse>?) -> Unit)?
    ) {
        callback?.invoke(null)
    }

    /**
     * Sets the user id, which is null when no account or child exists, and asks for expired
     * courses too. It then replaces the paging request with a copy whose first field is 1, keeping
     * its other fields, before executing.
     */
    protected fun loadUserCourses(callback: ((List<UserCourse>?) -> Unit)?) {
        userCourseUseCase.setUserId(userId)
        userCourseUseCase.setIncludeExpired(true)
        val pagingRequest = userCourseUseCase.pagingRequest
        userCourseUseCase.pagingRequest = pagingRequest.copy(1)
        userCourseUseCase.execute({
            dispatchPagingData(callback, it)
        }) {
            dispatchPagingError(callback, it)
        }
    }
}
