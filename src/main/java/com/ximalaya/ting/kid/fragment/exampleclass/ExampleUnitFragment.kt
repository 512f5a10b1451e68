/*
 * Shows a course as a horizontal list of small-class rows, each holding its sections, and moves
 * the learner through them. Loading runs in two steps (unit ids, then the full ExampleClass);
 * indexUnits then flattens every section into one ordered list plus id-to-position maps that all
 * navigation relies on. A strategy chosen from subject.campType decides how sections open and
 * unlock, while child screens report back through onItemComplete and onNextItem, which update
 * scores, the current-section marker and any pending small-class report before rebinding the
 * adapter. The study-progress dialog reads one shared ExampleStudyInfo, filled either from server
 * camp-sign data or from local finish statuses. Account changes re-fetch the subject and reload
 * the units.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper
import com.ximalaya.ting.kid.R as KidR
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.ExampleStudyProgressAdapter
import com.ximalaya.ting.kid.adapter.exampleclass.ExampleSmallClassAdapter
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.example.ExampleClass
import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleSmallClass
import com.ximalaya.ting.kid.domain.model.example.ExampleStudyInfo
import com.ximalaya.ting.kid.domain.model.example.ExampleStudyRecord
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.domain.model.example.ExampleSubjectCampSignInfo
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.rx.example.ExampleClassTask
import com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitIdsTask
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragment.exampleclass.unit.IExampleUnitStrategy
import com.ximalaya.ting.kid.fragment.exampleclass.unit.SubjectUnlockStrategy
import com.ximalaya.ting.kid.fragment.exampleclass.unit.UnitLockStrategy
import com.ximalaya.ting.kid.fragment.exampleclass.unit.UnsupportedVersionStrategy
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.permission.PermissionManager
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.CenteredTextView
import com.ximalaya.ting.kid.widget.ExampleUnitItemDecoration
import com.ximalaya.ting.kid.widget.PunchTipsView
import com.ximalaya.ting.kid.widget.dialog.ExampleStudyProgressDialog
import com.ximalaya.ting.kid.xmplayeradapter.AndroidMediaPlayerWrapper
import com.miroria.pad.tingkid.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Serves as the adapter's click listener, the navigator that child screens call back into, the
 * dialog callback host and its own punch-tips controller and filter.
 */
