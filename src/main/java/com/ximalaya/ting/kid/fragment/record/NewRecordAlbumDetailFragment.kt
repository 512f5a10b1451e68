/*
 * Shows one album's record items as a paged grid, with a popup filter that switches between three
 * injected paging tasks for all, recorded and unrecorded items. onViewCreated injects the tasks,
 * gives each the album id from the arguments and selects the "all" filter. That selection calls
 * onRetry, which requests page 1 and sends the result to onRecordAlbumLoaded or
 * onRecordsLoadFailed. Pull-to-refresh reloads page 1, while load-more fetches the next page and
 * appends it. Two local broadcast receivers patch the adapter's list in place when a record is
 * uploaded or deleted, and what they do depends on the current filterType.
 */
package com.ximalaya.ting.kid.fragment.record

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.ClickListenerDelegate
import com.google.android.material.appbar.AppBarLayout
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.record.RecordAlbumPagingData
import com.ximalaya.ting.kid.domain.model.record.RecordItem
import com.ximalaya.ting.kid.domain.rx.recommend.AllRecordTypesTask
import com.ximalaya.ting.kid.domain.rx.recommend.RecordPagingTaskBase
import com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeOneTask
import com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeTwoTask
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.PassportUtils
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R as PadR
import javax.inject.Inject

/**
 * onRetry and the loading listener use realHandle, which is only assigned in applyFilterType, so
 * no load may start before the first filter is applied in onViewCreated.
 */
class NewRecordAlbumDetailFragment : SlideTitleFragment() {

    /**
     * 录题页全部录题页面使用的task
     */
    @Inject
    lateinit var getAllRecords: AllRecordTypesTask

    /**
     * 录题页已录题页面使用的task
     */
    @Inject
    lateinit var getRecordedRecords: RecordTypeOneTask

    /**
     * 录题页未录题页面使用的task
     */
    @Inject
    lateinit var getUnrecordedRecords: RecordTypeTwoTask

    /**
     * 录题页真正的handle，用于改变分页请求参数等简单操作
     */
    lateinit var realHandle: RecordPagingTaskBase
    /**
     * Overwritten from recordAlbum.albumId on each loaded page and read by the adapter's
     * navigation methods, so it stays 0 until the first page arrives.
     */
    private var albumId = 0L
    /**
     * Created invisible in onViewCreated and shown once the first page has loaded; the app bar
     * listener then switches its text and background as the header scrolls.
     */
    private var myWorksText: TextView? = null
    private lateinit var recordAdapter: RecordAdapter
    /**
     * Built on the first filter click and reused for every later one.
     */
    private var filterPopupWindow: RecordFilterTypePopupWindow? = null

    /**
     * 现在的type 0全部 1已录 2未录
     */
    private var filterType = -1

    /**
     * Patches the loaded list after an upload succeeds. In the "all" list it swaps in an updated
     * copy of the item, in the unrecorded list it removes the item, and in the recorded list (type
     * 1) it does nothing. A missing id reads as 0, and 0 is ignored.
     */
    private val uploadSuccessReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val recordId = intent?.extras?.getLong("key.record_upload_success_record_id")
                    ?: 0

            if (recordId == 0L) return

