/*
 * Shows the selected child's play records in a list and lets the user switch into an editing mode
 * where records can be selected and counted for deletion. onViewCreated finds the views, builds
 * the adapter and registers this fragment with that child's user data service. Each
 * onPlayRecordChanged callback stores the new list in pendingRecords and posts refreshRunnable, so
 * the update is applied later as a task. The editing flag drives refreshEditState, which keeps the
 * adapter's selection mode, the footer label, the bottom bar and the count text in step. The
 * listener is removed in onDestroyView before super runs.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.PlayRecordAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.common.FloatingBarController;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.widget.SpaceItemDecoration;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordFragment extends UpstairsFragment implements PlayRecordListener {

    TextView manageText;
    TextView footerText;
    private TextView countText;

    XRecyclerView recordList;
    LinearLayout bottomBar;

    private View emptyView;

    UserDataService userDataService;

    PlayRecordAdapter adapter;
    private boolean editing = false;

    /**
     * Holds only the newest list from onPlayRecordChanged until refreshRunnable runs; each
     * callback replaces it rather than merging.
     */
    List<PlayRecord> pendingRecords;
    /**
     * Starts empty, so the count reads 0 before any selection arrives.
     */
    List<PlayRecord> selectedRecords = new ArrayList<>();

    private OnItemClickListener<PlayRecord> itemClickListener = new PlayRecordItemClickListener(this);

    private PlayRecordAdapter.OnSelectedPlayRecordsChangedListener selectionListener = new PlayRecordSelectionListener(this);

    @Override
    protected int getTitleResId() {
        return R.string.title_play_record;
    }

    private View.OnClickListener clickListener = new PlayRecordClickListener(this);

    /**
     * Must run after every change to editing. Leaving edit mode also clears the adapter selection
     * through deselectAll. The count is then taken from selectedRecords, or 0 if it is null.
     */
    private void refreshEditState() {
        adapter.setSelectionMode(editing);
        footerText.setSelected(editing);
        footerText.setText(editing ? R.string.pb_cancel : R.string.pb_manage);
        bottomBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (!editing) {
            deselectAll();
        }
        updateCount(selectedRecords != null ? selectedRecords.size() : 0);
    }

    /**
     * Pushes 3, the same value getPlayerGravity returns while editing, so a later resume reapplies
     * the same gravity.
     */
    final void enterEditMode() {
        editing = true;
        if (activity instanceof FloatingBarController) {
            applyPlayerGravity(3);
        }
        refreshEditState();
    }

    /**
     * Pushes 1, matching getPlayerGravity outside edit mode.
     */
    final void exitEditMode() {
        editing = false;
        if (activity instanceof FloatingBarController) {
            applyPlayerGravity(1);
        }
        refreshEditState();
    }

    /**
     * manageText's selected state follows the select-all action, and deselectAll resets it.
     */
    final void selectAll() {
        adapter.selectAll();
        manageText.setSelected(true);
    }

    final void deselectAll() {
        adapter.clearSelection();
        manageText.setSelected(false);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_play_record;
    }

    /**
     * The page name is always me-history. The page id is the selected child's id plus -history, so
     * child 42 gives 42-history. With no selected child the id stays unset.
     */
    @Override
    public Event.Page scheduleStateUpdate() {
        Event.Page page = new Event.Page().setPage("me-history");
        Child child = getAccountService().getSelectedChild();
        if (child != null) {
            page.setPageId(String.valueOf(child.getId()) + "-history");
        }
        return page;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops further record callbacks from reaching a fragment whose
        // views are being torn down.
        userDataService.unregisterPlayRecordListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayRecordChanged(List<PlayRecord> playRecords) {
        LogUtil.log(logTag, playRecords.toString());
        pendingRecords = playRecords;
        // Only the reference is kept here, so several quick callbacks before the task runs leave
        // just the last list to apply.
        postTask(refreshRunnable);
    }

    private Runnable refreshRunnable = new PlayRecordRefreshRunnable(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = findView(R.id.count);
        manageText = findView(R.id.manage);
        emptyView = findView(R.id.empty);
        // The footer is inflated against status_bar for layout params only and is not attached. It
        // shares the click listener but is hidden at the end of this method.
        footerText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.footer_play_record, (ViewGroup) findView(R.id.status_bar), false);
        setBackgroundIfNone(footerText);
        footerText.setOnClickListener(clickListener);

        countText.setOnClickListener(clickListener);
        manageText.setOnClickListener(clickListener);

        recordList = findView(R.id.list);
        // No load-more and no pull refresh, so list content arrives only through the play record
        // listener.
        recordList.setNoMore(true);
        recordList.setPullRefreshEnabled(false);
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        recordList.addItemDecoration(new SpaceItemDecoration(getContext(),
                getResources().getDimensionPixelOffset(R.dimen.record_list_item_space)));

        bottomBar = findView(R.id.ll_bottom);
        findView(R.id.go_and_listen).setOnClickListener(v -> {
            sendItemClick("go-to-listen");
            Intent intent = new Intent(activity, MainFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key.show_listen_fragment", true);
            startFragment(intent);
        });

        adapter = new PlayRecordAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setSelectionListener(selectionListener);
        recordList.setAdapter(adapter);
        // The service is bound to whichever child is selected when the view is created; this
        // method does not rebind it later.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        userDataService.registerPlayRecordListener(this);

        footerText.setVisibility(View.GONE);
    }

    /**
     * Returns 3 while editing and 1 otherwise; PlayerCtlFragment reapplies this value on create
     * and on resume.
     */
    @Override
    public int getPlayerGravity() {
        return editing ? 3 : 1;
    }

    /**
     * The count view is disabled at 0, and bottom_delete is formatted with the size, so 2 selected
     * records fill the label with 2.
     */
    void updateCount(int size) {
        countText.setEnabled(size != 0);
        countText.setText(getContext().getString(R.string.bottom_delete, size));
    }
}
