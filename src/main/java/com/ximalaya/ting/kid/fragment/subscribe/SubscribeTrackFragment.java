/*
 * Shows the selected child's subscribed tracks with a count header and play-all and download-all
 * actions. Per-track actions go through a "more" popup and a share popup. onCreate injects
 * dependencies; onViewCreated runs initViews, bindListeners and then initPopupWindow, in that
 * order. Those steps register the item listener, a download callback, a paging listener, a
 * player-created listener and a collection-state listener. loadData reloads through the view model
 * observed by TrackListCallback. onDestroyView releases the player handle, popups, download
 * callback and collection listener, while onDestroy releases the injected component.
 */
package com.ximalaya.ting.kid.fragment.subscribe;

import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.SubscribeTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.rx.usecase.subscription.SubscribeComponent;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.fragment.download.DownloadMoreTracksFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerEventListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.service.download.DownloadCallback;
import com.ximalaya.ting.kid.util.AlbumNavigator;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.SubsTrackViewModel;
import com.ximalaya.ting.kid.widget.ListDividerDecoration;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;
import com.ximalaya.ting.kid.widget.popup.ActionPopup;
import com.ximalaya.ting.kid.widget.popup.SubsTrackPopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.util.PlayerHandleHelper;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.List;

//订中的音频列表
public class SubscribeTrackFragment extends AnalyticFragment
        implements CollectionStateListener, BaseDialogFragmentCallback {

    SubscribeTrackAdapter adapter;

    List<SubscribeTrack> tracks;

    SubsTrackViewModel viewModel;

    private TextView countView;

    private UserDataService userDataService;
    private RelativeLayout headerContainer2;

    XRecyclerView recyclerView;
    private View emptyView;

    private VipPurchaseDialog vipDialog;

    SubsTrackPopupWindow morePopup;

    SubscribeComponent component;

    Media currentMedia;

    PlayerHandle playerHandle;
    private DownloadCallback downloadCallback;

    /**
     * Kept in a field so the same instance registered with the player manager in bindListeners
     * stays reachable.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerCreatedListener = new PlayerCreatedListener(this);

    /**
     * Both runnables are created once per fragment and hold this fragment; posting them repeatedly
     * reuses the same objects.
     */
    Runnable runnableOne = new RefreshRunnable(this);

    Runnable runnableTwo = new TrackChangedRunnable(this);

    PlayerEventListener playerListener = new PlayerEventListenerImpl(this);

    private ActionPopup shareDialog;

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected boolean initSwipeLayout() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fr_subscribe_track_list;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isEmbedded() {
        return true;
    }

    Picasso picasso;

    /**
     * Runs last in onViewCreated. The popup is built with the account's VIP state at that moment,
     * so a later VIP change is not reflected until the view is recreated. The dismiss listener
     * logs a "moreTrack"/"cancel" click on every dismissal.
     */
    private void initPopupWindow() {
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        userDataService.addCollectionStateListener(this);

        morePopup = new SubsTrackPopupWindow((BaseActivity) getActivity(), getAccountService().isCurrentAccountVip());
        morePopup.setMoreListener(moreTrackListener);
        morePopup.setOnDismissListener(
                () -> SubscribeTrackFragment.this.sendClick(new Event.Item().setModule("moreTrack").setItem("cancel"))
        );
    }

    /**
     * Declared below initPopupWindow, but field initializers run at construction, so this is
     * already set when setMoreListener reads it.
     */
    private SubsTrackPopupWindow.OnSubsTrackMoreListener moreTrackListener = new TrackMoreListener(this);

    private void initViews() {
        emptyView = findView(R.id.empty_parent);
        countView = (TextView) findView(R.id.countView);
        headerContainer2 = (RelativeLayout) findView(R.id.headerContainer2);

        // Taps do nothing while tracks is null or empty. Otherwise playback starts from the first
        // subscribed track, index 0.
        findView(R.id.play_all_view).setOnClickListener(v -> {
            List<SubscribeTrack> t = tracks;
            if (t == null || t.size() == 0) {
                return;
            }
            SubscribeTrackFragment.this.sendClick(new Event.Item().setItem("playAll").setModule("track"));
            AlbumNavigator.playTrack(SubscribeTrackFragment.this, t.get(0));
        });

        recyclerView = (XRecyclerView) findView(R.id.recycler_view);
        // Starts in the no-more state; TrackLoadingListener, set in bindListeners, drives any
        // further loads.
        recyclerView.setNoMore(true);

        recyclerView.addItemDecoration(
                new ListDividerDecoration(
                        getContext(),
                        getResources().getDimensionPixelOffset(R.dimen.divider_line)
                )
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(activity2));

        adapter = new SubscribeTrackAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The first call creates the view model scoped to this fragment and attaches one
     * TrackListCallback observer; later calls only restart the loader. resetLoader then loadMore
     * means each call refetches from the first page rather than appending.
     */
    final void loadData() {
        if (this.viewModel == null) {
            this.viewModel = ViewModelProviders.of(this).get(SubsTrackViewModel.class);
            this.viewModel.getSubscriptions().observe(this, new LiveDataObserver<>(new TrackListCallback(this)));
        }

        this.viewModel.resetLoader();
        this.viewModel.loadMore();
    }

    private void bindListeners() {
        // Uses adapter and recyclerView, so it must follow initViews.
        adapter.setItemListener(new TrackItemClickListener(this));

        findView(R.id.downloadAll).setOnClickListener(view -> {
            SubscribeTrackFragment.this.sendClick(new Event.Item().setItem("downloadAll").setModule("track"));
            startFragment(new Intent(activity2, DownloadMoreTracksFragment.class));
        });

        // The callback is stored so onDestroyView can unregister the exact instance registered
        // here.
        getDownloadTrackService().registerDownloadCallback(downloadCallback = new TrackDownloadCallback(this));

        recyclerView.setLoadingListener(new TrackLoadingListener(this));

        getTingApplication().getPlayerManager().addCreatedListener(playerCreatedListener);
    }

    @Override
    protected void onBeforeShow() {
        loadData();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return ((AnalyticFragment) getParentFragment()).scheduleStateUpdate();
    }

    @Override
    public void onCollectionStateChanged(boolean success, final ResId id) {
        // The work is posted rather than done inline. Only resource type 6 is handled. A hidden
        // fragment reloads through loadData, while a visible one asks the list to refresh through
        // the listener set in bindListeners. The id must be non-null, since getResType is called
        // on it.
        postTask(() -> {
            if (id.getResType() != 6) {
                return;
            }

            if (isHidden2()) {
                loadData();
            } else {
                recyclerView.refresh();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills this fragment's injected members before any view exists; onDestroy relies on
        // component being set here.
        getTingApplication().getAppComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        component.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The player handle, popups and download callback may never have been created, so each is
        // null-checked. userDataService is not checked, because initPopupWindow always sets it
        // during onViewCreated.
        if (playerHandle != null) {
            playerHandle.release();
        }

        if (morePopup != null) {
            morePopup.destroy();
        }

        if (shareDialog != null) {
            shareDialog.destroy();
        }

        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }

        userDataService.removeCollectionStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int buttonType) {
        if (dialog == vipDialog && buttonType == DialogInterface.BUTTON_POSITIVE) {
            AlbumNavigator.buyVip(this);
        }
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        initPopupWindow();
    }

    private void updateCount(final int count) {
        if (getContext() == null) {
            return;
        }

        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            headerContainer2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            headerContainer2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            countView.setText(String.format(getString(R.string.total_tracks), count));
        }
    }

    final void showShareDialog(@Nullable Bitmap bitmap, SubscribeTrack myTrack) {
        if (shareDialog == null) {
            // Created once on first use and reused; each call replaces its content with fresh
            // parameters.
            shareDialog = new ActionPopup((BaseActivity) getActivity());
        }
        ShareContent shareContent = buildShareParams(bitmap,myTrack);
        shareDialog.setShareContent(shareContent);
        shareDialog.show();
    }

    private void onTrackChanged(ConcreteTrack currentTrack) {
        if (currentTrack == null) {
            return;
        }
        adapter.updatePlaying(currentTrack.getTrackId(), PlayerHandleHelper.getCurrentMedia(playerHandle));
    }

    @NonNull
    private ShareContent buildShareParams(@Nullable Bitmap bitmap, SubscribeTrack myTrack) {
        ShareContent content = new ShareContent();
        content.setRecordTitle(myTrack.getRecordTitle());
        content.setTitle(myTrack.getTitle());
        content.setShareUrl(getAccountService().getTrackShareUrl(myTrack.getAlbumId(), myTrack.getTrackId()));
        if (!myTrack.isVip() || myTrack.isRecordIsTryOut()) {
            content.setShareType(0);
            content.setPlayPath(myTrack.getPlayPath());
        } else {
            content.setShareType(3);
        }
        if (bitmap != null) {
            content.setImage(BitmapUtils.createThumbnail(bitmap, (int) (32)));
        }
        return content;
    }
}
