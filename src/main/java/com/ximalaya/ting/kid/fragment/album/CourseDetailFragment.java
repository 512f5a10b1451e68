/*
 * Shows a course's units in a paged recycler list and sends taps on records, tests and unit folds
 * to analytics, navigation or purchase prompts. onCreate reads the course and an optional
 * limit-free album from the arguments. onViewCreated builds the list from two delegate adapters
 * and subscribes to the shared CourseProgressViewModel. onRetry creates the
 * CourseUnitListViewModel on first use and starts loading, and each page then arrives in
 * onCourseUnitsLoaded. That method updates the adapters, the pull and load-more switches and the
 * one-time scroll to the last studied unit. Purchase and limit-free actions go to the parent
 * fragment, but only when it is a CourseFragment.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.OnClick;

import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.CourseRecordAdapter;
import com.ximalaya.ting.kid.adapter.CourseUnitAdapter;
import com.ximalaya.ting.kid.adapter.CourseUpdateAdapter;
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager;
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.channel.CourseProgressViewModel;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.util.CountFormatter;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.dialog.PurchaseDialog;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.HashMap;
import java.util.List;

public class CourseDetailFragment extends BaseAnalyticsFragment implements BaseDialogFragmentCallback {

    XRecyclerView recyclerView;

    private CourseDetail courseDetail;
    private CourseUnitAdapter unitAdapter;
    private CourseUpdateAdapter updateAdapter;
    /**
     * Null when no limit-free album was passed; every use checks for null before calling
     * isUnlocking.
     */
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;

    /**
     * Keeps the scroll to the last studied unit to a single time, so later page loads do not move
     * the list again.
     */
    private boolean hasScrolledToTarget;

    private CourseUnitListViewModel viewModel;

    private CourseRecordAdapter.onRecordClickListener recordClickListener = new CourseRecordAdapter.onRecordClickListener() {
        @Override
        public void onRecordClick(CourseUnit unit, CourseUnitRecord record) {
            sendClickEvent(new Event.Item()
                    .setItem(record.isVideo() ? "video" : "track")
                    .setItemId(record.getRecordId())
                    .setModule("course_list")
                    .setModuleId(unit.getUnitIndex()));

            // A record opens when its unit is authorized or a try-out, or the course has VIP type
            // 0. Otherwise an active limit-free unlock, or any VIP type other than 2, shows the
            // VIP dialog. For example, VIP type 2 with no unlock running calls the parent's
            // purchaseAlbum instead.
            if (unit.isAuthorized() || unit.isTryOut() || courseDetail.getVipType() == 0) {
                Navigator.openCourseUnitDetailWithAlbum(CourseDetailFragment.this,
                        record.getAlbumId(), courseDetail.getCourseId(), unit.getId(), record.getRecordId(), limitFreeAlbum);
            } else {
                if ((limitFreeAlbum != null && limitFreeAlbum.isUnlocking())
                        || courseDetail.getVipType() != 2
                        ) {
                    showVipDialog();
                } else {
                    showParentVipPrompt();
                }
            }
        }

        @Override
        public void onTestClick(CourseUnit unit, long testId) {
            sendClickEvent(new Event.Item()
                    .setItem("test")
                    .setItemId(testId)
                    .setModule("course_list")
                    .setModuleId(unit.getUnitIndex()));

            // Login is checked before access, so a guest is sent to login even for a free test.
            if (!getAccountService().hasLogin()) {
                Navigator.openLogin();
                return;
            }
            if (unit.isAuthorized() || unit.isTryOut() || courseDetail.getVipType() == 0) {
                Navigator.openQuiz(activity, new ResId(3, testId,
                                courseDetail.getCourseId(), unit.getId(), courseDetail.getAlbumId()),
                        unit.getUnitIndex());
            } else {
                // Unlike record clicks, this branch does not look at the limit-free album: VIP
                // type 2 always goes to the parent purchase prompt.
                if (courseDetail.getVipType() == 2) {
                    showParentVipPrompt();
                } else {
                    showVipDialog();
                }
            }
        }
    };

    private CourseUnitAdapter.OnUnitClickListener unitClickListener =
            (unit, unfolded) -> reportUnitFold(unit, unfolded);

    private PurchaseDialog vipDialog;

    /**
     * Bound by CourseDetailFragment_ViewBinding to the error view's click, so tapping it retries
     * the load.
     */
    @OnClick
    public void onErrorViewClick() {
        showErrorState();
        onRetry();
    }

    private void initRecyclerView() {
        // The list view is looked up here rather than by the binding class, so this must run after
        // the view is created.
        recyclerView = findChild(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLoadingMoreEnabled(true);

        // Both delegates share one adapter, so a single notifyDataSetChanged on it refreshes the
        // unit rows and the update row.
        DelegateAdapterManager manager = new DelegateAdapterManager<>();
        DelegateRecyclerAdapter adapter = new DelegateRecyclerAdapter(manager);
        recyclerView.setAdapter(adapter);

        unitAdapter = new CourseUnitAdapter(getContext());
        updateAdapter = new CourseUpdateAdapter(getContext());
        manager.addDelegate(unitAdapter);
        manager.addDelegate(updateAdapter);

        unitAdapter.setRecordClickListener(recordClickListener);
        unitAdapter.setUnitClickListener(unitClickListener);

        // courseDetail is only set from the arguments in onCreate, so this guard keeps the
        // dereference away when there are none. The adapter is primed with the last studied record
        // and unit so that selectDefaultUnit can find them later.
        if (getArguments() != null) {
            long recordId = courseDetail.getLastStudyRecordId();
            long unitId = courseDetail.getLastStudyUnitId();
            long courseId = courseDetail.getCourseId();
            unitAdapter.setSelectionState(recordId, unitId, courseId);
        }
    }

    private void reportUnitFold(CourseUnit unit, boolean unfolded) {
        sendClickEvent(new Event.Item()
                .setItem(unfolded ? "unfold" : "pack_up")
                .setModule("course_list")
                .setModuleId(unit.getUnitIndex()));
    }

    /**
     * Receives the records LiveData from CourseProgressViewModel and hands it to the adapter as
     * its progress map. The whole list is then redrawn.
     */
    private void updateProgressMap(HashMap map) {
        unitAdapter.setResProgressMap(map);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Receives the progress LiveData and hands it to the adapter as its count map, then redraws
     * the list.
     */
    private void updateStateMap(HashMap map) {
        unitAdapter.setResCountMap(map);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void showParentVipPrompt() {
        // Does nothing when this fragment is not hosted by a CourseFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof CourseFragment) {
            ((CourseFragment) parentFragment).purchaseAlbum();
        }
    }

    private void onCourseUnitsLoaded(List<CourseUnit> units) {
        // Asks the shared progress model to load records for these units; its results come back
        // through the observers set in onViewCreated.
        CourseProgressViewModel.getInstance().loadRecords(courseDetail, units);

        unitAdapter.setUnits(units);

        // The update row shows only on the page with no earlier units, and only while the course
        // is still being updated.
        boolean hideUpdateItem = viewModel.hasPrevious() || courseDetail.isCourseUpdateFinish();
        updateAdapter.setHidden(hideUpdateItem);

        // selectDefaultUnit returns the adapter position to scroll to, or -1 when there is none,
        // which scrollToLastStudyUnit skips.
        int defaultScrollPosition = unitAdapter.selectDefaultUnit();

        // Both refresh and load-more indicators are ended, whichever of the two started this load.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Pull-to-refresh is enabled while there is a next page and load-more while there is a
        // previous page, matching the listener in onViewCreated.
        recyclerView.setPullRefreshEnabled(viewModel.hasNext());
        recyclerView.setLoadingMoreEnabled(viewModel.hasPrevious());
        recyclerView.setNoMore(!viewModel.hasPrevious());

        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        scrollToLastStudyUnit(defaultScrollPosition);

        showContent();
    }

    private void scrollToLastStudyUnit(int scrollPosition) {
        if (hasScrolledToTarget) {
            return;
        }

        // Runs only when getCurrentPage returns 2, so that 2 - 1 == 1. smoothScrollToPosition is
        // followed by scrollToPositionWithOffset with offset 0, which puts the unit at the top of
        // the list.
        if (scrollPosition != -1 && viewModel.getCurrentPage() - 1 == 1) {
            recyclerView.smoothScrollToPosition(scrollPosition);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
            hasScrolledToTarget = true;
        }
    }

    @Override
    protected void onRetry() {
        // The view model and its observer are created only once, so repeated retries do not add
        // observers. This needs courseDetail from onCreate.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(CourseUnitListViewModel.class);
            viewModel.setParams(courseDetail.getAlbumId(), courseDetail.getCourseId());
            viewModel.getUnits().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<CourseUnit>>() {
                @Override
                public void onDataChange(List<CourseUnit> data) {
                    onCourseUnitsLoaded(data);
                }

                @Override
                public void onError(Throwable t) {
                    showErrorFor(t);
                }
            }));
        }
        // Clears the shared progress state before reloading, so records from an earlier load are
        // not mixed in.
        CourseProgressViewModel.getInstance().reset();
        viewModel.startLoad();
        viewModel.refresh();
    }

    private void showVipDialog() {
        // One dialog instance is reused; each call rewrites its texts and then calls refreshViews
        // before showing it.
        if (vipDialog == null) {
            vipDialog = new PurchaseDialog();
        }
        PurchaseDialog dialog = vipDialog;
        dialog.setNameText(courseDetail.getTitle());
        dialog.setCoverUrl(courseDetail.getCoverPath());
        // The description and tips are set only for VIP type 1.
        if (courseDetail.getVipType() == 1) {
            dialog.setDescText(String.format(getString(R.string.fmt_listen_with_others),
                     CountFormatter.formatCount(courseDetail.getJoinUserCount())));
            dialog.setTipsText(getString(R.string.hint_open_membership_for_course));
            dialog.setPositiveText(Html.fromHtml(getString(R.string.open_membership)));
        }

        // While a limit-free unlock is running, the button text shows the remaining time;
        // otherwise it is the VIP purchase text.
        String mainText = (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) ?
                VipTextUtils.getLimitFreeButtonText(limitFreeAlbum.getRemainingTimeText())
                : VipTextUtils.getVipPurchaseText();
        dialog.setPositiveText(mainText);

        dialog.refreshViews();
        showDialog2(dialog, 1);
    }

    @Override
    public Event.Page getCurPage2() {
        // Page data for analytics comes from the parent, which must be a BaseAnalyticsFragment or
        // the cast throws; with no parent the result is null.
        if (getParentFragment() == null) {
            return null;
        }
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }


    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
        // Only cancelling the VIP dialog is logged; other dialogs using this callback are ignored.
        if (dialog == vipDialog) {
            sendClickEvent(new Event.Item()
                    .setModule("vip-window")
                    .setItem("close"));
        }
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // The positive button on the VIP dialog claims the limit-free offer while it is unlocking,
        // and otherwise goes to the parent purchase flow. The purchase event is logged only for
        // VIP type 1.
        if (dialog == vipDialog && which == AlertDialog.BUTTON_POSITIVE) {
            if (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) {
                if (getParentFragment() instanceof CourseFragment) {
                    ((CourseFragment) getParentFragment()).claimLimitFree();
                }
            } else {
                showParentVipPrompt();
            }

            if (courseDetail.getVipType() == 1) {
                sendClickEvent(new Event.Item()
                        .setModule("vip-window")
                        .setItem("purchase"));
            }
        }
    }

    public void playFirstAvailableRecord() {
        // Returns early if the view is not set up yet, if no units are loaded, or if the first
        // unit is neither authorized nor a try-out. Only the first unit is searched, and the first
        // authorized or try-out record in it is opened. If no record qualifies, nothing happens.
        if (unitAdapter == null) {
            return;
        }
        List<CourseUnit> list = unitAdapter.getUnits();
        if (list == null || list.size() == 0) {
            return;
        }
        CourseUnit unit = list.get(0);
        if (!unit.isAuthorized() && !unit.isTryOut()) {
            return;
        }
        for (CourseUnitRecord record : unit.getRecordList()) {
            if (record.isAuthorized() || record.isTryOut()) {
                Navigator.openCourseUnitDetailWithAlbum(this,
                        record.getAlbumId(), courseDetail.getCourseId(), unit.getId(), record.getRecordId(), limitFreeAlbum);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, courseDetail stays null, and onRetry and the click handlers would
            // then fail when they use it.
            courseDetail = (CourseDetail) getArguments().getParcelable("arg.course");
            limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) getArguments().getSerializable("arg.limit_album");
        }
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
    }


    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // initRecyclerView must run first because the listener and observers below use
        // recyclerView.
        initRecyclerView();
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads the next page and load-more calls refresh. Both use
                // viewModel, which exists only after onRetry has run.
                viewModel.loadNextPage();
            }

            @Override
            public void onLoadMore() {
                viewModel.refresh();
            }
        });

        // Observers are tied to this fragment's lifecycle, so updates stop when it is destroyed.
        CourseProgressViewModel.getInstance().getRecordsLiveData().observe(this,
                this::updateProgressMap);
        CourseProgressViewModel.getInstance().getProgressLiveData().observe(this,
                this::updateStateMap);
    }


    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    /**
     * Marks the page as a child fragment, with no enter animation, title bar, swipe or page-view
     * event of its own.
     */
    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_sub_view_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_course_detail;
    }
}
