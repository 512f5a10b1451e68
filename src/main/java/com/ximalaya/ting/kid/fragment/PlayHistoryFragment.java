/*
 * Lists the selected child's play records as a two-column grid or a single list and offers an edit
 * mode for selecting and deleting records. The fragment is its own PlayRecordListener: each update
 * is stored in records, and refreshTask applies it on a posted task, switching between the list
 * and an empty view. The edit button toggles edit mode. Edit mode turns on adapter selection,
 * shows the bottom bar with select-all and delete, and applies a different floating bar alignment.
 * The adapter reports selections back through selectionListener, which keeps the delete count
 * current, and deleting hands a copy of the selection to UserDataService.removePlayRecord.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.adapter.PlayRecordAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.common.FloatingBarController;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryFragment extends SlideTitleFragment implements PlayRecordListener {

    private PlayRecordAdapter adapter;
    /**
     * Read by getPlayerGravity, and changed only by enterEditMode and exitEditMode.
     */
    private boolean editMode = false;
    private XRecyclerView recyclerView;
    private List<PlayRecord> records;
    private UserDataService userDataService;
    private LinearLayout emptyView;
    private TextView editButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private View bottomGroup;
    /**
     * Replaced wholesale by the adapter's selection callback. It can be null, hence the null
     * checks wherever its size is read.
     */
    private List<PlayRecord> selectedRecords = new ArrayList<>();

    private OnItemClickListener<PlayRecord> itemClickListener = new OnItemClickListener.GuardedItemClickListener<PlayRecord>() {
        @Override
        public void handleItemClick(PlayRecord record) {
            // Sends an analytics event and a HOME_CARD trace with the album id and the play
            // history label as origin. Off-shelf albums then get a toast instead of navigation.
            sendClickEvent(new Event.Item()
                    .setItem("album")
                    .setItemId(record.albumId)
            );
            TraceParams params = new TraceParams();
            params.putString("extValue", String.valueOf(record.albumId));
            params.putString("origin", getString(R.string.lbl_play_history));
            TraceReporter.report(TraceEventId.HOME_CARD, record.albumName, params.toPairArray());
            if (!record.isOnShelf) {
                showToastFromRes(R.string.t_album_sold_out);
            } else {
                Navigator.playRecord(PlayHistoryFragment.this, record);
            }
        }
    };

    private PlayRecordAdapter.OnSelectedPlayRecordsChangedListener selectionListener =
            new PlayRecordAdapter.OnSelectedPlayRecordsChangedListener() {
                @Override
                public void onSelectedPlayRecordsChanged(List<PlayRecord> records) {
                    selectedRecords = records;
                    updateDeleteButton(selectedRecords == null ? 0 : selectedRecords.size());
                }
            };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == editButton) {
                // The edit button's selected state mirrors editMode (set in updateEditMode), so it
                // decides between finish and edit.
                if (editButton.isSelected()) {
                    sendClickEvent("finish");
                    exitEditMode();
                } else {
                    sendClickEvent("edit");
                    enterEditMode();
                }
            } else if (v.getId() == R.id.btn_delete) {
                sendClickEvent("delete");
                TraceReporter.report(TraceEventId.PLAY_HISTORY_DELETE, null);
                // A copy is taken so the service receives a snapshot that clearSelection and the
                // selection callback cannot change.
                List<PlayRecord> target = new ArrayList<>(selectedRecords);
                userDataService.removePlayRecord(target);
                adapter.clearSelection();
                selectAllButton.setSelected(false);
                updateDeleteButton(0);
            } else if (v.getId() == R.id.btn_select_all) {
                sendClickEvent("select-all");
                TraceReporter.report(TraceEventId.PLAY_HISTORY_SELECT_ALL, null);
                // Select-all toggles on the button's own selected state.
                if (selectAllButton.isSelected()) {
                    deselectAll();
                } else {
                    selectAll();
                }
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Null and empty lists both show the empty view, hide the edit button and leave edit
            // mode. exitEditMode runs even when not editing, re-applying alignment 1 and clearing
            // selection.
            if (records == null || records.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                exitEditMode();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
            }
            showContent();
            // The adapter gets the list in both cases, including null or empty.
            adapter.setRecords(records);
        }
    };

    @Override
    public Event.Page getCurPage2() {
        Event.Page page = new Event.Page().setPage("me-history");
        Child selectedChild = getAccountService().getSelectedChild();
        if (selectedChild != null) {
            // Example: a selected child with id 42 gives page id "42-history".
            page.setPageId(String.valueOf(selectedChild.getId()) + "-history");
        }
        return page;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, since userDataService was registered in onViewCreated.
        userDataService.unregisterPlayRecordListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_PLAY_HISTORY);
    }

    @Override
    public void onPlayRecordChanged(List<PlayRecord> newRecords) {
        // The list must be non-null because toString is called on it. The posted task reads the
        // newest value when it runs.
        Logger2.log(logTag, newRecords.toString());
        records = newRecords;
        postTask(refreshTask);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_PLAY_HISTORY);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with the title's right extra container as parent but not attached.
        // setRightExtraView then places it.
        View actionView = LayoutInflater.from(getContext())
                .inflate(R.layout.btn_edit, findChild(R.id.app_base_grp_title_right_extra), false);
        deleteButton = findChild(R.id.btn_delete);
        selectAllButton = findChild(R.id.btn_select_all);
        bottomGroup = findChild(R.id.grp_bottom);
        editButton = (TextView) actionView;
        setRightExtraView(actionView);
        editButton.setOnClickListener(actionClickListener);
        deleteButton.setOnClickListener(actionClickListener);
        selectAllButton.setOnClickListener(actionClickListener);
        recyclerView = findChild(R.id.recycler_view);
        // Pull refresh and loading more are off, so the list changes only through
        // onPlayRecordChanged.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
        emptyView = findChild(R.id.empty_view);
        findChild(R.id.btn_action).setOnClickListener(this::onGoToListenClick);
        adapter = new PlayRecordAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(adapter);
        // The service for the selected child is fetched once. The listener is registered last,
        // after the adapter and views exist, so refreshTask always finds them.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        userDataService.registerPlayRecordListener(this);
        // Stays hidden until refreshTask sees a non-empty list.
        editButton.setVisibility(View.GONE);
    }

    @Override
    public int getPlayerGravity() {
        // 3 while editing, 1 otherwise, matching the values enterEditMode and exitEditMode apply.
        return editMode ? 3 : 1;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_play_record;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lbl_play_history;
    }

    private void updateEditMode() {
        // The trace reads the button text before it is changed below, so entering edit mode
        // reports the edit label and leaving reports the finish label.
        TraceReporter.report(TraceEventId.PLAY_HISTORY_EDIT, null,
                Pair.create("title", editButton.getText().toString()));
        adapter.setSelectionMode(editMode);
        editButton.setSelected(editMode);
        editButton.setText(editMode ? R.string.finish : R.string.edit);
        bottomGroup.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Leaving edit mode deselects everything before the delete count is recomputed.
        if (!editMode) {
            deselectAll();
        }
        updateDeleteButton(selectedRecords == null ? 0 : selectedRecords.size());
    }

    private void enterEditMode() {
        editMode = true;
        // The alignment is applied only when the activity is a FloatingBarController, then the
        // views follow editMode.
        if (activity instanceof FloatingBarController) {
            applyPlayerGravity(3);
        }
        updateEditMode();
    }

    private void exitEditMode() {
        editMode = false;
        if (activity instanceof FloatingBarController) {
            applyPlayerGravity(1);
        }
        updateEditMode();
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // The grid spacing uses span 2 to match the GridLayoutManager in createLayoutManager. The
        // list adds bottom space of floating_bar_height.
        if (isLandscape()) {
            return new GridSpacingDecoration2(
                    2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            return new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            return new GridLayoutManager(activity, 2);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    private void onGoToListenClick(View v) {
        sendClickEvent("go-to-listen");
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    private void selectAll() {
        adapter.selectAll();
        selectAllButton.setSelected(true);
    }

    private void deselectAll() {
        adapter.deselectAll();
        selectAllButton.setSelected(false);
    }

    private void updateDeleteButton(int count) {
        // Delete is disabled at zero. With 3 selected, the label is fmt_delete formatted with 3.
        deleteButton.setEnabled(count != 0);
        deleteButton.setText(getContext().getString(R.string.fmt_delete, count));
    }
}
