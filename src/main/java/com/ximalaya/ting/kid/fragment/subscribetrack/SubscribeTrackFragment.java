/*
 * Lists the selected child's subscribed tracks, highlights the one the player is on, and refreshes
 * rows as downloads change. A view model's live data fills the adapter and switches between the
 * empty view and the list with its count header. Pull-to-refresh, retry and collection changes all
 * go through loadSubscribeTracks. Player events start once a handle is created asynchronously, and
 * they post tasks that read currentMedia, which onScheduled keeps current. onViewCreated must run
 * initViews before bindListeners and initServices, and onDestroyView undoes their registrations.
 */
package com.ximalaya.ting.kid.fragment.subscribetrack;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.adapter.SubscribeTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.fragment.download.SubscribeTrackDownloadFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.search.viewmodel.SubscribeTrackListViewModel;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.ximalaya.ting.kid.widget.popup.SubsTrackPopupWindow;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * Implements CollectionStateListener so collection changes trigger a reload, and
 * BaseDialogFragmentCallback so the positive button of the dialog held in the dialog field opens
 * the VIP purchase page.
 */
public class SubscribeTrackFragment extends BaseAnalyticsFragment implements CollectionStateListener, BaseDialogFragmentCallback {

    private XRecyclerView recyclerView;
    private View emptyView;
    private TextView trackCountText;
    private RelativeLayout downloadHeadLayout;
    private SubscribeTrackAdapter adapter;
    /**
     * Latest list delivered by the view model; it is null until the first load, and onPlayAllClick
     * does nothing while it is null or empty.
     */
    private List<SubscribeTrack> tracks;
    /**
     * Created lazily on the first loadSubscribeTracks call, so the live-data observer is attached
     * only once.
     */
    private SubscribeTrackListViewModel viewModel;
    /**
     * Set asynchronously by playerHandleCreatedListener and null until then, which is why
     * onDestroyView checks it before releasing.
     */
    private PlayerHandle playerHandle;
    /**
     * Last media the player scheduled; the posted refresh tasks and onDialogClick read it, and it
     * stays null until the first onScheduled.
     */
    private Media currentMedia;
    private SubsTrackPopupWindow morePopupWindow;
    private SharePopupWindow sharePopupWindow;
    /**
     * Kept so that onDestroyView can unregister the same callback instance that bindListeners
     * registered.
     */
    private TrackFilterCallback downloadCallback;
    private UserDataService userDataService;
    private VipPurchaseDialog dialog;