class ExampleUnitFragment : BaseLandscapeFragment(),
        ExampleSmallClassAdapter.OnItemClickListener, IExampleItemNavigator,
        BaseDialogFragmentCallback,
        PunchTipsView.PunchTipsController, PunchTipsView.PunchTipsFilter {

    /**
     * The fragment animation duration plus 100 ms, so that a section opened by
     * navigateToNextSection after returning here starts only once the return animation has
     * finished; it is lazy because resources need an attached context.
     */
    private val animDelay by lazy {
        resources.getInteger(R.integer.fragment_anim_duration) + 100L
    }
    /**
     * Every section of every small class, flattened in display order; rebuilt by indexUnits, and
     * its positions are the values stored in sectionIndexMap.
     */
    private val sections = ArrayList<ExampleSection>()
    /**
     * Section id to its position in sections; getNextSection and onItemComplete read it.
     */
    private val sectionIndexMap = LinkedHashMap<Long, Int>()
    /**
     * Small-class id to its object, used to find the class for reports and for isLastItem.
     */
    private val smallClassMap = LinkedHashMap<Long, ExampleSmallClass>()
    /**
     * Small-class id to a running count across all units, which is used as the RecyclerView
     * position of that class's row when scrolling.
     */
    private val smallClassIndexMap = LinkedHashMap<Long, Int>()
    /**
     * Reused buffer for getLocationInWindow, so onScrolled does not allocate on each scroll event.
     */
    private val location = IntArray(2)
    private val playerHelper by lazy { AndroidMediaPlayerWrapper() }
    /**
     * The section most recently opened or selected; onItemComplete and onNextItem work from it,
     * and onNextItem requires it to be set.
     */
    private var lastClickedSection: ExampleSection? = null
    /**
     * The section marked as where the learner is; null turns off the scroll-icon tracking in
     * scrollListener. currentSectionIndex holds the row position of its small class.
     */
    private var currentSection: ExampleSection? = null
    private var currentSectionIndex = 0
    /**
     * Holds the in-flight camp-sign load; a new load disposes the old one in onSubscribe, and
     * onDestroyView disposes it.
     */
    private var disposable: Disposable? = null
    //下一项是否应打开小课报告
    private var reportPending = false
    /**
     * Small class whose report should open on the next onNextItem; only meaningful while
     * reportPending is true.
     */
    private var pendingReportClass: ExampleSmallClass? = null

    /**
     * Set false by openSignPage and back to true in onResumeView.
     */
    private var resumable = true

    @Inject
    lateinit var queryUnitIds: ExampleUnitIdsTask

    @Inject
    lateinit var queryUnits: ExampleClassTask

    @Inject
    lateinit var observePunchInfo: PunchInfoObserverTask

    @Inject
    lateinit var subjectInfo: ExampleSubjectTask

    /**
     * Assigned in applyExampleClass only when units are present, so any click path that reaches it
     * before a successful load fails on the lateinit access.
     */
    private lateinit var unitStrategy: IExampleUnitStrategy

    private lateinit var smoothScroller: LinearSmoothScroller

    private lateinit var adapter: ExampleSmallClassAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var itemDecoration: ExampleUnitItemDecoration

    private lateinit var studyProgressDialog: ExampleStudyProgressDialog

    /**
     * Set by applyExampleClass, to an empty list when the loaded class has no units.
     */
    private lateinit var exampleUnits: List<ExampleUnit>

    /**
     * Taken from the arguments; readArguments pops the page when it is missing, and the account
     * listener replaces it after a re-fetch.
     */
    private lateinit var subject: ExampleSubject

    /**
     * Replaced by the subject's albumId in readArguments; this initial value applies only until
     * then.
     */
    private var albumId = 291463L

    private var title: String? = null

    /**
     * A single instance handed to the progress dialog; applyCampSignInfo and applyUnitsWithoutCamp
     * fill it in place, so the dialog sees the latest values.
     */
    private val studyInfo: ExampleStudyInfo = ExampleStudyInfo()

    /**
     * Non-null assertion: calling this after the view is gone throws.
     */
    private fun scrollIcon() = view?.findViewById<ImageView>(KidR.id.imgScroll2CurrentSection)!!

    /**
     * Logs the click first, then lets the strategy decide whether and how the section opens.
     */
    override fun onClickSection(section: ExampleSection) {
        reportSectionEvent(section)
        unitStrategy.onClickSection(this, exampleUnits, section)
    }

    /**
     * Hands the strategy the plain next section; onItemComplete reads a result with the same id as
     * the input as meaning no undone section follows.
     */
    private fun getNextUnlockedSection(section: ExampleSection): ExampleSection {
        return unitStrategy.getAndUnlockNextUndoSection(
                section, sections, getNextSection(section))
    }

    /**
     * False when the small class is unknown or has no sections, because a null id never equals
     * itemId.
     */
    override fun isLastItem(instructionId: Long, itemId: Long): Boolean {
        return smallClassMap[instructionId]?.items?.lastOrNull()?.id == itemId
    }

    /**
     * Shows the scroll-to-current icon while the current section is off screen and hides it once
     * it is visible, picking the image by the side it lies on.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            currentSection?.let {
                // The row of the current small class is laid out; the section's own view is found
                // by using the section object as the view tag.
                layoutManager.findViewByPosition(currentSectionIndex)?.let { itemView ->
                    val child = itemView.findViewWithTag<View>(it)
                    child.getLocationInWindow(location)
                    // Off the left edge: with a child 100 px wide at x = -120, -100 >= -120 holds.
                    // Each branch only changes visibility when it differs, so the image is set
                    // once each time the icon appears.
                    if (-child.width >= location[0]) {
                        scrollIcon().apply {
                            if (visibility == View.INVISIBLE) {
                                visibility = View.VISIBLE
                                setImageResource(R.drawable.pic_back_right)
                            }
                        }
                    } else if (recyclerView.width <= location[0]) {
                        scrollIcon().apply {
                            if (visibility == View.INVISIBLE) {
                                visibility = View.VISIBLE
                                setImageResource(R.drawable.pic_back_left)
                            }
                        }
                    } else {
                        scrollIcon().apply {
                            if (visibility == View.VISIBLE) {
                                visibility = View.INVISIBLE
                            }
                        }
                    }
                } ?: let {
                    // The row is not laid out at all, so the side is decided by position: with
                    // first visible row 8 and current row 3, 8 > 3 selects pic_back_right.
                    val icon = scrollIcon()
                    layoutManager.apply {
                        if (icon.visibility == View.INVISIBLE) {
                            icon.visibility = View.VISIBLE
                            if (findFirstVisibleItemPosition() > currentSectionIndex) {
                                icon.setImageResource(R.drawable.pic_back_right)
                            } else {
                                icon.setImageResource(R.drawable.pic_back_left)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadCampSignInfo() {
        // The blocking service call runs inside Single.create, so an exception it throws reaches
        // onError instead of crashing.
        Single.create<ExampleSubjectCampSignInfo> {
            queryStudyProgress(it)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnSuccess {
                    onCampSignInfoLoaded(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<ExampleSubjectCampSignInfo> {
                    override fun onSubscribe(d: Disposable) {
                        // Only the latest load stays subscribed; an earlier one still running is
                        // dropped.
                        disposable?.dispose()
                        disposable = d
                        showLoadingDialog()
                    }

                    override fun onSuccess(t: ExampleSubjectCampSignInfo) {
                        dismissLoadingDialog()
                        showStudyProgressDialog()
                    }

                    // The toast asks the user to log in when there is no session; otherwise it
                    // shows the network-error message.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        dismissLoadingDialog()
                        if (!accountService.hasLogin()) {
                            showToast2("请在登录后查看哦~")
                        } else {
                            showToastFromRes(R.string.t_network_abnormally)
                        }
                    }
                })
    }

    private fun queryStudyProgress(it: SingleEmitter<ExampleSubjectCampSignInfo>) {
        it.onSuccess(TingApplication.getInstance().serviceManager.contentService.queryStudyProgress(albumId))
    }

    private fun onCampSignInfoLoaded(info: ExampleSubjectCampSignInfo) {
        applyCampSignInfo(exampleUnits, info)
    }

    /**
     * Makes the section after the given one current. For sections A, B, C with B given, C becomes
     * current and its row index is stored; a null section selects A. When the last section is
     * given, the first one becomes the clicked section but currentSection is cleared, which turns
     * off scroll-icon tracking.
     */
    private fun selectSection(section: ExampleSection?) {
        if (sections.isEmpty()) {
            return
        }
        var next = section
        if (next === sections.last()) {
            next = sections.first()
            updateCurrentSectionIndex(next.instructionId)
            currentSection = null
            lastClickedSection = next
        } else {
            next = getNextSection(next)
            updateCurrentSectionIndex(next.instructionId)
            currentSection = next
            lastClickedSection = next
        }
    }

    /**
     * Punch state is shown and observed only for sign content; otherwise the label is hidden and
     * observation is cancelled.
     */
    private fun refreshPunchState() {
        if (subject.isSignContent) {
            view?.findViewById<TextView>(KidR.id.txtPunchState)!!.visibility = View.VISIBLE
            observePunchInfo.setEntryId(subject.albumId)
            observePunchInfo.execute(this::updatePunchState, this::onPunchError)
        } else {
            view?.findViewById<TextView>(KidR.id.txtPunchState)!!.visibility = View.INVISIBLE
            observePunchInfo.cancel()
        }
    }

    private fun onPunchError(it: Throwable) {
    }

    /**
     * Branches are tried in order and the first match wins, so a user who has not joined a live
     * activity sees the not-joined text even if the activity has not started yet. isSelected
     * switches the label's selected styling.
     */
    private fun updatePunchState(punchInfo: PunchInfo) {
        val punched = punchInfo.hasJoin
        val txtPunchState = view?.findViewById<TextView>(KidR.id.txtPunchState)!!
        if (!punched && !punchInfo.isActivityOutdated) {
            //未参与
            txtPunchState.isSelected = true
            txtPunchState.setText(R.string.punch_hint_not_join)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_not_join_18, 0, 0, 0)
        } else if (punchInfo.isActivityNotStartYet) {
            txtPunchState.isSelected = false
            txtPunchState.setText(R.string.punch_hint_not_start)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_not_start_18, 0, 0, 0)
        } else if (punchInfo.isComplete) {
            //打卡完成
            txtPunchState.isSelected = true
            txtPunchState.setText(R.string.punch_hint_complete)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_complete_18, 0, 0, 0)
        } else if (punchInfo.isIncomplete) {
            //打卡未完成
            txtPunchState.isSelected = false
            txtPunchState.setText(R.string.punch_hint_incomplete)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_incomplete_18, 0, 0, 0)
        } else if (punchInfo.hasPunched) {
            //已打卡
            txtPunchState.isSelected = true
            txtPunchState.setText(R.string.punch_hint_punched)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_punched_18, 0, 0, 0)
        } else if (!punchInfo.hasPunched) {
            //立即打卡
            txtPunchState.isSelected = true
            txtPunchState.setText(R.string.punch_hint_not_punch)
            txtPunchState.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_punch_not_punch_18, 0, 0, 0)
        }
    }

    /**
     * With null units the list becomes empty and the method returns before the strategy or adapter
     * are touched. Otherwise the order matters: indexUnits builds the lookups and marks sections,
     * the strategy then fills section statuses, and only then does the adapter get the units.
     */
    private fun applyExampleClass(ec: ExampleClass) {
        if (ec.units == null) {
            exampleUnits = emptyList()
            return
        }
        unitStrategy = when (subject.campType) {
            // campType 0 uses subject-level unlocking seeded from the subject, 1 uses per-unit
            // locking, and any other value gets UnsupportedVersionStrategy.
            0 -> SubjectUnlockStrategy().also { s ->
                s.updateUnlockState(subject)
            }
            1 -> UnitLockStrategy()
            else -> UnsupportedVersionStrategy()
        }
        this.exampleUnits = ec.units!!
        indexUnits(exampleUnits)
        unitStrategy.fillSectionStatus(exampleUnits)
        adapter.setUnits(exampleUnits)
    }

    /**
     * Called by a child screen when a section finishes: records the stars, decides whether the
     * small class's report should come next, moves the current marker forward and rebinds. Ignored
     * when logged out or when nothing has been opened yet.
     */
    override fun onItemComplete(itemId: Long, stars: Int) {
        if (!accountService.hasLogin()) {
            return
        }

        var last = lastClickedSection ?: return
        // The finished item is not the one last clicked (a child may have moved on by itself), so
        // lastClickedSection is resynced from the index map, falling back to position 0 for an
        // unknown id.
        if (itemId != last.id) {
            val index = sectionIndexMap[itemId] ?: 0
            last = sections[index]
            lastClickedSection = last
        }
        applySectionScore(last, stars)
        val ns = getNextUnlockedSection(last)
        // When the strategy finds no undone section after this one it returns the same section, so
        // equal ids mark the end of the course.
        val isLastSection = last.id == ns.id
        var nextSection = getNextSection(last)

        reportPending = false
        pendingReportClass = null
        //如果是大课最后一个小节
        if (isLastSection || last.instructionId != nextSection.instructionId) {
            smallClassMap[last.instructionId]?.let {
                pendingReportClass = it
                reportPending = true
            }
        }
        //下一个未完成小节不在本课时，更新报告状态
        if (isLastSection || last.instructionId != ns.instructionId) {
            smallClassMap[last.instructionId]?.let { esc ->
                if (esc.reportStatus != 0) {
                    esc.reportStatus = 2
                }
            }
        }

        // The marker only moves when one exists, and only forward: if the next undone section's
        // index is not past the current one it stays put. At the end of the course the marker is
        // cleared and the icon hidden.
        currentSection?.let {c ->
            val currentIndex = sectionIndexMap[c.id] ?: 0
            val nextIndex = sectionIndexMap[ns.id] ?: 0
            if (isLastSection) {
                currentSection = null
                currentSectionIndex = 0
                scrollIcon().visibility = View.INVISIBLE
            } else if (nextIndex > currentIndex) {
                currentSection = ns
                updateCurrentSectionIndex(ns.instructionId)
            }
        }
        // A full rebind, because stars, statuses and report state may have changed across several
        // rows.
        adapter.notifyDataSetChanged()
    }

    /**
     * Advances from a child screen: logged-out users return here and go to login; a pending report
     * opens in place of the next section; otherwise the strategy handles the move.
     */
    override fun onNextItem() {
        if (!accountService.hasLogin()) {
            backToThisFragment()
            Navigator.openLogin()
            return
        }
        // Non-null assertion: onNextItem relies on a section having been opened or selected first.
        val current = lastClickedSection!!
        val ns = getNextSection(current)
        if (reportPending) {
            pendingReportClass?.let {
                backToThisFragment()
                onClickReport(it)
            }
        } else {
            unitStrategy.onNextItem(this, exampleUnits, ns, current)
        }
    }

    /**
     * Positions are sent 1-based; a unit or class that cannot be found yields -1, which becomes 0.
     * Free subjects send no item type.
     */
    private fun reportSmallClassEvent(esc: ExampleSmallClass) {
        val subType = if (esc.isAccess) "unlock" else "lock"
        var unitIndex = exampleUnits.indexOfFirst { it.id == esc.unitId }
        var smallClassIndex = exampleUnits.getOrNull(unitIndex)?.instructions?.indexOfFirst {
            it.id == esc.id
        } ?: -1
        unitIndex++
        smallClassIndex++
        val isFree = subject.isFree()
        val itemType = when {
            isFree -> null
            esc.isTryOut -> "audition"
            else -> "paid"
        }
        createClickEvent(Event.Item().setModule("Unit")
                .setModuleId("${esc.unitId}-${esc.id}")
                .setItem("report")
                .setItemType(itemType)
                .setItemStatus(subType))
                .setCurModulePosition("$unitIndex-$smallClassIndex")
                .send()
    }

    /**
     * Section types 1, 2 and 3 map to track, video and practice; any other type sends an empty
     * item name. A section counts as unlocked only when it is both accessible and in progress.
     */
    private fun reportSectionEvent(section: ExampleSection) {
        val item  = when (section.type) {
            1 -> "track"
            2 -> "video"
            3 -> "practice"
            else -> ""
        }
        val subType = if (section.isAccess && section.isProgress()) "unlock" else "lock"

        val isFree = subject.isFree()
        val itemType = when {
            isFree -> null
            section.isTryOut -> "audition"
            else -> "paid"
        }

        var unitIndex = exampleUnits.indexOfFirst { it.id == section.unitId }
        var smallClassIndex = exampleUnits.getOrNull(unitIndex)?.instructions?.indexOfFirst {
            it.id == section.instructionId
        } ?: -1
        // The position within the small class comes from the section list in smallClassMap, not
        // from the unit data.
        var sectionIndex = smallClassMap[section.instructionId]?.items?.indexOfFirst {
            it.id == section.id
        } ?: -1
        unitIndex++
        smallClassIndex++
        sectionIndex++
        createClickEvent(Event.Item()
                .setModule("Unit")
                .setModuleId("${section.unitId}-${section.instructionId}")
                .setItem(item)
                .setItemId(section.id)
                .setItemPosition(sectionIndex)
                .setItemType(itemType)
                .setItemStatus(subType))
                .setCurModulePosition("$unitIndex-$smallClassIndex")
                .send()
    }

    /**
     * Status 0 returns without logging; 1 logs and shows a not-yet-available toast; 2 logs and
     * opens the report page with a URL built for this class. Other values are logged and nothing
     * more.
     */
    override fun onClickReport(smallClass: ExampleSmallClass) {
        if (smallClass.reportStatus == 0) {
            return
        }
        reportSmallClassEvent(smallClass)
        when {
            smallClass.reportStatus == 1 -> {
                showToastFromRes(R.string.example_class_report_undo)
            }
            smallClass.reportStatus == 2 -> {
                val f = Intent(activity, ExampleLandscapeFragment::class.java)
                        .putExtra("arg.uri", accountService.getExampleReportUrl(smallClass.id))
                startFragment(f)
            }
        }
    }

    /**
     * An unknown small-class id resets the index to row 0.
     */
    private fun updateCurrentSectionIndex(smallClassId: Long) {
        currentSectionIndex = smallClassIndexMap[smallClassId] ?: 0
    }

    private fun onLoadError(it: Throwable) {
        it.printStackTrace()
        showErrorFor(it)
    }

    /**
     * A new intent may carry a different subject, so arguments are re-read before the base class
     * handles it.
     */
    override fun handleNewIntent(intent: Intent?): Boolean {
        readArguments(intent?.extras)
        return super.handleNewIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(arguments)
    }

    /**
     * Only subjects with a sign activity of category 1 fetch camp data from the server; all others
     * build the records locally and show the dialog at once.
     */
    private fun loadStudyProgress() {
        if (subject.hasSignActivity && subject.signCategory == 1) {
            loadCampSignInfo()
        } else {
            applyUnitsWithoutCamp(exampleUnits)
            showStudyProgressDialog()
        }
    }

    /**
     * The dialog is created once and reused; each open shows the same studyInfo object, refreshed
     * by the caller beforehand.
     */
    private fun showStudyProgressDialog() {
        if (!::studyProgressDialog.isInitialized) {
            studyProgressDialog = ExampleStudyProgressDialog()
            studyProgressDialog.setExampleStudyInfo(studyInfo)
            studyProgressDialog.setRecordClickListener(object : ExampleStudyProgressAdapter.OnStudyRecordClickListener {
                override fun onStudyRecordClicked(record: ExampleStudyRecord) {
                    // Tapping a record scrolls to the row of the first small class in that unit,
                    // or to row 0 if it is not indexed.
                    val smallClassId = record.firstSmallClassInUnit.id
                    val index = smallClassIndexMap[smallClassId] ?: 0
                    smoothScroller.targetPosition = index
                    layoutManager.startSmoothScroll(smoothScroller)
                }
            })
        }
        showDialog2(studyProgressDialog, 10)
    }

    /**
     * Dialog buttons: one opens login or the withdraw page depending on the session, two show or
     * dismiss the loading dialog, and one dismisses loading and reloads the units.
     */
    override fun onDialogClick(fragment: BaseDialogFragment, id: Int) {
        when (id) {
            10000 -> {
                if (!accountService.hasLogin()) {
                    Navigator.openLogin()
                } else {
                    Navigator.openWebUrl(activity, accountService.withdrawUrl)
                }
            }
            10001 -> {
                showLoadingDialog()
            }
            10002 -> {
                dismissLoadingDialog()
            }
            10003 -> {
                dismissLoadingDialog()
                onRetry()
            }
        }
    }

    /**
     * A sign status of 0 falls back to local records but still keeps the camp info. Otherwise
     * there is one record per unit with small classes, its status mapped from the unit status (1
     * to 2, 2 to 3, 3 to 4, 4 to 1, missing to 0), while the totals come from the server rather
     * than from the records.
     */
    private fun applyCampSignInfo(units: List<ExampleUnit>, info: ExampleSubjectCampSignInfo) {
        if (info.signStatus == 0) {
            applyUnitsWithoutCamp(units)
            studyInfo.campInfo = info
            return
        }
        val recordList = ArrayList<ExampleStudyRecord>()
        units.forEach { unit ->
            unit.instructions?.let {
                if (it.isEmpty()) {
                    return@forEach
                }
                val esc = it.first()
                var detail = info.signDetails?.firstOrNull {
                    it.unitId == unit.id
                }
                val status = when(detail?.unitStatus) {
                    1 -> 2
                    2 -> 3
                    3 -> 4
                    4 -> 1
                    else -> 0
                }

                // The record index is the current list size, so records stay numbered 0, 1, 2...
                // even when empty units are skipped.
                recordList.add(ExampleStudyRecord(albumId,
                        recordList.size, unit.title, esc.title, status, esc))
            }
        }
        studyInfo.albumId = albumId
        studyInfo.hasSignActivity = subject.hasSignActivity
        studyInfo.unitTotal = info.cashBackTotalCount
        studyInfo.unitStudied = info.signCount
        studyInfo.recordList = recordList
        studyInfo.campInfo = info
    }

    /**
     * Attaches the album id to the study-progress button for automatic click tracking.
     */
    private fun bindStudyProgressTrace() {
        //绑定
        AutoTraceHelper.bindData(view?.findViewById<View>(KidR.id.tvStudyProgress)
                , "default"
                , mapOf("albumId" to albumId))
    }

    /**
     * A unit counts as finished when all sections of all its small classes have finishStatus 1; a
     * class with no section list counts as finished. For classes [1, 1] and [0] the unit is
     * unfinished and gets status 0. unitTotal counts only units with at least one small class.
     */
    private fun applyUnitsWithoutCamp(units: List<ExampleUnit>) {
        val recordList = ArrayList<ExampleStudyRecord>()
        var count = 0
        units.forEach { unit ->
            unit.instructions?.let { esc ->
                if (esc.isEmpty()) {
                    return@forEach
                }
                val smallClass  = esc.first()
                val finished = esc.all {
                    it.items?.let { items ->
                        items.all { it.finishStatus == 1 }
                    } ?: true
                }
                if (finished) count++
                val status = if (finished) 2 else 0
                recordList.add(ExampleStudyRecord(albumId, recordList.size, unit.title,
                        smallClass.title, status, smallClass))
            }
        }
        studyInfo.albumId = albumId
        studyInfo.hasSignActivity = subject.hasSignActivity
        studyInfo.unitTotal = recordList.size
        studyInfo.unitStudied = count
        studyInfo.recordList = recordList
        studyInfo.campInfo = null
    }

    /**
     * Reading sections (type 4) store stars as the overall score in ugcInfo, creating one with
     * zero fields when absent; other types store stars directly. The section is marked finished in
     * both cases.
     */
    private fun applySectionScore(section: ExampleSection, stars: Int) {
        if (section.type == 4) {
            if (section.ugcInfo == null) {
                section.ugcInfo = ExampleSection.ExampleReadUgcInfo(0L, 0, null, null, null, 0L, stars)
                section.ugcInfo!!.parsedJson = true
            } else {
                section.ugcInfo!!._overall = stars
                section.ugcInfo!!.parsedJson = true
            }
        } else {
            section.stars = stars
        }
        section.finishStatus = 1
    }

    /**
     * Handles the result of openSignPage (request 9): a logged-out user goes to login; otherwise
     * one result code opens album purchase and the other VIP purchase. Other results are ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 9
                && (resultCode == 6548 || resultCode == 6549)) {
            if (!accountService.hasLogin()) {
                Navigator.openLogin()
                return
            }
            if (resultCode == 6549) {
                Navigator.openExampleAlbumPurchase(this, albumId)
            } else {
                Navigator.openVipPurchaseFrom(activity, albumId)
            }
        }
    }

    /**
     * Starts the two-step load: unit ids first, then the full class for those ids. Both steps
     * share one error handler.
     */
    override fun onRetry() {
        showErrorState()
        val onError = Consumer<Throwable>(this::onLoadError)
        queryUnitIds.setAlbumId(albumId)
        queryUnitIds.execute(
                { onUnitIdsLoaded(onError, it) },
                onError
        )
    }

    /**
     * A null list still triggers the second query, with no ids.
     */
    private fun onUnitIdsLoaded(onError: Consumer<Throwable>, list: List<ExampleUnit>?) {
        val ids = ArrayList<Long>()
        if (list != null) {
            for (unit in list) {
                ids.add(unit.id)
            }
        }
        queryUnits.setAlbumAndUnitIds(albumId, ids)
        queryUnits.execute(
                { onExampleClassLoaded(it) },
                onError
        )
    }

    /**
     * When the current row is not the first, a programmatic click on the scroll icon
     * smooth-scrolls to it.
     */
    private fun onExampleClassLoaded(ec: ExampleClass) {
        applyExampleClass(ec)
        refreshPunchState()
        showContent()
        if (currentSectionIndex > 0) {
            scrollIcon().performClick()
        }
    }

    /**
     * Rebuilds all lookups from scratch. si counts small classes across units and index counts
     * sections, so both maps give global positions. Authorization and try-out flags are copied
     * from unit to class to section.
     */
    private fun indexUnits(units: List<ExampleUnit>) {
        var index = 0
        var si = 0
        sections.clear()
        sectionIndexMap.clear()
        smallClassMap.clear()
        smallClassIndexMap.clear()
        var current: ExampleSection? = null
        var currentFound = false

        // Four background colors, assigned by a section's position within its class modulo 4, so
        // each class starts again from the first color.
        val colors = intArrayOf(0xffff7762.toInt(), 0xffa673ff.toInt(), 0xff2cbd6d.toInt(), 0xffff7eb9.toInt())
        for (unit in units) {
            unit.instructions?.let {
                for (esc in it) {
                    smallClassMap[esc.id] = esc
                    smallClassIndexMap[esc.id] = si++
                    esc.isAuthorized = unit.isAuthorized
                    esc.isTryOut = unit.isTryOut
                    val secs = esc.items
                    secs?.let {
                        sections.addAll(it)
                        //分配背景
                        for ((color, section) in secs.withIndex()) {
                            section.isAuthorized = esc.isAuthorized
                            section.isTryOut = esc.isTryOut
                            section.backgroundInt = colors[color % 4]
                            // The first section anywhere with status 0 stops the search; with
                            // campType 0 it is also marked with status 2.
                            if (!currentFound && section.finishStatus == 0) {
                                currentFound = true
                                if (subject.campType == 0) {
                                    section.finishStatus = 2
                                }
                            }
                            // current ends as the last finished section before the first
                            // unfinished one. For statuses 1, 1, 0, 0 it is the second section,
                            // and selectSection then makes the third current. With all sections
                            // finished, current is the last one and selectSection wraps to the
                            // first; with the first unfinished, current stays null and the first
                            // is selected.
                            if (!currentFound && section.finishStatus == 1) {
                                current = section
                            }
                            sectionIndexMap[section.id] = index++
                        }
                    }
                }
            }
        }
        selectSection(current)
    }

    /**
     * Null gives the first section (this fails on an empty list); the last section returns itself;
     * otherwise the next by index. An id missing from the map gives -1 + 1, which is the first
     * section.
     */
    private fun getNextSection(section: ExampleSection?): ExampleSection {
        return when {
            section == null -> {
                sections[0]
            }
            section.id == sections.last().id -> {
                sections.last()
            }
            else -> {
                sections[(sectionIndexMap[section.id] ?: -1) + 1]
            }
        }
    }

    /**
     * A bundle without a subject keeps any subject already set; the page is popped only if no
     * subject was ever set.
     */
    private fun readArguments(bundle: Bundle?) {
        bundle?.run {
            getParcelable<ExampleSubject>("arg.example_subject")?.let {
                subject = it
                albumId = it.albumId
                title = it.title
            }
        }
        if (!::subject.isInitialized) {
            popBackNow()
        }
    }

    override fun onResumeView() {
        super.onResumeView()
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_EXAMPLE_UNIT)
        resumable = true
    }

    override fun onPauseView() {
        super.onPauseView()
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_EXAMPLE_UNIT)
    }

    override fun onDialogDismiss(fragment: BaseDialogFragment) {

    }

    override fun onDialogShow(fragment: BaseDialogFragment) {

    }

    private fun onBackClicked(v: View) {
        popBack2()
    }

    /**
     * Logs the catalogue click, then loads and shows the study progress.
     */
    private fun onStudyProgressClicked(v: View) {
        TraceReporter.report(TraceEventId.EXAMPLE_UNIT_LEARNING_CATALOGUE, null)
        loadStudyProgress()
    }

    /**
     * Logged-in users open the course punch page; others return here and go to login.
     */
    private fun onPunchStateClicked(v: View) {
        if (accountService.hasLogin()) {
            Navigator.openCoursePunchWebPage(albumId)
        } else {
            backToThisFragment()
            Navigator.openLogin()
        }
    }

    /**
     * Scrolls to the current section's row, snapping it to the start.
     */
    private fun onScrollToCurrentClicked(v: View) {
        TraceReporter.report(TraceEventId.EXAMPLE_UNIT_GOTO_LEARNING_INDEX, null)
        smoothScroller.targetPosition = currentSectionIndex
        layoutManager.startSmoothScroll(smoothScroller)
    }

    private fun onErrorBackClicked(v: View) {
        popBack2()
    }

    private fun initViews() {
        view?.findViewById<ImageView>(KidR.id.imgClassBack)!!.setOnClickListener(this::onBackClicked)
        view?.findViewById<CenteredTextView>(KidR.id.tvStudyProgress)!!.setOnClickListener(this::onStudyProgressClicked)
        view?.findViewById<TextView>(KidR.id.txtPunchState)!!.setOnClickListener(this::onPunchStateClicked)
        view?.findViewById<ImageView>(KidR.id.imgScroll2CurrentSection)!!.setOnClickListener(this::onScrollToCurrentClicked)
        view?.findViewById<TextView>(KidR.id.tvClassTitle)!!.text = title
        // Overrides timing so that scroll duration depends on the distance in item-decoration
        // offsets between the first visible row and the target.
        smoothScroller = object : LinearSmoothScroller(context) {

            private val maxDuration = 600

            private val minDuration = 300

            private var durationMs = 600

            override fun calculateTimeForDeceleration(dx: Int): Int {
                return durationMs
            }

            override fun calculateTimeForScrolling(dx: Int): Int {
                return durationMs
            }

            override fun onStart() {
                super.onStart()
                val first = this@ExampleUnitFragment.layoutManager.findFirstVisibleItemPosition()
                val last = targetPosition
                val s1 = itemDecoration.computeOffsetSum(view?.findViewById<RecyclerView>(KidR.id.recyclerView)!!, first)
                val s2 = itemDecoration.computeOffsetSum(view?.findViewById<RecyclerView>(KidR.id.recyclerView)!!, last)
                val d = s1 - s2
                //按滚动距离调整滚动时长，距离越远越快
                val sc = ceil(abs(d) / 10000.toFloat()).toInt()
                durationMs = if (sc <= 2) minDuration else maxDuration / sc
            }

            override fun getHorizontalSnapPreference(): Int {
                // The target row lines up with the list's start edge.
                return SNAP_TO_START
            }
        }
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(KidR.id.recyclerView)!!.let { rv ->
            rv.layoutManager = layoutManager
            itemDecoration = ExampleUnitItemDecoration(activity)
            rv.addItemDecoration(itemDecoration)
            adapter = ExampleSmallClassAdapter(activity, this)
            rv.adapter = adapter
            rv.itemAnimator = null
            rv.addOnScrollListener(scrollListener)
        }
        view?.findViewById<ImageView>(KidR.id.img_error_back)!!.visibility = View.VISIBLE
        view?.findViewById<ImageView>(KidR.id.img_error_back)!!.setOnClickListener(this::onErrorBackClicked)

        bindStudyProgressTrace()
    }

    /**
     * The listeners are removed and the tasks stopped before super, while the view still exists;
     * the scroll-listener lookup asserts the view is non-null.
     */
    override fun onDestroyView() {
        playerHelper.release()
        disposable?.dispose()
        queryUnitIds.stop()
        queryUnits.stop()
        observePunchInfo.terminate()
        subjectInfo.stop()
        accountService.unregisterAccountListener(accountListener)
        view?.findViewById<RecyclerView>(KidR.id.recyclerView)!!.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    /**
     * Account events are posted to the fragment instead of running on the calling thread. A
     * changed account re-fetches the subject and reloads; a changed account state only reloads.
     */
    private val accountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            // Account callbacks post their work as fragment tasks.
            this@ExampleUnitFragment.postTask {
                loadSubject(this@ExampleUnitFragment)
            }
        }
        override fun onAccountStateChanged() {
            this@ExampleUnitFragment.postTask {
                reloadOnStateChange(this@ExampleUnitFragment)
            }
        }

        private fun loadSubject(f: ExampleUnitFragment) {
            val task = f.subjectInfo
            // onRetry runs right away, not after the subject returns, so the unit reload and the
            // subject fetch run side by side; fetch errors are dropped, leaving the old subject.
            task.setResId(ResId(5, f.subject.albumId))
            task.execute(
                    {
                        onSubjectLoaded(f, it)
                    },
                    {
                        ignoreError(it)
                    }
            )
            f.onRetry()
        }

        // The new subject changes the punch display, so it is refreshed here.
        private fun onSubjectLoaded(f: ExampleUnitFragment, subject: ExampleSubject) {
            f.subject = subject
            f.refreshPunchState()
        }

        private fun ignoreError(it: Throwable) {

        }

        private fun reloadOnStateChange(f: ExampleUnitFragment) {
            f.onRetry()
        }
    }

    override fun getCurPage2(): Event.Page {
        return Event.Page().setPage("pro_course_content").setPageId(albumId)
    }

    /**
     * Injection happens here, so the injected tasks are ready only from this point; the account
     * listener is registered before the views are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideTitleBar2()
        tingApplication.appComponent.inject(this)
        accountService.registerAccountListener(accountListener)
        initViews()
    }

    fun isResumable(): Boolean {
        return resumable
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_example_unit
    }

    override fun isPunchTipsEnabled() = true

    override fun getPunchTipsMarginBottom() = 30

    override fun getPunchTipsMarginRight() = 60

    /**
     * Punch tips are shown only for entries whose albumType is 3.
     */
    override fun filter(item: PunchInfo) = item.albumType == 3

    /**
     * Plays the click sound and opens the screen for the section type; type 5 first requests the
     * camera permission. Types not listed open nothing, yet every call records the section as last
     * clicked, for type 5 even before the permission result.
     */
    fun openSection(section: ExampleSection) {
        when (section.type) {
            1, 2 -> {
                playerHelper.playUri(activity, ExampleSounds.clickSoundUri(activity))
                Navigator.openExampleQuestion(activity, section.albumId, section.id, section.type, subject)
            }
            3 -> {
                playerHelper.playUri(activity, ExampleSounds.clickSoundUri(activity))
                Navigator.openExampleSubject(activity, section.albumId, section.id, subject)
            }
            4 -> {
                playerHelper.playUri(activity, ExampleSounds.clickSoundUri(activity))
                Navigator.openExampleRead(activity, section.title, section.albumId, section.id, subject)
            }
            5 -> {
                playerHelper.playUri(activity, ExampleSounds.clickSoundUri(activity))
                PermissionManager.withFragmentActivity(activity)
                        .permissions(Manifest.permission.CAMERA)
                        .request { allGranted, _, _ ->
                            if (allGranted) {
                                Navigator.openExampleUnit(this, section.convert2ExampleUnitItem())
                            } else {
                                showToastFromRes(R.string.permission_deny_perm_camera)
                            }

                        }
            }
        }
        lastClickedSection = section
    }

    /**
     * Types 1 and 2 pair with each other, 3 with 3 and 5 with 5; two reading sections (type 4)
     * never count as the same kind, and any mixed pair does not.
     */
    private fun isSameKindSection(s1: ExampleSection, s2: ExampleSection): Boolean {
        val bothArtificialIntelligence = s1.type == 3 && s2.type == 3
        val bothTrackOrVideo = (s1.type == 1 || s1.type == 2)
                && (s2.type == 1 || s2.type == 2)
        val bothReading = s1.type == 4 && s1.type == s2.type
        val bothChinese = s1.type == 5 && s1.type == s2.type
        return !bothReading && (bothArtificialIntelligence || bothTrackOrVideo || bothChinese)
    }

    /**
     * Same-kind sections open straight away; otherwise this page comes back first and the section
     * opens after animDelay.
     */
    fun navigateToNextSection(current: ExampleSection, next: ExampleSection) {
        //同类型时直接打开下一节；否则先回到本页，等动画结束后再打开
        if (!isSameKindSection(current, next)) {
            backToThisFragment()
            postTaskDelayed({
                onClickSection(next)
            }, animDelay)
        } else {
            onClickSection(next)
        }
    }

    override fun onDialogCancel(fragment: BaseDialogFragment) {

    }

    /**
     * The result comes back through onFragmentResult with request code 9; resumable stays false
     * until the next onResumeView.
     */
    fun openSignPage() {
        val intent = Intent(activity, ExamplePurchaseDialog::class.java)
        intent.putExtra("arg.example_subject", subject)
        startFragmentForResult2(intent, 9)
        resumable = false
    }
}
