/*
 * Shows the ORT section list in an XRecyclerView and fills it from the child record that
 * ORTRepository returns. onViewCreated builds the adapter, wires the listeners and then calls
 * onRetry. When logged in, onRetry asks ORTRepository for the child and the result comes back
 * through onSuccess or onFailure; when logged out it clears the child and rebuilds the list
 * directly. Account changes, pull-to-refresh and finished payments can all trigger a new fetch. A
 * week-plan edit click opens a WeekPlanDialog, and its positive click is passed back to the
 * listener that was stored for it.
 */
package com.ximalaya.ting.kid.fragment.ort

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltalor.platform.dynamicpage.model.ItemDetail
import com.jaltalor.platform.http.bean.ort.ORTChildResult
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.BaseParamsProvider
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.ORTPreSaleActivity
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.baseutils.CompletionGate
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.network.SchemaController
import com.ximalaya.ting.kid.ort.OrtRouter
import com.ximalaya.ting.kid.ort.ORTPayNotifyHelper
import com.ximalaya.ting.kid.ort.WeekPlanDialog
import com.ximalaya.ting.kid.ort.action.OrtAction
import com.ximalaya.ting.kid.ort.adapter.ORTAdapter
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.ProjectDictConfig
import com.ximalaya.ting.kid.widget.LoginArrowRefreshHeader
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import ort.callback.ORTCallback
import ort.callback.ORTRepository

class OrtFragment : BaseAnalyticsFragment(), ORTCallback, BaseDialogFragmentCallback {

    /**
     * Null until onViewCreated creates it. Every use goes through a safe call, so anything that
     * runs earlier does nothing.
     */
    private var adapter: ORTAdapter? = null
    private var weekPlanDialog: WeekPlanDialog? = null
    /**
     * Holds the listener that came with the latest edit click. onDialogClick passes the chosen
     * level and count to it, with null as the nested listener.
     */
    private var weekPlanEditListener: ORTAdapter.OnClickWeekPlanEditListener? = null

