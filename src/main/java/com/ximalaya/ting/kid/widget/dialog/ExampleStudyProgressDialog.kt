/*
 * Shows a study-progress summary and, when a sign-in camp applies, its status, date range and
 * rules; it can also start the camp in the background. The caller passes an ExampleStudyInfo
 * before the view is created, and onViewCreated binds it. bindProgress fills the progress line and
 * record list, then calls bindPunchInfo. bindPunchInfo stores the camp rule in the rules button's
 * tag, which the click handlers read later. The rule panel is inflated from a ViewStub on first
 * use, and the close button first hides it before it dismisses the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper
import com.ximalaya.ting.kid.R.id
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.ExampleStudyProgressAdapter
import com.ximalaya.ting.kid.adapter.ExampleStudyProgressAdapter.OnStudyRecordClickListener
import com.ximalaya.ting.kid.domain.model.example.ExampleStudyInfo
import com.ximalaya.ting.kid.domain.model.example.ExampleStudyRecord
import com.ximalaya.ting.kid.domain.model.example.ExampleSubjectCampSignInfo
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.miroria.pad.tingkid.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExampleStudyProgressDialog : BaseDialogFragment() {

    /**
     * Read in onViewCreated, so it must be set beforehand; if it is still null, nothing is bound
     * and no trace data is attached.
     */
    private var exampleStudyInfo: ExampleStudyInfo? = null

    private var adapter: ExampleStudyProgressAdapter? = null

    private var recordClickListener: OnStudyRecordClickListener? = null

    /**
     * Caches the view inflated from the ViewStub, because a stub can be inflated only once; it is
     * cleared in onDestroyView with the rest of the view hierarchy.
     */
    private var ruleView: View? = null

    /**
     * Holds the pending start-camp request so it can be disposed when the view is destroyed, and
     * its callbacks stop reaching a dead view.
     */
    private var disposable: Disposable? = null

    fun setExampleStudyInfo(exampleStudyInfo: ExampleStudyInfo) {
        this.exampleStudyInfo = exampleStudyInfo
    }

    fun setRecordClickListener(listener: OnStudyRecordClickListener?) {
        this.recordClickListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_example_study_progress, container, false)
    }

    override fun onDestroyView() {
        ruleView = null
        // Disposing stops a late success or error from calling dismiss or touching views after
        // teardown.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(::onCloseClick)
        requireView().findViewById<TextView>(R.id.tvPunchStatus)
            .setOnClickListener(::onPunchStatusClick)
        requireView().findViewById<TextView>(R.id.tvPunchRules)
            .setOnClickListener(::onPunchRulesClick)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        adapter = ExampleStudyProgressAdapter(
            requireContext(),
            object : OnStudyRecordClickListener {
                // Forwards the tapped record to the outside listener, then closes the dialog; with
                // no listener set, a tap only dismisses.
                override fun onStudyRecordClicked(record: ExampleStudyRecord) {
                    recordClickListener?.onStudyRecordClicked(record)
                    dismiss()
                }

            })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The adapter and click listeners are set up before this check, so an unset info still
        // gives a dialog with working buttons and an empty list.
        if (exampleStudyInfo == null) return

        //绑定进度
        bindProgress()
        traceViews()
    }

    private fun traceViews() {
        // The non-null assertions hold because this runs only after onViewCreated has returned
        // early on null info.
        AutoTraceHelper.bindData(requireView().findViewById(R.id.tvPunchStatus), "default", exampleStudyInfo!!)
        AutoTraceHelper.bindData(requireView().findViewById(R.id.tvPunchRules), "default", exampleStudyInfo!!)
    }

    private fun bindProgress() {
        requireView().findViewById<TextView>(R.id.tvStudyProgress)
            .text = SpannableStringBuilder().apply {
            // The prefix depends on the camp: one label when a camp exists and its signStatus is
            // not 0, the other label otherwise, including when campInfo is null.
            append(
                if (exampleStudyInfo!!.campInfo != null && exampleStudyInfo!!.campInfo!!.signStatus != 0) "已打卡" else "已完成"
            )
            val s = StyleSpan(Typeface.BOLD)
            // Marks where the counter starts. With unitStudied 2 and unitTotal 10, " 2/10" is
            // appended and the span from count to length makes exactly that text bold.
            val count = length
            append(" ${exampleStudyInfo!!.unitStudied}/${exampleStudyInfo!!.unitTotal}")
            // The exclusive end keeps the suffix appended next out of the bold span.
            setSpan(s, count, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(" 单元")
        }.let {
            SpannedString(it)
        }

        adapter!!.setRecords(exampleStudyInfo!!.recordList)
        // Camp controls stay in their layout default state unless the info has a sign activity and
        // non-null campInfo.
        if (exampleStudyInfo!!.hasSignActivity && exampleStudyInfo!!.campInfo != null) {
            bindPunchInfo(exampleStudyInfo!!.campInfo!!)
        }
    }

    private fun bindPunchInfo(info: ExampleSubjectCampSignInfo) {
        requireView().findViewById<TextView>(R.id.tvPunchRules).visibility = View.VISIBLE
        // The rule is kept on the view so that onPunchRulesClick and the status-4 branch of
        // onPunchStatusClick can fetch it without holding a separate field.
        requireView().findViewById<TextView>(R.id.tvPunchRules).tag = info.rule
        requireView().findViewById<TextView>(R.id.tvPunchStatus).visibility = View.VISIBLE
        // tvPunchInfo starts hidden and is shown again only in the status-1, startByUser case.
        requireView().findViewById<TextView>(R.id.tvPunchInfo).visibility = View.GONE
        when (info.signStatus) {
            1 -> {
                // In status 1, the button is shown only if the user can start the camp; otherwise
                // it stays invisible and its clicks return early.
                if (info.startByUser()) {
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).isSelected = true
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).text =
                        "点击开始打卡活动"
                    requireView().findViewById<TextView>(R.id.tvPunchInfo).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPunchInfo).text =
                        "须在购买后15天内开启"
                } else {
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).visibility =
                        View.INVISIBLE
                }
            }
            2 -> {
                if (info.signToday()) {
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).isSelected = false
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).text =
                        "今日已打卡"
                } else {
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).isSelected = false
                    requireView().findViewById<TextView>(R.id.tvPunchStatus).text =
                        "今日未打卡"
                }
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tvPunchStatus).isSelected = true
                requireView().findViewById<TextView>(R.id.tvPunchStatus).text =
                    "打卡已完成，查看返现"
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.tvPunchStatus).isSelected = false
                requireView().findViewById<TextView>(R.id.tvPunchStatus).text =
                    "未按时完成打卡，无法返现"
            }
            else -> requireView().findViewById<TextView>(R.id.tvPunchStatus).visibility =
                View.INVISIBLE
        }
        // The date range is shown only outside status 1 and only when at least one of startTime
        // and endTime is non-empty.
        if (info.signStatus == 1) {
            requireView().findViewById<Group>(R.id.groupPunchGap).visibility = View.INVISIBLE
        } else if (!info.startTime.isNullOrEmpty() || !info.endTime.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.groupPunchGap).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPunchDuration).text =
                info.startTime + " ~ " + info.endTime
        } else {
            requireView().findViewById<Group>(R.id.groupPunchGap).visibility = View.INVISIBLE
        }
    }

    /**
     * The tag is empty unless bindPunchInfo ran, so clicking the rules button before any camp was
     * bound does nothing.
     */
    private fun onPunchRulesClick(v: View) {
        val tag = v.tag
        val rule = if (tag is ExampleSubjectCampSignInfo.Rule) tag else null
        if (rule != null) {
            showRule(rule)
        }
    }

    private fun onPunchStatusClick(v: View) {
        val exampleStudyInfo = exampleStudyInfo ?: return
        val info = exampleStudyInfo.campInfo ?: return
        // Status values not listed here, including 2, make the button do nothing.
        when (info.signStatus) {
            3 -> {
                // Reports code 10000 to dispatchDialogClick, then closes the dialog.
                dispatchDialogClick(10000)
                dismiss()
            }
            4 -> {
                // In status 4, the button opens the same rule panel as the rules button.
                val tag = requireView().findViewById<TextView>(R.id.tvPunchRules).tag
                val rule = if (tag is ExampleSubjectCampSignInfo.Rule) tag else null
                if (rule != null) {
                    showRule(rule)
                }
            }
            1 -> {
                if (!info.startByUser()) return
                // The request runs on the io scheduler, and its result is delivered on the main
                // thread, where views and dismiss can be touched.
                Single.create<Boolean> { startCampAsync(info, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Boolean> {
                        override fun onSuccess(t: Boolean) {
                            // Reports 10003, shows a toast and dismisses for any returned Boolean,
                            // true or false.
                            dispatchDialogClick(10003)
                            (activity as? BaseActivity)?.showToastMessage("打卡活动已开启")
                            dismiss()
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Runs before the request starts, so the disposable is stored and
                            // 10001 is reported even if the request fails at once.
                            disposable = d
                            dispatchDialogClick(10001)
                        }

                        override fun onError(e: Throwable) {
                            // On failure, the dialog stays open after reporting 10002 and showing
                            // a network toast, so the user can tap again.
                            dispatchDialogClick(10002)
                            (activity as? BaseActivity)?.showToast(R.string.t_network_abnormally)
                        }
                    })

            }
        }

    }

    /**
     * Every Throwable goes to tryOnError, so a failing request reaches a live observer rather than
     * escaping the Single, and is dropped once the observer is disposed.
     */
    private fun startCampAsync(info: ExampleSubjectCampSignInfo, emitter: SingleEmitter<Boolean>) {
        try {
            // A blocking call, made here on the io thread because of subscribeOn.
            val result = TingApplication.getInstance().serviceManager.contentService
                .startExampleCamp(info.activityId)
            emitter.onSuccess(result)
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        }
    }

    private fun showRule(rule: ExampleSubjectCampSignInfo.Rule) {
        //打卡规则
        if (ruleView == null) {
            // Inflates the stub the first time only; later calls reuse the cached view.
            ruleView = requireView().findViewById<ViewStub>(R.id.viewStub).inflate()
        }
        ruleView?.visibility = View.VISIBLE
        // The rule panel takes the title's place, and hideRuleView restores it.
        requireView().findViewById<TextView>(R.id.tvStudyProgressTitle).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvRuleTitle)
            .text = rule.title
        requireView().findViewById<TextView>(R.id.tvRuleDesc)
            .text = rule.text
    }

    private fun onCloseClick(v: View) {
        // Close works in two steps: if the rule panel is visible, the first tap only hides it, and
        // the next tap dismisses.
        if (ruleView != null && ruleView!!.visibility == View.VISIBLE) {
            hideRuleView()
        } else {
            dismiss()
        }
    }

    private fun hideRuleView() {
        // Inflates the stub if needed, so the view is never left null before its visibility is
        // set.
        if (ruleView == null) {
            ruleView = requireView().findViewById<ViewStub>(R.id.viewStub).inflate()
        }
        ruleView?.visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvStudyProgressTitle).visibility = View.VISIBLE
    }

}