    /**
     * Package-visible so SubscribeTrackFragmentBinder can assign it; onUnsubscribe copies it for
     * each request and onDestroy cancels it.
     */
    RemoveCollectionTask collectionOperation;

    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener
            = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle handle) {
            // The handle is stored first because refreshPlayingState reads playerHandle to compute
            // the active flag.
            playerHandle = handle;
            Media currentMedia = playerHandle.getCurrentMedia();
            // Marks the row that is already playing when the handle arrives, since media scheduled
            // earlier may produce no further state event.
            if (currentMedia != null && currentMedia instanceof ConcreteTrack) {
                ConcreteTrack track = (ConcreteTrack) currentMedia;
                refreshPlayingState(track);
            }
            // The listener is added after the initial refresh; from here on, changes reach the
            // adapter only through the posted tasks below.
            playerHandle.addPlayerStateListener(playerStateListener);
        }
    };

    /**
     * Posted on every player state change; it re-marks the current track's row using the player's
     * active flag.
     */
    private Runnable stateRefreshTask = new Runnable() {

        @Override
        public void run() {
            if (!(currentMedia instanceof ConcreteTrack)) {
                return;
            }
            ConcreteTrack track = (ConcreteTrack) currentMedia;
            refreshPlayingState(track);
        }

    };

    /**
     * Posted on pause; it re-evaluates the active flag for the current track's row in the same way
     * as stateRefreshTask.
     */
    private Runnable pauseRefreshTask = new Runnable() {

        @Override
        public void run() {
            if (!(currentMedia instanceof ConcreteTrack)) {
                return;
            }
            ConcreteTrack track = (ConcreteTrack) currentMedia;
            if (track != null) {
                adapter.setPlayingTrack(track.getTrackId(), PlayerControls.isActive(playerHandle));
            }
        }
    };

    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            // The callbacks only post work; the adapter is touched from the posted task rather
            // than from inside the listener.
            postTask(stateRefreshTask);
        }

        @Override
        public void onPaused(Media media, Barrier barrier) {
            postTask(pauseRefreshTask);
        }

        @Override
        public void onScheduled(Media media) {
            // Only records the media; no row is updated until a state or pause event posts a
            // refresh.
            currentMedia = media;
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_subscribe_track;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onRetry() {
        // Retrying from the error state repeats the full load, which calls initLoader and refresh
        // again.
        loadSubscribeTracks();
    }

    @Override
    public Event.Page getCurPage2() {
        // Reports the parent's page for analytics; the cast requires the parent to be a
        // BaseAnalyticsFragment.
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    @Override
    public void onCollectionStateChanged(boolean collected, final ResId id) {
        // The handling is posted, so the reload runs through postTask rather than inside the
        // service's notification.
        postTask(()-> SubscribeTrackFragment.this.onSubscribeChanged(id));
    }

    private void onSubscribeChanged(ResId id) {
        // Only resource type 6 affects this list, the same type onUnsubscribe uses when it builds
        // its ResId; other collection changes are ignored.
        if (id.getResType() != 6){
            return;
        }

        // A stopped view reloads directly; otherwise recyclerView.refresh() takes the
        // pull-to-refresh path, which reaches loadSubscribeTracks through onRefresh.
        if (isViewStopped()){
            loadSubscribeTracks();
        } else {
            recyclerView.refresh();
        }
    }

    private ShareContent buildShareInfo(Bitmap bitmap, SubscribeTrack track) {
        ShareContent info = new ShareContent();
        info.setTitle(track.getRecordTitle());
        info.setContent(track.getTitle());
        info.setUrl(getAccountService().getTrackShareUrl(
                track.getAlbumId(), track.getTrackId())
        );
        // A VIP track that is not a try-out is shared with type 3 and no audio URL; every other
        // track gets type 0 plus its play path as the audio URL.
        if (track.isVip() && !track.isRecordIsTryOut()) {
            info.setShareType(3);
        } else {
            info.setShareType(0);
            info.setAudioUrl(track.getPlayPath());
        }
        // A missing cover leaves the thumbnail unset; otherwise the bitmap is compressed with the
        // limit 32 passed to compressToPngSize.
        if (bitmap != null) {
            info.setThumbData(BitmapUtils.compressToPngSize(bitmap, 32));
        }
        return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are injected right after super.onCreate, before onViewCreated uses the
        // services.
        getTingApplication().getAppComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the fragment's own template task before the fragment is destroyed.
        collectionOperation.cancel();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bindListeners uses the adapter and recycler view built by initViews,
        // and initServices creates the popup that onMoreClick shows.
        initViews();
        bindListeners();
        initServices();
    }

    @Override
    public void onDestroyView() {
        // Each teardown mirrors a registration or creation from bindListeners or initServices; the
        // null checks cover a handle that never arrived or popups never created.
        if (playerHandle != null) {
            playerHandle.release();
        }
        if (morePopupWindow != null) {
            morePopupWindow.destroy();
        }
        if (sharePopupWindow != null) {
            sharePopupWindow.destroy();
        }
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        // Removes the listener registered in initServices, so a destroyed view receives no more
        // reload requests.
        userDataService.removeCollectionStateListener(this);
        super.onDestroyView();
    }

    private void updateDownloadHeader(int trackCount) {
        // The data callback can arrive while the fragment is detached; without a context,
        // getString would fail, so the update is skipped.
        if (getContext() == null) {
            return;
        }
        // Zero tracks shows only the empty view. A count of 12, for example, hides the empty view,
        // shows the header and list, and formats 12 into the count string.
        if (trackCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            downloadHeadLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            downloadHeadLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            trackCountText.setText(String.format(
                    getString(R.string.download_tracks_count), trackCount));
        }
    }

    private void initViews() {
        emptyView = findChild(R.id.empty_view);
        trackCountText = findChild(R.id.tv_subscribe_track_count);
        downloadHeadLayout = findChild(R.id.fl_track_download_head);

        // Hides the download-all entry when the download preference is off; bindListeners still
        // attaches its click listener.
        if (!AppPreferences.getDefault().isOpenDown()) {
            findChild(R.id.tv_download_all).setVisibility(View.GONE);
        }

        findChild(R.id.tv_play_all).setOnClickListener((view -> {
            onPlayAllClick(view);
        }));

        recyclerView = findChild(R.id.recycler_view);
        // Starts with no-more set so the footer does not load before the first page arrives;
        // onDataChange later sets it from hasMore.
        recyclerView.setNoMore(true);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new SubscribeTrackAdapter(getContext());
        recyclerView.setAdapter(adapter);

    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        RecyclerView.ItemDecoration decoration = null;
        // Landscape uses a two-column grid with spacing; portrait uses a single list whose bottom
        // spacer equals the floating bar height.
        if (isLandscape()) {
            decoration = new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            decoration = new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }

        return decoration;
    }

    /**
     * Must agree with createItemDecoration: both branch on isLandscape, so the grid spacing
     * matches the two-column layout.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layoutManager = null;
        if (isLandscape()) {
            layoutManager = new GridLayoutManager(activity, 2);
        } else {
            layoutManager = new LinearLayoutManager(activity);
        }

        return layoutManager;
    }

    private void initServices(){
        // Collection data is scoped to the selected child, so the listener is registered on that
        // child's service.
        userDataService = getAccountService().getUserDataService(
                getAccountService().getSelectedChild());

        userDataService.addCollectionStateListener(this);

        // The popup receives the account's VIP flag at this moment; it is refreshed only when the
        // view is created again.
        morePopupWindow = new SubsTrackPopupWindow(((BaseActivity) getActivity()),getAccountService().isCurrentAccountVip());
        morePopupWindow.setMoreListener(subsTrackMoreListener);
        morePopupWindow.setOnDismissListener(()->logMoreCancel());
    }

    private void logMoreCancel() {
        sendClickEvent(new Event.Item().setModule("moreTrack")
                .setItem("cancel"));
    }

    private void onPlayAllClick(View v) {
        // There is nothing to play without loaded tracks; otherwise playback opens from the first
        // track in the list.
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        sendClickEvent(new Event.Item()
                .setItem("playAll")
                .setModule("track"));

        Navigator.openFavoriteTrack(this, tracks.get(0));
    }

    private void onDownloadAllClick(View v) {
        sendClickEvent(new Event.Item()
                .setItem("downloadAll")
                .setModule("track"));

        startFragment(new Intent(activity, SubscribeTrackDownloadFragment.class));
    }

    /**
     * Null-tolerant helper shared by the handle-created listener and stateRefreshTask.
     */
    private void refreshPlayingState(ConcreteTrack track) {
        if (track == null) {
            return;
        }

        adapter.setPlayingTrack(track.getTrackId(), PlayerControls.isActive(playerHandle));
    }

    private void loadSubscribeTracks() {
        // The view model and its observer are set up once; later calls only restart loading with
        // initLoader and refresh.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SubscribeTrackListViewModel.class);
            viewModel.getSubscribeTracks().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<SubscribeTrack>>() {
                @Override
                public void onDataChange(List<SubscribeTrack> data) {
                    // Each delivery replaces the whole list, ends both the refresh and load-more
                    // indicators, and sets no-more from hasMore.
                    tracks = data;
                    showContent();
                    adapter.setTracks(tracks);
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    recyclerView.setLoadingMoreEnabled(true);
                    recyclerView.setNoMore(!viewModel.hasMore());
                    // The header shows the view model's track count rather than tracks.size().
                    updateDownloadHeader(viewModel.getTrackCount());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable throwable) {
                    showErrorFor(throwable);
                }
            }));
        }
        // onLoadMore also uses initLoader when more pages exist.
        viewModel.initLoader();
        viewModel.refresh();
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(new SubscribeTrackAdapter.GuardedItemClickListener() {
            @Override
            public void onTrackSelected(SubscribeTrack track) {
                // Off-shelf tracks are neither opened nor logged.
                if (track.isOutOfShelf()){
                    return;
                }
                sendClickEvent(new Event.Item().setItemId(track.getTrackId())
                        .setItem("track").setModule("track"));

                Navigator.openFavoriteTrack(SubscribeTrackFragment.this, track);
            }

            @Override
            public void onMoreClick(SubscribeTrack track, int position) {
                sendClickEvent(new Event.Item().setModule("track")
                        .setItem("more").setItemId(track.getTrackId()));

                morePopupWindow.bindTrack(track, position);
                morePopupWindow.showAtBottom();
            }
        });

        findChild(R.id.tv_download_all).setOnClickListener(this::onDownloadAllClick);
        // The callback is stored in downloadCallback in the same expression, so onDestroyView can
        // unregister this exact instance.
        getDownloadTrackService().registerDownloadCallback(downloadCallback = new TrackFilterCallback(
                new DownloadTaskListener() {
                    @Override
                    public void notifyTasksChanged(List<DownloadTask> tasks) {
                        // Every converted task refreshes its row; notifyTaskChanged handles a
                        // single task only when it is a DownloadTrack.
                        List<DownloadTrack> downloadTracks = DownloadTrack.convertIModels(tasks);
                        for (DownloadTrack track : downloadTracks) {
                            adapter.refreshTrack(track);
                        }
                    }

                    @Override
                    public void notifyTaskChanged(DownloadTask task) {
                        if (task instanceof DownloadTrack) {
                            adapter.refreshTrack(((DownloadTrack) task));
                        }
                    }
                }));

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadSubscribeTracks();
            }

            @Override
            public void onLoadMore() {
                // When no more pages exist, the footer is just closed so the list stops waiting.
                if (viewModel.hasMore()) {
                    viewModel.initLoader();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        // The handle may arrive later; playerHandleCreatedListener then stores it and attaches the
        // state listener.
        getTingApplication().getPlayerHelper().addListener(playerHandleCreatedListener);
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Only the positive button of this fragment's own dialog acts; the album id stays -1 when
        // the current media is not a ConcreteTrack.
        if (dialog == this.dialog && which == DialogInterface.BUTTON_POSITIVE) {
            long albumId = -1;
            if (currentMedia instanceof ConcreteTrack) {
                albumId = ((ConcreteTrack) currentMedia).getAlbumId();
            }
            Navigator.openVipPurchaseFrom(this, albumId);
        }
    }

    private void showShareDialog(Bitmap icon, SubscribeTrack selTrack) {
        // The share popup is created on first use, reused after that, and destroyed in
        // onDestroyView.
        if (sharePopupWindow == null){
            sharePopupWindow = new SharePopupWindow(((BaseActivity) getActivity()));
        }
        ShareContent shareContent = buildShareInfo(icon, selTrack);
        sharePopupWindow.setShareContent(shareContent);
        sharePopupWindow.showAtBottom();
    }


    private SubsTrackPopupWindow.OnSubsTrackMoreListener subsTrackMoreListener = new SubsTrackPopupWindow.OnSubsTrackMoreListener() {

        @Override
        public void onDownload(SubscribeTrack track) {
            sendClickEvent(new Event.Item().setModule("moreTrack")
                    .setItem("download").setItemId(track.getTrackId()));

            // Record status 0 or a deleted record shows the not-on-shelf toast and returns before
            // the second click event and the download request.
            if (track.getRecordStatus() == 0 || track.isRecordIsDelete()){
                showToastFromRes(R.string.tips_album_not_on_shelf);
                return;
            }
            // The download is handed to the hosting activity, which is cast to MainActivity.
            if (getActivity() != null) {
                sendClickEvent(new Event.Item().setItemId(track.getTrackId()).setItem("download").setModule("track"));
                ((MainActivity) getActivity()).downloadTrack(track.getAlbumId(), track.getTrackId());
            }
        }

        @Override
        public void onUnsubscribe(SubscribeTrack track) {
            sendClickEvent(new Event.Item().setModule("moreTrack")
                    .setItem("unsubscribe-track").setItemId(track.getTrackId()));

            // Each unsubscribe copies the injected task and gives the copy its own type-6 ResId
            // built from the track and album ids.
            RemoveCollectionTask collectionTask = collectionOperation.copy();
            collectionTask.setResId(new ResId(6,track.getTrackId(), track.getAlbumId()));
            collectionTask.start();
        }

        @Override
        public void onShare(SubscribeTrack track) {
            sendClickEvent(new Event.Item().setModule("moreTrack")
                    .setItem("share").setItemId(track.getTrackId()));

            // The cover is loaded before sharing so the share content carries a thumbnail; if the
            // load never delivers a resource, no share popup opens.
            Glide.with(getActivity())
                    .load(track.getCoverPath()).into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // Only bitmap drawables lead to sharing, because shareDrawable casts to
                    // BitmapDrawable; other drawable types skip sharing silently.
                    if (resource instanceof BitmapDrawable) {
                        postTask(()-> {
                            shareDrawable(resource, track);
                        });
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                private void shareDrawable(Drawable drawable, SubscribeTrack track) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    showShareDialog(bitmap, track);

                }
            });
        }

        @Override
        public void onAlbumDetail(SubscribeTrack track) {
            Navigator.openAlbumDefault(SubscribeTrackFragment.this, track.getAlbumId());
        }
    };
}