            if (filterType == 0) {
                //如果是全部的话，应该更新我那个位置原来的元素
                val records = mutableListOf<RecordItem>()
                //这里一定要先copy一遍，否则下面remove remove什么都刷不回去
                records.addAll(recordAdapter.getRecords())
                // Returns quietly if the record is not in any page loaded so far.
                val recordItem = records.find {
                    it.recordId == recordId
                } ?: return
                // The index is taken before removal so the rebuilt item goes back in the same
                // slot, e.g. [A, B, C] with B uploaded becomes [A, B', C].
                val index = records.indexOf(recordItem)
                records.remove(recordItem)
                // Copies every field of the old item and passes true for the fourth argument,
                // which the adapter reads as hasRecord to pick which button to show.
                val newRecordItem = RecordItem(recordId, recordItem.title, recordItem.author,
                        true, recordItem.score, recordItem.wordCount, recordItem.recordCount, recordItem.text)
                records.add(index, newRecordItem)
                // setRecords swaps the list reference and redraws every row.
                recordAdapter.setRecords(records)
            } else if (filterType == 2) {
                //如果是未录列表的话，应该把刚刚录成功的干掉
                val records = mutableListOf<RecordItem>()
                records.addAll(recordAdapter.getRecords())
                val recordItem = records.find {
                    it.recordId == recordId
                } ?: return
                records.remove(recordItem)
                recordAdapter.setRecords(records)
            }
        }
    }

    /**
     * Mirrors the upload receiver after a delete succeeds. In the "all" list the item is rebuilt
     * with the flag set to false, in the recorded list (type 1) it is removed, and in the
     * unrecorded list nothing changes.
     */
    private val deleteSuccessReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val recordId = intent?.extras?.getLong("key.record_del_success_record_id")
                    ?: 0

            if (recordId == 0L) return

            if (filterType == 0) {
                //如果是全部的话，应该更新我那个位置原来的元素
                val records = mutableListOf<RecordItem>()
                //这里一定要先copy一遍，否则下面remove remove什么都刷不回去
                records.addAll(recordAdapter.getRecords())

                val recordItem = records.find {
                    it.recordId == recordId
                } ?: return
                // Same slot-preserving replace as the upload case.
                val index = records.indexOf(recordItem)
                records.remove(recordItem)
                val newRecordItem = RecordItem(recordId, recordItem.title, recordItem.author,
                        false, recordItem.score, recordItem.wordCount, recordItem.recordCount, recordItem.text)
                records.add(index, newRecordItem)
                recordAdapter.setRecords(records)
            } else if (filterType == 1) {
                //如果是已录列表的话，应该把刚刚删除的干掉
                val records = mutableListOf<RecordItem>()
                records.addAll(recordAdapter.getRecords())
                // Returns without redrawing if the deleted record was never loaded.
                val recordItem = records.find {
                    it.recordId == recordId
                } ?: return
                records.remove(recordItem)
                recordAdapter.setRecords(records)
            }
        }
    }

    /**
     * Forwards the type chosen in the popup to applyFilterType, which ignores a repeat of the
     * current type.
     */
    private val filterTypeListener = object : RecordFilterTypePopupWindow.RecordFilterTypeListener {
        override fun onTypeChanged(type: Int) {
            applyFilterType(type)
        }
    }

    override fun getContentLayoutId(): Int {
        return PadR.layout.fragment_new_record_album
    }

    override fun getLayoutId(): Int {
        return PadR.layout.fragment_new_record_album_base
    }

    override fun getLeftIconRes(): Int {
        return PadR.drawable.ic_back_white
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    /**
     * 切换列表筛选类型,更新筛选标题并重新加载列表
     */
    private fun applyFilterType(type: Int) {
        //如果类型和当前的类型相同,则什么都不做
        if (filterType == type) return
        // filterType starts at -1, so the first call with 0 is not skipped by the equality check
        // above.
        filterType = type
        // On the first call no task has been assigned yet, so the isInitialized guard avoids
        // reading an uninitialized lateinit field.
        if (this::realHandle.isInitialized) realHandle.stop()
        val filterTextView = requireView().findViewById<TextView>(R.id.txtFilter)
        // 1 selects recorded, 2 selects unrecorded, and any other value falls back to the "all"
        // task.
        when (type) {
            1 -> {
                filterTextView.text = "已朗读"
                realHandle = getRecordedRecords
            }
            2 -> {
                filterTextView.text = "未朗读"
                realHandle = getUnrecordedRecords
            }
            else -> {
                filterTextView.text = "    全部"
                realHandle = getAllRecords
            }
        }
        // Reloads from page 1 with the newly chosen task, which replaces the list instead of
        // appending to it.
        onRetry()
    }

    /**
     * 显示选择筛选类型的弹窗
     */
    private fun showFilterPopup() {
        if (filterPopupWindow == null) {
            filterPopupWindow = RecordFilterTypePopupWindow(activity)
                    .apply {
                        typeListener = filterTypeListener
                    }
        }

        // Drops the popup below the filter label, shifted 12dp to the left.
        filterPopupWindow?.showAsDropDown(view?.findViewById<View>(R.id.txtFilter), -ScreenUtils.dpToPx(activity, 12f), 0)
    }

    /**
     * Every reload resets paging to page 1. The success path replaces the adapter list, and the
     * failure path hands the error to showErrorFor.
     */
    override fun onRetry() {
        realHandle.pagingRequest = PagingRequest(1)
        realHandle.execute({ onRecordAlbumLoaded(this, it) }) {
            onRecordsLoadFailed(this, it)
        }
    }

    /**
     * Stops all three tasks, not only the current one, and unregisters the receivers that
     * onViewCreated registered before handing over to the base class.
     */
    override fun onDestroyView() {
        for (task in setOf<RecordPagingTaskBase>(getAllRecords, getRecordedRecords, getUnrecordedRecords)) {
            task.stop()
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(uploadSuccessReceiver)
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(deleteSuccessReceiver)

        super.onDestroyView()
    }

    override fun onPauseView() {
        super.onPauseView()
        // Pause and resume send the same page event through two different reporter methods.
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_READ_ALBUM_DETAIL)
    }

    override fun onResumeView() {
        super.onResumeView()
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_READ_ALBUM_DETAIL)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come first, because the loop below and applyFilterType both read the
        // injected tasks.
        getTingApplication().getAppComponent().inject(this)

        for (task in setOf<RecordPagingTaskBase>(getAllRecords, getRecordedRecords, getUnrecordedRecords)) {
            // requireArguments throws when the fragment has no arguments; a missing key yields
            // album id 0.
            task.albumId = requireArguments().getLong("arg.album_id")
        }

        myWorksText = TextView(context)
                .apply {
                    visibility = View.INVISIBLE
                    setBackgroundResource(PadR.drawable.bg_new_record_my_record)

                    text = "我的作品"
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER_VERTICAL
                    setCompoundDrawablesWithIntrinsicBounds(PadR.drawable.ic_my_records, 0, 0, 0)

                    // Opens the works management screen only after login, and records a trace
                    // event first.
                    setOnClickListener(ClickListenerDelegate {
                        TraceReporter.report(TraceEventId.READ_ALBUM_DETAIL_WORKS, null)
                        PassportUtils.runWhenLoggedIn {
                            startFragment(Intent(activity, RecordManageFragment::class.java))
                        }
                    })
                }

        setRightExtraView(myWorksText!!)

        // Triggers the first load, because filterType is still -1 and so differs from 0.
        applyFilterType(0)
        requireView().findViewById<TextView>(R.id.txtFilter)
                .setOnClickListener {
                    showFilterPopup()
                }

        // While any part of the in-page title is visible, the toolbar title is hidden and the "my
        // works" label keeps its text and background. Once the title scrolls out, the label is
        // blanked and the toolbar title is shown.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    val rect = Rect()
                    val rootView = this@NewRecordAlbumDetailFragment.view
                    rootView?.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)?.getHitRect(rect)
                    if (rootView?.findViewById<TextView>(R.id.txtTitle)?.getLocalVisibleRect(rect) == true) {
                        rootView.findViewById<MarqueeTextView>(R.id.app_base_txt_title)?.visibility = View.INVISIBLE
                        myWorksText?.text = "我的作品"
                        myWorksText?.setBackgroundResource(PadR.drawable.bg_new_record_my_record)
                        myWorksText?.requestLayout()
                    } else {
                        myWorksText?.text = ""
                        myWorksText?.background = null
                        myWorksText?.requestLayout()
                        this@NewRecordAlbumDetailFragment.view
                                ?.findViewById<MarqueeTextView>(R.id.app_base_txt_title)?.visibility = View.VISIBLE
                    }
                })

        recordAdapter = RecordAdapter(requireContext())
        requireView().findViewById<XRecyclerView>(R.id.recyclerView)
                .apply {
                    setEmptyView(this@NewRecordAlbumDetailFragment.requireView().findViewById(R.id.grpEmpty))
                    setPullRefreshEnabled(true)
                    setLoadingMoreEnabled(true)

                    // Uses a 4-column grid on pads and 2 columns elsewhere.
                    val spanCount = if (DeviceUtils.isPad()) {
                        4
                    } else {
                        2
                    }

                    layoutManager = GridLayoutManager(activity, spanCount)
                    adapter = recordAdapter
                    setLoadingListener(object : XRecyclerView.LoadingListener {
                        override fun onLoadMore() {
                            // Asks for the next page, e.g. curPage 3 becomes 4.
                            realHandle.pagingRequest = PagingRequest(realHandle.pagingRequest.curPage + 1)
                            realHandle.execute({ data ->
                                requireView().findViewById<XRecyclerView>(R.id.recyclerView)
                                        .apply {
                                            refreshComplete()
                                            loadMoreComplete()
                                            // Disables further load-more once pagingInfo reports
                                            // no next page.
                                            setNoMore(!data.data.pagingInfo.hasNext())
                                        }

                                albumId = data.recordAlbum.albumId

                                // Builds a new list of the loaded items plus this page's items, so
                                // setRecords gets a fresh reference.
                                val newRecords = mutableListOf<RecordItem>()
                                newRecords.addAll(recordAdapter.getRecords())
                                newRecords.addAll(data.data.data)
                                recordAdapter.setRecords(newRecords)

                            }, {
                                // Rolls the page back after a failure, e.g. from 4 to 3, so the
                                // next load-more asks for page 4 again.
                                realHandle.pagingRequest = PagingRequest(realHandle.pagingRequest.curPage - 1)
                                requireView().findViewById<XRecyclerView>(R.id.recyclerView)
                                        .apply {
                                            refreshComplete()
                                            loadMoreComplete()
                                        }
                            })
                        }

                        override fun onRefresh() {
                            // Pull-to-refresh goes through the same page-1 reload as a retry.
                            onRetry()
                        }
                    })
                }

        // Both receivers listen on the local broadcast manager only, and onDestroyView removes
        // them.
        LocalBroadcastManager.getInstance(activity).registerReceiver(uploadSuccessReceiver, IntentFilter("action.record_upload_success"))

        LocalBroadcastManager.getInstance(activity).registerReceiver(deleteSuccessReceiver, IntentFilter("action.record_del_success"))
    }

    /**
     * Handles every page-1 result. It fills the header from recordAlbum, stops the refresh and
     * load-more indicators, sets the no-more state and shows the content. Then, through postTask,
     * it replaces the adapter list with this page and reveals the works label and the blur image.
     */
    private fun onRecordAlbumLoaded(fragment: NewRecordAlbumDetailFragment, data: RecordAlbumPagingData) {
        fragment.albumId = data.recordAlbum.albumId

        fragment.requireView().apply {
            findViewById<MarqueeTextView>(R.id.app_base_txt_title).text = data.recordAlbum.name
            findViewById<TextView>(R.id.txtTitle).text = data.recordAlbum.name
            findViewById<TextView>(R.id.txtDesc).text = data.recordAlbum.desc
            // totalItems counts items across all pages, so a first page of 20 out of 37 shows 37.
            findViewById<TextView>(R.id.txtCount).text = "朗读文稿 (${data.data.pagingInfo.totalItems})"
            findViewById<XRecyclerView>(R.id.recyclerView).apply {
                refreshComplete()
                loadMoreComplete()
                setNoMore(!data.data.pagingInfo.hasNext())
            }
            fragment.showContent()
        }

        // Replaces rather than appends, which is correct only because this path always loads page
        // 1.
        fragment.postTask {
            fragment.recordAdapter.setRecords(data.data.data)

            fragment.myWorksText?.visibility = View.VISIBLE

            fragment.requireView().apply {
                findViewById<ImageView>(R.id.imgBlur).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops both indicators so the list is not left spinning, then lets showErrorFor pick the
     * error display.
     */
    private fun onRecordsLoadFailed(fragment: NewRecordAlbumDetailFragment, error: Throwable) {
        fragment.requireView().apply {
            findViewById<XRecyclerView>(R.id.recyclerView).apply {
                refreshComplete()
                loadMoreComplete()
            }
        }
        fragment.showErrorFor(error)
    }

    /**
     * Looks up each row's views once, by PadR ids, when the holder is created.
     */
    inner class RecordViewHolder(private val container: ViewGroup) : RecyclerView.ViewHolder(container) {

        val titleView: TextView = container.findViewById(PadR.id.txtTitle)
        val textView: TextView = container.findViewById(PadR.id.txtText)
        val authorView: TextView = container.findViewById(PadR.id.txtAuthor)
        val textCountView: TextView = container.findViewById(PadR.id.txtTextCount)
        val recordCountView: TextView = container.findViewById(PadR.id.txtRecordCount)
        val reportButton: TextView = container.findViewById(PadR.id.btnReport)
        val recordButton: TextView = container.findViewById(PadR.id.btnRecord)
        val itemLayout: View = container.findViewById(PadR.id.item)

    }

    /**
     * Keeps a read-only list that is replaced as a whole and never mutated; the receivers and
     * load-more build new lists and pass them to setRecords.
     */
    inner class RecordAdapter(
            private val context: Context) : RecyclerView.Adapter<RecordViewHolder>() {

        private var records: List<RecordItem> = emptyList()

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
            val record = records[position]
            holder.titleView.text = record.title
            holder.textView.text = record.text
            holder.authorView.text = record.author
            holder.textCountView.text = record.wordCount.toString() + "字"
            // formatCountCn takes a Long, so the count is widened before formatting.
            holder.recordCountView.text = "${NumberUtils.formatCountCn(record.recordCount.toLong())}读过"

            // Exactly one of the report and record buttons is visible, chosen by hasRecord;
            // INVISIBLE keeps both buttons' space in the layout.
            holder.reportButton.visibility = if (record.hasRecord) View.VISIBLE else View.INVISIBLE

            holder.recordButton.visibility = if (record.hasRecord) View.INVISIBLE else View.VISIBLE

            // The tags carry the bound item because the click listeners are created once per
            // holder and must read whichever record the row currently shows.
            holder.recordButton.tag = record
            holder.itemLayout.tag = record
            holder.reportButton.tag = record
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            val container = LayoutInflater.from(context).inflate(PadR.layout.item_album_record, parent, false) as ViewGroup
            val viewHolder = RecordViewHolder(container)

            // Reports the button's current text with the record's id and title, then opens the
            // player only after login.
            viewHolder.reportButton.setOnClickListener(ClickListenerDelegate {
                val recordItem = it.tag as RecordItem
                TraceReporter.report(TraceEventId.READ_ALBUM_DETAIL_RECORD,
                        viewHolder.reportButton.text.toString(),
                        Pair("id", recordItem.recordId.toString()),
                        Pair("title", recordItem.title))
                PassportUtils.runWhenLoggedIn {
                    openRecordDetail(recordItem)
                }
            })
            // Same trace event as the report button, but this one opens the follow-along recording
            // page after login.
            viewHolder.recordButton.setOnClickListener(ClickListenerDelegate {
                val recordItem = it.tag as RecordItem
                TraceReporter.report(TraceEventId.READ_ALBUM_DETAIL_RECORD, viewHolder.recordButton.text.toString(),
                        Pair("id", recordItem.recordId.toString()),
                        Pair("title", recordItem.title))
                PassportUtils.runWhenLoggedIn {
                    openRecordPage(recordItem)
                }
            })
            // Unlike the two buttons, this opens the preview without requiring login.
            viewHolder.itemView.setOnClickListener(ClickListenerDelegate {
                val recordItem = it.tag as RecordItem
                TraceReporter.report(TraceEventId.READ_ALBUM_DETAIL_RANK, null,
                        Pair("id", recordItem.recordId.toString()),
                        Pair("title", recordItem.title))
                openG3Record(recordItem)
            })
            return viewHolder
        }

        /**
         * Returns the adapter's own list, so callers copy it before changing it.
         */
        fun getRecords(): List<RecordItem> {
            return records
        }

        override fun getItemCount(): Int {
            return records.size
        }

        /**
         * Redraws every row, with no per-item change notifications.
         */
        fun setRecords(value: List<RecordItem>) {
            records = value
            notifyDataSetChanged()
        }

        private fun openRecordDetail(recordItem: RecordItem) {
            // Uses the fragment's albumId, which comes from the last loaded page, together with an
            // empty string argument.
            Navigator.openRecordPlayer(this@NewRecordAlbumDetailFragment, albumId, recordItem.recordId,
                    "")
        }

        private fun openRecordPage(recordItem: RecordItem) {
            Navigator.openFollowTrackWithAlbum(this@NewRecordAlbumDetailFragment, albumId,
                    recordItem.recordId, "", true, 1)
        }

        private fun openG3Record(recordItem: RecordItem) {
            Navigator.openReadPreview(this@NewRecordAlbumDetailFragment, albumId, recordItem.recordId, true)
        }
    }

}
