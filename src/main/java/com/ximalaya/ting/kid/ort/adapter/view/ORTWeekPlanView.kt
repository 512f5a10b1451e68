/*
 * Shows the child's weekly reading plan and lets the user open a book or edit the plan. bindData
 * asks ORTRepository for the plan with this view as the callback, and onSuccess caches the
 * WeekPlan and fills the level text and the book layout. Taps on the book layout go to
 * handleWeekPlanClick, which reads the tapped view's tag: a null tag opens the bookrack, and an
 * ORTBook opens either the pre-sale page or the book menu. A tap on the edit text hands the cached
 * level and count to the adapter's listener, together with a callback that submits the new values
 * and then reloads the plan.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import android.text.Html
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.jaltalor.platform.http.bean.ort.ORTBook
import com.jaltalor.platform.http.bean.ort.WeekPlan
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.ui.base.adapter.ItemBindable
import com.jaltalor.platform.utils.BaseParamsProvider
import com.jaltalor.platform.utils.JaltalorLog
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.ort.OrtRouter
import com.ximalaya.ting.kid.ort.R
import com.ximalaya.ting.kid.ort.action.OrtAction
import com.ximalaya.ting.kid.ort.adapter.ORTAdapter
import com.ximalaya.ting.kid.ort.widget.ORTWeekPlanBookLayout
import com.ximalaya.ting.kid.widget.FixDrawableTextView
import ort.callback.ORTCallback
import ort.callback.ORTRepository

class ORTWeekPlanView(context: Context, private var preSaleLink: String?) :
        ORTBaseView(context), ItemBindable<OrtAction<*>>, ORTCallback {

    /**
     * Stays null until the adapter sets it, and edit taps do nothing while it is null.
     */
    private var weekPlanEditListener: ORTAdapter.OnClickWeekPlanEditListener? = null
    /**
     * Null until the first successful load; level and count then read as 0.
     */
    private var weekPlan: WeekPlan? = null

    override fun getLayoutId(): Int {
        return R.layout.view_ort_week_plan
    }

    override fun findViews() {
        JaltalorLog.debug(TAG, "ORTWeekPlanView initView() called")
        findViewById<ORTWeekPlanBookLayout>(R.id.week_plan_layout).setOnClickListener(clickHandler)
        findViewById<FixDrawableTextView>(R.id.tv_ort_week_plan_edit).setOnClickListener(clickHandler)
    }

    override fun onInnerClick(v: View?) {
        super.onInnerClick(v)
        // The edit check comes first and returns, so an edit tap is never also handled as a book
        // tap.
        if (v == findViewById<FixDrawableTextView>(R.id.tv_ort_week_plan_edit)) {
            editWeekPlan()
            return
        }
        handleWeekPlanClick(v)
    }

    override fun bindData(position: Int, data: OrtAction<*>?) {
        JaltalorLog.debug(TAG, ("ORTWeekPlanView renderItem() called with: position = "
                + position + ", data = " + data))
        ORTRepository.getWeekPlan(this, data)
    }

    /**
     * A failure is only logged, so the views keep whatever they showed before.
     */
    override fun onFailure(msg: String?) {
        JaltalorLog.debug(TAG, "ORTWeekPlanView onFailure() called with: msg = $msg")
    }

    override fun onSuccess(any: Any) {
        JaltalorLog.debug(TAG, "ORTWeekPlanView onSuccess() called with: any = $any")
        // Results that are not a WeekPlan are ignored, and the cache and views stay unchanged.
        if (any is WeekPlan) {
            weekPlan = any
            // For currentLevel 3 and bookCount 5, the values fill the string's two format
            // arguments in that order.
            findViewById<TextView>(R.id.tv_ort_week_plan_level).setText(Html.fromHtml(String.format(
                    resources.getString(R.string.ort_week_plan_level), any.currentLevel, any.bookCount
            )))
            // An empty book list clears the book layout.
            findViewById<ORTWeekPlanBookLayout>(R.id.week_plan_layout).setData(any.bookList)
        }
    }

    private fun handleWeekPlanClick(v: View?) {
        // An untagged view, such as the layout itself, counts as "more" and opens the bookrack.
        if (v?.tag == null) {
            TraceReporter.report(TraceEventId.ORT_WEEK_PLAN_CARD, null, Pair("extValue", "more"))
            notifyItemClick(v, buildClickModel(OrtRouter.defaultBookrackUri.toString()))
        } else if (v.tag is ORTBook) {
            val bean = v.tag as ORTBook
            val level = if (weekPlan == null) 0 else weekPlan!!.currentLevel
            TraceReporter.report(TraceEventId.ORT_WEEK_PLAN_CARD, null, Pair("extValue", bean.typeId.toString()))
            // VIP books open the pre-sale page unless the child already has VIP
            if (bean.isVip && (mORTChild == null || !mORTChild?.isVip!!)) {
                // The fallback link is stored in the field, so later taps reuse it.
                if (preSaleLink.isNullOrEmpty()) {
                    preSaleLink = String.format(
                            "https://api.example/os-h5/activity/index#/activity_njs_buy?appKey=%s",
                            BaseParamsProvider.getAppKey()
                    )
                }

                notifyItemClick(v, buildClickModel(preSaleLink, 7))
            } else {
                // The menu URI takes the book's typeId, the cached level (0 before load) and the
                // book id.
                notifyItemClick(v, buildClickModel(OrtRouter.buildBookMenuUri(
                        bean.typeId, level, bean.id
                ).toString()))
            }
        }
    }

    private fun editWeekPlan() {
        val level = if (weekPlan == null) 0 else weekPlan!!.currentLevel
        val count = if (weekPlan == null) 0 else weekPlan!!.bookCount
        if (weekPlanEditListener != null)
            // Level and count are captured when the tap happens; what gets submitted are the
            // values the listener passes back.
            weekPlanEditListener!!.onClickWeekPlanEdit(level, count, object : ORTAdapter.OnClickWeekPlanEditListener {
                override fun onClickWeekPlanEdit(newLevel: Int, newCount: Int, listener: ORTAdapter.OnClickWeekPlanEditListener?) {
                    JaltalorLog.debug(TAG,
                            "onClickWeekPlanEdit() called with: level = $level, count = $newCount, listener = $listener")

                    // A failed submit shows the repository's message as a toast; a successful one
                    // fetches the plan again.
                    ORTRepository.submitWeekPlan(newLevel, newCount, object : ORTCallback {
                        override fun onFailure(msg: String?) {
                            ToastUtils.showShortToast(this@ORTWeekPlanView.context, msg)
                        }

                        override fun onSuccess(any: Any) {
                            // The fetch passes null as the data instead of the bound action, and
                            // the result still arrives in this view's onSuccess.
                            ORTRepository.getWeekPlan(this@ORTWeekPlanView, null)
                        }
                    })
                }
            })
    }

    /**
     * Called by the adapter on every bind, so the latest listener replaces the previous one.
     */
    fun setOnClickWeekPlanEditListener(weekPlanEditListener: ORTAdapter.OnClickWeekPlanEditListener?) {
        this.weekPlanEditListener = weekPlanEditListener
    }
}
