/*
 * Presents a bottom sheet that lists records from RecordsNotInMyAlbumsTask and lets the user check
 * some, then either confirm them or go record more. onViewCreated injects dependencies, sets up
 * the paging list and wires both buttons before calling refresh, which loads page 1 and replaces
 * the adapter's data. Scrolling to the end calls loadMore, which requests the next page and
 * appends it. Each button reports to listener, which may be null, and then dismisses the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.record.AddRecordAdapter
import com.ximalaya.ting.kid.domain.rx.upload.RecordsNotInMyAlbumsTask
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment2
import com.ximalaya.ting.kid.widget.ListDivider
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import kotlin.math.max
import kotlinx.android.synthetic.main.bottom_sheet_add_record.*

class AddRecordDialog : BaseDialogFragment2() {

    interface AddRecordListener {
        fun recordMore()
        fun addRecords(trackIds: List<Long>)
    }

    var listener: AddRecordListener? = null

    @Inject
    lateinit var getRecordNotInAlbum: RecordsNotInMyAlbumsTask

    // Built on first use in onViewCreated, when the fragment has a context; touching it before
    // attachment would throw on the null context.
    private val adapter by lazy { AddRecordAdapter(context!!) }

    override fun getDialogHeight(): Int {
        // Uses the max of two thirds of the screen's long side and 534dp; a 1920px long side gives
        // 1280px.
        return max(
            ScreenUtils.getScreenLongSide(context) * 2 / 3,
            ScreenUtils.dpToPx(context, 534f)
        )
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentLayout = inflater.inflate(R.layout.bottom_sheet_add_record, container, false)
        // The root gets an explicit height from getDialogHeight instead of the layout's own
        // height.
        contentLayout.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight())

        // The dialog or window may be null here, in which case the bottom gravity is not applied.
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.BOTTOM
        return contentLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before refresh below, which reads the lateinit task and would throw
        // if it were still unset.
        TingApplication.getInstance().appComponent.inject(this)

        recyclerView.run {
            layoutManager = LinearLayoutManager(this@AddRecordDialog.context)
            addItemDecoration(ListDivider(this@AddRecordDialog.context))
            setLoadingListener(loadingListener)
            setFooterViewText(
                this@AddRecordDialog.resources.getString(R.string.listview_loading),
                "\u6ca1\u6709\u66f4\u591a\u4f5c\u54c1\u4e86\uff0c\u5feb\u53bb\u5f55\u5236\u5427"
            )
            setAdapter(this@AddRecordDialog.adapter)
        }

        tvAddRecord.setOnClickListener {
            listener?.recordMore()
            dismissAllowingStateLoss()
        }

        tvConfirm.setOnClickListener {
            listener?.addRecords(adapter.getCheckedRecordIds())
            dismissAllowingStateLoss()
        }

        refresh()
    }

    // Property initializers run at construction, so this is already set when onViewCreated passes
    // it to the list.
    private val loadingListener = object : XRecyclerView.LoadingListener {

        override fun onLoadMore() {
            loadMore()
        }

        override fun onRefresh() {
            refresh()
        }
    }

    private fun loadMore() {
        // Advances the shared paging request before executing, e.g. from page 1 to 2; the failure
        // branch steps it back.
        getRecordNotInAlbum.pagingRequest = getRecordNotInAlbum.pagingRequest.copy(curPage = getRecordNotInAlbum.pagingRequest.curPage + 1)
        getRecordNotInAlbum.execute({
            recyclerView.loadMoreComplete()
            // Marks the list as having no more pages when hasNext is false.
            recyclerView.setNoMore(!it.pagingInfo.hasNext())
            adapter.addTracks(it.data)
        }, {
            recyclerView.loadMoreComplete()
            // roll back the page number so the next load retries the same page
            getRecordNotInAlbum.pagingRequest = getRecordNotInAlbum.pagingRequest.copy(curPage = getRecordNotInAlbum.pagingRequest.curPage - 1)
        })
    }

    private fun refresh() {
        // Resets to page 1 so a refresh after paging starts over; loadMore later increments this
        // same request.
        getRecordNotInAlbum.pagingRequest = getRecordNotInAlbum.pagingRequest.copy(curPage = 1)
        getRecordNotInAlbum.execute({
            adapter.replaceTracks(it.data)
            adapter.notifyDataSetChanged()
            recyclerView.refreshComplete()
            recyclerView.setNoMore(!it.pagingInfo.hasNext())
        }, {
            recyclerView.refreshComplete()
        })
    }

}