    /**
     * Both callbacks share one path. When logged out, the child is cleared and the list is
     * rebuilt; when logged in, the child is fetched again and the list is rebuilt in onSuccess.
     */
    private val accountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            Logger2.log(logTag, "onAccountChanged() called")
            postTask {
                if (!accountService.hasLogin()) {
                    adapter?.ortChild = null
                    loadAdapter()
                } else {
                    ORTRepository.getChild(this@OrtFragment)
                }
            }
        }

        override fun onAccountStateChanged() {
            Logger2.log(logTag, "onAccountStateChanged() called")
            onAccountChanged()
        }
    }

    /**
     * Fetches again only when logged in; a payment event while logged out leaves the list as it
     * is.
     */
    private val payCompleteListener = object : ORTPayNotifyHelper.OnORTPayCompleteListener {
        override fun onORTPayComplete(contentId: Long) {
            Logger2.log(logTag, "onORTPayComplete() called with: contentId = $contentId")
            if (accountService.hasLogin()) {
                ORTRepository.getChild(this@OrtFragment)
            }
        }
    }

    /**
     * Dereferences view with !! and sets listeners on the adapter, so it must run after both
     * exist. onViewCreated calls it after creating them, and onDestroyView removes the account and
     * payment listeners added here.
     */
    private fun bindListeners() {
        accountService.registerAccountListener(accountListener)
        adapter?.weekPlanEditListener = object : ORTAdapter.OnClickWeekPlanEditListener {
            override fun onClickWeekPlanEdit(
                level: Int,
                count: Int,
                listener: ORTAdapter.OnClickWeekPlanEditListener?
            ) {
                if (!accountService.hasLogin()) {
                    Navigator.openLogin()
                } else {
                    weekPlanEditListener = listener
                    showWeekPlanDialog(level, count)
                }
            }
        }
        view!!.findViewById<XRecyclerView>(R.id.rv_ort)!!.setLoadingListener(
            object : XRecyclerView.LoadingListener {
                override fun onLoadMore() {

                }

                // Only the logged-in case with no child loaded starts a fetch. The other two cases
                // just redraw the current items.
                override fun onRefresh() {
                    if (adapter?.ortChild != null) {
                        adapter?.notifyDataSetChanged()
                    } else if (accountService.hasLogin()) {
                        ORTRepository.getChild(this@OrtFragment)
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }
            })
        // Items of type 7 jump to their title even when logged out. Every other item needs a login
        // first. Book-menu URIs are reported with their book id, type and level passed through
        // toIntSafe, and then they take the same jump.
        adapter?.setChildClickListener { view, p ->
            val item = view.getTag(com.miroria.pad.tingkid.R.id.jaltalor_dynpage_click_item) as ItemDetail
            if (item.type == 7) {
                SchemaController.jump(activity, item.title)
                return@setChildClickListener
            }
            if (!accountService.hasLogin()) {
                Navigator.openLogin()
                return@setChildClickListener
            }
            val uri = Uri.parse(item.title)
            if (OrtRouter.isBookMenuUri(uri)) {
                ORTRepository.analyzeClickBook(
                    DensityUtils.toIntSafe(OrtRouter.getBookId(uri)),
                    DensityUtils.toIntSafe(OrtRouter.getType(uri)),
                    DensityUtils.toIntSafe(OrtRouter.getLevel(uri))
                )
            }
            SchemaController.jump(activity, item.title)
        }
        ORTPayNotifyHelper.setShowPayListener(object : ORTPayNotifyHelper.OnORTShowPayListener {
            override fun onShowPay(h5OrderInfo: H5OrderInfo?) {
                Logger2.log(logTag, "onShowPay: ")
                startActivity(Intent(activity, ORTPreSaleActivity::class.java))
            }

        }
        )
        ORTPayNotifyHelper.addPayCompleteListener(payCompleteListener)
    }

    /**
     * If the adapter already has items, it ends the refresh, redraws and shows the content without
     * rebuilding anything. Otherwise it builds the five sections from scratch.
     */
    private fun loadAdapter() {
        if (!DensityUtils.isEmpty(adapter?.items)) {
            Logger2.log(logTag, "loadAdapter() called notifyDataSetChanged")
            view?.findViewById<XRecyclerView>(R.id.rv_ort)?.refreshComplete()
            adapter?.notifyDataSetChanged()
            showContent()
            return
        }
        // Only sections 1 and 2 get a slot, so sections 3 to 5 have no effect on when the gate
        // shows the content.
        val index1 = CompletionGate.IndexedSlot<Any?>(1)
        val index2 = CompletionGate.IndexedSlot<Any?>(2)
        // Content is shown once both gated sections have reported in
        val gate = CompletionGate({
            Logger2.log(logTag, "loadAdapter() SatisfyTrigger called")
            view?.findViewById<XRecyclerView>(R.id.rv_ort)?.refreshComplete()
            showContent()
        }, index1, index2)

        adapter?.apply {
            // Clearing first makes the list hold exactly these five sections after each rebuild.
            clearItems()
            addItem(OrtAction(gate, index1, 1))
            addItem(OrtAction(gate, index2, 2))
            addItem(OrtAction<Any?>(null, null, 3))
            addItem(OrtAction<Any?>(null, null, 4))
            addItem(OrtAction<Any?>(null, null, 5))
            notifyDataSetChanged()
        }
    }

    override fun getInsetView(): View? {
        return view?.findViewById(com.miroria.pad.tingkid.R.id.app_base_grp_title_bar)
    }

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_ort
    }

    override fun getLeftIconRes(): Int {
        return -1
    }

    override fun isTitleBarEnabled(): Boolean {
        // The title bar is hidden in landscape.
        return !isLandscape
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun isChildFragment(): Boolean {
        return true
    }

    override fun onDestroyView() {
        accountService.unregisterAccountListener(accountListener)
        ORTPayNotifyHelper.clearShowPayListener()
        ORTPayNotifyHelper.removePayCompleteListener(payCompleteListener)
        super.onDestroyView()
    }

    /**
     * This code is passed to showDialog2 each time the week-plan dialog is shown.
     */
    private val requestCode = 1024

    /**
     * Reuses a single dialog instance, which lets onDialogClick recognise it by comparing
     * references.
     */
    private fun showWeekPlanDialog(level: Int, count: Int) {
        if (weekPlanDialog == null) {
            weekPlanDialog = WeekPlanDialog()
        }
        weekPlanDialog?.apply {
            setCount(count)
            setLevel(level)
        }
        showDialog2(weekPlanDialog, requestCode)
    }

    override fun onDialogCancel(dialog: BaseDialogFragment?) {

    }

    override fun onDialogDismiss(dialog: BaseDialogFragment?) {

    }

    override fun onDialogShow(dialog: BaseDialogFragment?) {

    }

    override fun onDialogClick(dialog: BaseDialogFragment?, whichButton: Int) {
        // Acts only on button -1, which is DialogInterface.BUTTON_POSITIVE, and only when it comes
        // from the week-plan dialog. Clicks from any other dialog fall through to the return.
        if (dialog != weekPlanDialog || whichButton != -1) {
            return
        }

        val dlg = dialog as WeekPlanDialog?
        Logger2.log(logTag, "onDialogClick() called with: mCount = " + dlg!!.getCount() + ", mLevel = " + dlg.getLevel())
        weekPlanEditListener?.onClickWeekPlanEdit(dlg.getLevel(), dlg.getCount(), null)
    }

    /**
     * Also called at the end of onViewCreated for the first load. Logged-out users get the list
     * without a fetch.
     */
    override fun onRetry() {
        super.onRetry()
        Logger2.log(logTag, "doLoadData() called")
        if (accountService.hasLogin()) {
            ORTRepository.getChild(this)
        } else {
            adapter?.ortChild = null
            loadAdapter()
        }
    }

    override fun onFailure(msg: String?) {
        // The message is ignored, and the generic error view is shown.
        showErrorFor(null)
    }

    /**
     * Results that are not an ORTChild are ignored, which leaves the adapter unchanged.
     */
    override fun onSuccess(any: Any) {
        if (any is ORTChildResult.ORTChild) {
            adapter?.ortChild = any
            loadAdapter()
        }
    }

    override fun onPause() {
        super.onPause()
        TraceReporter.reportTraceEvent(TraceEvent.HOME_ORT)
    }

    override fun onResume() {
        super.onResume()
        TraceReporter.reportTraceEventCode(TraceEvent.HOME_ORT)
    }

    /**
     * The order matters: adapter, recycler setup, listeners, then load. The error state is shown
     * first and stays until loadAdapter calls showContent or a failure shows the error again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText("牛津英语")
        val ortConfig = ProjectDictConfig.getInstance().ortConfig
        adapter = ORTAdapter(context!!, ortConfig.imgUrl, ortConfig.getGotoUrl(BaseParamsProvider.getParams()))
        view.findViewById<XRecyclerView>(R.id.rv_ort)!!.run {
            setRefreshHeader(LoginArrowRefreshHeader(context))
            layoutManager = LinearLayoutManager(context)
            adapter = this@OrtFragment.adapter
            // Loading more is disabled, so the empty onLoadMore is not triggered by scrolling.
            setLoadingMoreEnabled(false)
        }
        bindListeners()
        showErrorState()
        onRetry()
    }

}
