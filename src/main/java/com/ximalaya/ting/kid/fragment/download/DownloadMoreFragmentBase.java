package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.adapter.DownloadMoreAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.StorageUtils;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.widget.CenteredTextView;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.SetsChooseLayout;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class DownloadMoreFragmentBase extends SlideTitleFragment implements BaseDialogFragmentCallback {

	protected ToggleButton chooseToggle;
	protected SetsChooseLayout setsChooseLayout;
	protected XRecyclerView recyclerView;
	protected DownloadMoreAdapter adapter;
	protected TextView spaceTakeView;
	protected TextView downloadButton;
	protected TextView albumCountView;
	protected CenteredTextView selectAllButton;
	protected TextView editButton;

	protected TrackFilterCallback downloadCallback;

	private AlertDialog2 notOnShelfDialog;

	private ColorStateList spaceTakeDefaultColors;

	/**
	 * Builds one ResId per track from its album id. A null list gives an empty set.
	 */
	private Set<ResId> toResIdSet(List<DownloadTrack> tracks) {

		Set<ResId> resIds = new HashSet<>();
		if (tracks != null) {
			for (DownloadTrack track : tracks) {
				resIds.add(new ResId(100001, track.getAlbumId()));
			}
		}
		return resIds;

	}

	/**
	 * The adapter must already exist, because it is attached to the list here. onViewCreated
	 * creates it just before calling this method.
	 */
	private void initViews() {

		spaceTakeView = findChild(R.id.tv_space_take);
		// Captures the text colors before any error color is set, so updateDownloadInfo can
		// restore them when the selection fits in free space again.
		spaceTakeDefaultColors = spaceTakeView.getTextColors();
		recyclerView = findChild(R.id.recycler_view);
		selectAllButton = findChild(R.id.btn_select_all);
		downloadButton = findChild(R.id.btn_download);
		albumCountView = findChild(R.id.txt_album_count);
		chooseToggle = findChild(R.id.tgl_choose);
		setsChooseLayout = findChild(R.id.ll_sets_choose);

		editButton = (TextView) LayoutInflater.from(getContext())
				.inflate(R.layout.btn_edit, (ViewGroup) findChild(R.id.app_base_grp_title_right_extra), false);
		setRightExtraView(editButton);
		editButton.setText(getString(R.string.download_downloading));
		editButton.setTextColor(ContextCompat.getColor(activity, R.color.xn_yellow));

		recyclerView.setNoMore(true);
		recyclerView.setLayoutManager(new FaultLinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new ListBottomSpaceDivider(getContext(),
				getResources().getDimensionPixelOffset(R.dimen.floating_bar_height)));
	}

	/**
	 * Runs from the adapter's selection listener. It refreshes the size and button text first,
	 * then mirrors the adapter's checked state onto the select-all button.
	 */
	private void updateSelectAll(boolean isChecked, int selectedCount) {
		updateDownloadInfo(selectedCount);
		if (isChecked) {
			selectAllButton.setSelected(true);
		} else {
			selectAllButton.setSelected(false);
		}
	}

	/**
	 * The button's selected state decides the action, so a selected button clears everything and
	 * an unselected one selects all.
	 */
	private void onSelectAllClick(View v) {
		if (selectAllButton.isSelected()) {
			sendClickEvent(new Event.Item().setItem("un-select-all"));
			deselectAll();
		} else {
			sendClickEvent(new Event.Item().setItem("select-all"));
			selectAll();
		}
	}

	private void onDownloadConfirmed(List<DownloadTrack> selectedTracks) {
		doDownload(selectedTracks);
	}

	/**
	 * The list is captured before the asynchronous check, so the tracks downloaded are the ones
	 * selected at click time. Nothing is downloaded unless the checker invokes the callback.
	 */
	private void onDownloadClick(View v) {

		sendClickEvent(new Event.Item().setItem("download"));

		final List<DownloadTrack> selectedTracks = adapter.getSelectedTracks();
		CopyrightChecker.getInstance().checkMultipleResourcePlayNoDialog(toResIdSet(selectedTracks),
				() -> onDownloadConfirmed(selectedTracks));
	}

	private void onDownloadingClick(View v) {
		startFragment(new Intent(activity, DownloadingFragment.class));
	}

	private void selectAll() {
		adapter.selectAll();
		selectAllButton.setSelected(true);
	}

	private void deselectAll() {
		adapter.clearSelection();
		selectAllButton.setSelected(false);
	}

	private void bindListeners() {

		adapter.setOnDelSelectChangeListener((isChecked, selectedCount) -> updateSelectAll(isChecked, selectedCount));
		selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
		downloadButton.setOnClickListener(v -> onDownloadClick(v));
		editButton.setOnClickListener(v -> onDownloadingClick(v));
		// The callback is kept in a field so onDestroyView can unregister it.
		getDownloadTrackService().registerDownloadCallback(downloadCallback = new TrackFilterCallback(
				new DownloadTaskListener() {
					@Override
					public void notifyTasksChanged(List<DownloadTask> tasks) {
						onTracksAdded(tasks);
						refreshDownloadingButton();
					}

					@Override
					public void notifyTaskChanged(DownloadTask task) {
						// Treats each changed task as a DownloadTrack and hands it to the
						// subclass. The downloading count is then refreshed.
						updateTrackItem((DownloadTrack) task);
						refreshDownloadingButton();
					}
				}));
	}

	/**
	 * Called once for every track reported by the download service, whether it arrives as a batch
	 * or as a single change.
	 */
	protected abstract void updateTrackItem(DownloadTrack track);

	private void onTracksAdded(List<DownloadTask> tasks) {
		for (DownloadTrack track : DownloadTrack.convertIModels(tasks)) {
			updateTrackItem(track);
		}
	}

	/**
	 * The list must not be null. An empty list gives 0. For example, lengths of 3, 5 and 7 give
	 * 15.
	 */
	protected final long sumContentLength(List<DownloadTrack> tracks) {
		long total = 0;
		for (DownloadTrack track : tracks) {
			total += track.getContentLength();
		}
		return total;
	}

	/**
	 * Sets the texts for zero selected tracks and zero bytes, alongside the real free space.
	 */
	protected void initSpaceInfo() {
		String espaceSpace = CacheUtils.formatSize(StorageUtils.getExternalAvailableSpace());
		spaceTakeView.setText(getString(R.string.download_space_take_download_more, 0, "0M", espaceSpace));
		downloadButton.setText(getString(R.string.download_all_count, 0));
		refreshDownloadingButton();
	}

	protected final void refreshDownloadingButton() {
		// Service callbacks can arrive when the fragment has no context. Without this guard the
		// color lookups below would fail.
		if (getContext() == null) {
			return;
		}
		// 16: tracks that are still downloading
		List<DownloadTrack> tracks = getDownloadTrackService()
				.queryTracks(16);
		// A null result is treated the same as an empty one. Either way the button is disabled and
		// greyed.
		boolean hasDownloading = tracks != null && tracks.size() > 0;
		if (hasDownloading) {
			editButton.setEnabled(true);
			editButton.setTextColor(ContextCompat.getColor(getContext(), R.color.progress_color));
			editButton.setText(String.format(getString(R.string.downloading_tracks_count), tracks.size()));
		} else {
			editButton.setEnabled(false);
			editButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dim_foreground_light));
			editButton.setText(getString(R.string.download_downloading));
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.download_tracks;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_download_more;
	}

	@Override
	public Event.Page getCurPage2() {
		return new Event.Page()
				.setPage("me-download-more");
	}

	/**
	 * The dialog is built once and reused. It is not cancelable, so it can only close through its
	 * button, which triggers onDialogClick.
	 */
	protected void showNotOnShelfDialog() {

		if (notOnShelfDialog == null) {

			AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
			builder.setMessage(R.string.tips_album_not_on_shelf);
			builder.setLayoutId(R.layout.dlg_single_button);
			builder.setPositiveButton(R.string.album_not_on_shelf_confirm);
			builder.setCancelable(false);
			notOnShelfDialog = builder.build();
		}

		showDialog2(notOnShelfDialog, 1);
	}

	/**
	 * Recomputes the needed bytes from the adapter's current selection rather than from the count.
	 * For example, with 500 MB free and 600 MB selected, the size text turns to the error color
	 * and the button shows the no-space text disabled. With 100 MB selected, the normal colors
	 * come back and the button is enabled only if the count is non-zero.
	 */
	protected void updateDownloadInfo(int selectedCount) {

		long space = StorageUtils.getExternalAvailableSpace();
		long willTaken = sumContentLength(adapter.getSelectedTracks());

		String spaceStr = CacheUtils.formatSize(space);
		String willTakenStr = CacheUtils.formatSize(willTaken);

		spaceTakeView.setText(getString(R.string.download_space_take_download_more, selectedCount, willTakenStr, spaceStr));
		downloadButton.setText(getString(R.string.download_all_count, selectedCount));

		if (willTaken > space) {
			spaceTakeView.setTextColor(ContextCompat.getColor(activity, R.color.error));
			downloadButton.setText(getString(R.string.no_enough_space));
			downloadButton.setEnabled(false);
		} else {
			spaceTakeView.setTextColor(spaceTakeDefaultColors);
			downloadButton.setEnabled(selectedCount != 0);
		}
		// Clears the select-all highlight once nothing is selected.
		if (selectedCount == 0) {
			selectAllButton.setSelected(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering and cancelling pending checks stops callbacks from touching views after
		// they are gone. The null check covers the case where bindListeners never ran.
		if (downloadCallback != null) {
			getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
		}
		CopyrightChecker.getInstance().cancelChecks();
		super.onDestroyView();
	}

	protected abstract void doDownload(List<DownloadTrack> tracks);

	@Override
	public void onDialogClick(BaseDialogFragment dialogFragment, int button) {

		// Compares by identity, so only the not-on-shelf dialog closes this screen, whichever
		// button was pressed.
		if (dialogFragment == notOnShelfDialog) {
			popBack2();
		}
	}

	@Override
	public void onDialogShow(BaseDialogFragment dialogFragment) {

	}

	@Override
	public void onDialogCancel(BaseDialogFragment dialogFragment) {

	}

	@Override
	public void onDialogDismiss(BaseDialogFragment dialogFragment) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The order matters. The adapter is needed by initViews and bindListeners, and
		// initSpaceInfo writes to views that initViews looks up.
		adapter = new DownloadMoreAdapter(getActivity());
		adapter.setAccount(getAccountService().getCurrentAccount());

		initViews();
		bindListeners();
		initSpaceInfo();
	}

}
