/*
 * Shows one album's track list as a child fragment. The album detail passed in the arguments sets
 * up an injected presenter, and a TrackPageLoadManager fetches pages of tracks through it, handing
 * each result to pageLoadCallback, which fills the adapter. Two toggles switch the list order and
 * open a chooser of 20-track sets; either one reloads a page. Listeners for playing info,
 * accounts, downloads and the player handle keep the adapter and the resume-play banner current.
 * Tapping a track plays the loaded list from that track and can open a VIP dialog or a per-track
 * purchase dialog.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.TagAdapter;
import com.ximalaya.ting.kid.adapter.TracksAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.service.play.record.PlayRecordStore;
import com.ximalaya.ting.kid.data.WbShareModels;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.PageInfo;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.listener.AccountListener;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.service.download.DownloadCallback;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.util.AlbumNavigator;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.TrackPageLoadManager;
import com.ximalaya.ting.kid.util.VipUtil;
import com.ximalaya.ting.kid.widget.SetsChooseLayout;
import com.ximalaya.ting.kid.widget.TracksSectionDivider;
import com.ximalaya.ting.kid.widget.dialog.PurchaseTrackDialog;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TracksFragment extends AnalyticFragment implements BaseDialogFragmentCallback {

    XRecyclerView tracksRecyclerView;
    ToggleButton selectSetsToggle;
    ToggleButton reverseOrderToggle;
    SetsChooseLayout setsChooseLayout;
    private AppBarLayout appBarLayout;
    private TextView playRecordTrackName;
    private View playRecordView;

    /**
     * Item decoration whose hint text follows the album's authorization and VIP state;
     * updateSectionDivider sets it.
     */
    private TracksSectionDivider sectionDivider;

    TracksAdapter tracksAdapter;
    @Inject
    WbShareModels trackPresenter;
    TagAdapter tagAdapter;
    /**
     * Current page loader. loadTracks replaces it and detaches the callback of the one it
     * replaces.
     */
    TrackPageLoadManager trackPageLoader;

    AlbumDetail albumDetail;
    /**
     * The last loaded page, in display order (already reversed when reverseOrder is set). It stays
     * null until the first load, which keeps the resume banner hidden.
     */
    List<Track> tracks;
    /**
     * Set only by setReverseOrder. When true, each loaded result list is reversed in place before
     * it is stored.
     */
    boolean reverseOrder;
    PlayRecord playRecord;
    PlayerHandle playerHandle;
    /**
     * Last vertical offset reported by the app bar. The select-sets toggle reads it to place the
     * chooser when it opens.
     */
    int scrollOffset;
    private VipPurchaseDialog vipPurchaseDialog;
    /**
     * Always assigned together with reverseOrder and passed to the adapter on each non-empty load.
     */
    boolean sortedByDownload;
    /**
     * Keeps the sets chooser just under the toggle while the app bar collapses. The margin is the
     * toggle height minus the offset's magnitude, floored at 0. For example, height 48 and offset
     * -30 give 18, and offset -60 gives 0.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            TracksFragment.this.scrollOffset = verticalOffset;
            if (TracksFragment.this.selectSetsToggle.isChecked()) {
                TracksFragment.this.setSetsChooseMargin(
                        Math.max(0, TracksFragment.this.selectSetsToggle.getHeight() - Math.abs(verticalOffset)));
            }
        }
    };

    /**
     * The player handle arrives through this callback. It is stored for playTracks calls and also
     * passed to the adapter.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener =
            new PlayerHelper.OnPlayerHandleCreatedListener() {
                @Override
                public void onPlayerHandleCreated(PlayerHandle handle) {
                    TracksFragment.this.playerHandle = handle;
                    TracksFragment.this.tracksAdapter.setPlayerHandle(handle);
                }
            };

    /**
     * Both events push the latest playing info into the adapter and re-check the banner, whose
     * visibility depends on which album is playing.
     */
    private PlayingInfoManager.PlayingInfoListener playingInfoListener = new PlayingInfoManager.PlayingInfoListener() {
        @Override
        public void onProgressAndStatusUpdate(PlayingInfo playingInfo, int progress, int duration,
                int status) {
            TracksFragment.this.tracksAdapter.setPlayingInfo(playingInfo);
            TracksFragment.this.refreshPlayRecordView();
        }

        @Override
        public void onPlayingInfoChanged(PlayingInfo oldPlayingInfo, PlayingInfo currentPlayingInfo) {
            TracksFragment.this.tracksAdapter.setPlayingInfo(currentPlayingInfo);
            TracksFragment.this.refreshPlayRecordView();
        }
    };

    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountChanged(int owner) {
            // Any owner value except 2 rebuilds the divider and the first page, then re-checks the
            // banner.
            if (owner != 2) {
                TracksFragment.this.reloadData();
                TracksFragment.this.refreshPlayRecordView();
            }
        }

        @Override
        public void onVipExpiresSoon(int owner) {
            //do nothing
        }
    };

    private TracksAdapter.OnItemClickListener trackItemClickListener =
            new TracksAdapter.OnItemClickListener() {
                @Override
                public void onItemContentClick(int pos, Track track) {
                    TracksFragment.this.sendClick(
                            new Event.Item().setModule("track-list").setItem("play-track")
                                    .setItemId(track.id));
                    // Tapping the track that is already playing opens the player instead of
                    // restarting it.
                    if (TracksFragment.this.getPlayerService().isPlayingTrack(track)) {
                        Navigator.openTrackPlayerEntry((BaseActivity) TracksFragment.this.getActivity());
                        return;
                    }
                    boolean wasPlaying;
                    int state = TracksFragment.this.getPlayingState();
                    // States 2 and 3 set the flag passed as the last argument of playTracks.
                    if (state == 3 || state == 2) {
                        wasPlaying = true;
                    } else {
                        wasPlaying = false;
                    }
                    // Describes the album as the playback source. The resume path builds the same
                    // source.
                    PlayingInfo source = new PlayingInfo.Builder()
                            .setAlbumId(TracksFragment.this.albumDetail.id)
                            .setCoverUrl(TracksFragment.this.albumDetail.coverUrlMiddle)
                            .setAlbumTitle(TracksFragment.this.albumDetail.albumTitle)
                            .setVipFreeType(TracksFragment.this.albumDetail.vipFreeType).build();
                    // Queues the whole loaded page, starting at the tapped track.
                    TracksFragment.this.playerHandle.playTracks(TracksFragment.this.tracks, track,
                            source, true, false, wasPlaying);
                    // Playback is requested first. A track the current account cannot use then
                    // brings up the VIP dialog.
                    if (track.isNotAvailable(TracksFragment.this.getAccountService())) {
                        TracksFragment.this.showVipPurchaseDialog();
                    }
                }

                @Override
                public void onItemPayTypeClick(int pos, Track track) {
                    // Price types 0 and 2 end here, with no analytics and no dialog.
                    switch (track.priceTypeId) {
                        case 0:
                        case 2:
                            return;
                    }
                    TracksFragment.this.sendClick(
                            new Event.Item().setModule("track-list").setItem("purchase-choice")
                                    .setItemId(track.id));
                    // A purchase is needed only when the album is not authorized and the track is
                    // not free.
                    boolean needsPurchase = !TracksFragment.this.albumDetail.isAuthorized
                            && !track.isFree;
                    // For an album that does not need VIP, the per-track purchase dialog opens; a
                    // successful payment reloads the list so ownership shows.
                    if (needsPurchase && !TracksFragment.this.albumDetail.isVipNeededAlbum()) {
                        PurchaseTrackDialog dialog = new PurchaseTrackDialog.Builder()
                                .create(track, TracksFragment.this.albumDetail)
                                .build();
                        dialog.setCallback(new PurchaseTrackDialog.PayCallback() {
                            @Override
                            public void onPaySuccess() {
                                TracksFragment.this.sendClick(new Event.Item().setModule("own-buy-popup")
                                        .setItem("confirm-purchase").setItemId(track.id));
                                TracksFragment.this.reloadData();
                            }
                        });
                        TracksFragment.this.showDialog2(dialog, 0);
                        TracksFragment.this.sendEvent(new Event.Item().setModule("own-buy-popup")
                                .setPage("主播专辑").setPageId(TracksFragment.this.albumDetail.id));
                    } else if (needsPurchase && (TracksFragment.this.albumDetail.isVipNeededAlbum()
                            || track.isNotAvailable(TracksFragment.this.getAccountService()))) {
                        // For a VIP album, or a track unavailable to the account, the shared VIP
                        // dialog opens instead. When needsPurchase is false, nothing happens.
                        TracksFragment.this.showVipPurchaseDialog();
                    }
                }
            };

    private View.OnClickListener playRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The banner and its continue button share this listener. Any other view id is
            // ignored.
            int id = view.getId();
            if (id != R.id.btn_continue_play) {
                if (id != R.id.play_record_view) {
                    return;
                }
                // In state 1, tapping the banner opens the player rather than starting playback.
                if (TracksFragment.this.getPlayingState() == 1) {
                    Navigator.openTrackPlayerEntry((BaseActivity) TracksFragment.this.getActivity());
                    TracksFragment.this.sendClick(new Event.Item().setModule("play-history")
                            .setItem("player-show").setItemId(TracksFragment.this.albumDetail.id));
                    return;
                }
                PlayingInfo source = new PlayingInfo.Builder()
                        .setAlbumId(TracksFragment.this.albumDetail.id)
                        .setCoverUrl(TracksFragment.this.albumDetail.coverUrlMiddle)
                        .setAlbumTitle(TracksFragment.this.albumDetail.albumTitle)
                        .setVipFreeType(TracksFragment.this.albumDetail.vipFreeType).build();
                // find the recorded track in the loaded list
                int index = 0;
                // Linear search by track id. If the recorded track is not on the loaded page,
                // index ends at size and nothing plays.
                while (index < TracksFragment.this.tracks.size()) {
                    if (TracksFragment.this.tracks.get(index).id
                            == TracksFragment.this.playRecord.trackId) {
                        break;
                    }
                    ++index;
                }
                if (index < TracksFragment.this.tracks.size()) {
                    TracksFragment.this.playerHandle.playTracks(TracksFragment.this.tracks,
                            TracksFragment.this.tracks.get(index), source, true, false, false);
                }
            } else {
                // The continue button opens the player and hides the banner. A later
                // refreshPlayRecordView can show the banner again.
                TracksFragment.this.sendClick(
                        new Event.Item().setModule("play-history").setItem("continue-play")
                                .setItemId(TracksFragment.this.albumDetail.id));
                Navigator.openTrackPlayerEntry((BaseActivity) TracksFragment.this.getActivity());
                TracksFragment.this.playRecordView.setVisibility(View.GONE);
            }
        }
    };

    private PageLoadManager.Callback<Track> pageLoadCallback =
            new PageLoadManager.Callback<Track>() {
                @Override
                public void onDataLoaded(List<Track> result, int page, boolean hasMore) {
                    TracksFragment.this.showContent();
                    if (TracksFragment.this.reverseOrder && result != null) {
                        Collections.reverse(result);
                    }
                    TracksFragment.this.tracks = result;
                    if (result != null && result.size() > 0) {
                        TracksFragment.this.tracksAdapter.setSortedByDownload(TracksFragment.this.sortedByDownload);
                        TracksFragment.this.tracksAdapter.setData(result);
                    }
                    // Tells the list which page is current and whether more pages follow.
                    TracksFragment.this.tracksRecyclerView.setPage(page, hasMore);
                    TracksFragment.this.refreshPlayRecordView();
                }

                @Override
                public void onLoadError(int page) {
                    // A failed load shows the error state and marks that no more pages follow.
                    TracksFragment.this.showError(null);
                    TracksFragment.this.tracksRecyclerView.setPage(page, false);
                }

                @Override
                public boolean onLoadPageData(List<Track> result) {
                    // Always returns false.
                    return false;
                }
            };

    /**
     * The checks run in order. An authorized album shows no hint. A VIP album with a non-VIP
     * account shows the VIP hint. A payable album shows the owned hint. Anything else shows no
     * hint.
     */
    private void updateSectionDivider() {
        if (this.albumDetail.isAuthorized) {
            this.sectionDivider.setHint(false, null);
        } else if (this.albumDetail.isVip()
                && !getAccountService().isCurrentAccountVip()) {
            this.sectionDivider.setHint(true, getString(R.string.track_list_vip_needed));
        } else if (this.albumDetail.isPayable() && !this.albumDetail.isAuthorized) {
            this.sectionDivider.setHint(true, getString(R.string.track_list_owned_needed));
        } else {
            this.sectionDivider.setHint(false, null);
        }
    }

    /**
     * Download events go to helpers that keep only tracks of this album and push them into the
     * adapter.
     */
    private DownloadCallback downloadCallback =
            new DownloadCallback() {
                @Override
                public void onTracksChanged(List<DownloadTask> downloadItems) {
                    TracksFragment.this.onDownloadTracksChanged(downloadItems);
                }

                @Override
                public void onTrackAdd(DownloadTask downloadItem) {
                    TracksFragment.this.onDownloadTrackAdded(downloadItem);
                }
            };

    /**
     * Called after scrolls, visibility changes, playing-info updates and loads. The banner shows
     * only when a record exists, tracks are loaded, no source is playing or the source is another
     * album, and duration differs from breakSecond. Example: duration 300 and breakSecond 120 with
     * another album playing shows it; breakSecond 300 hides it. Before the view exists, the method
     * does nothing.
     */
    final void refreshPlayRecordView() {
        if (this.playRecordView != null) {
            if (this.playRecord == null || this.tracks == null) {
                this.playRecordView.setVisibility(View.GONE);
                return;
            }
            PlayingInfo playingInfo = getTingApplication().getPlayingInfo();
            // shown only while another album is playing and the record is not finished
            if (playingInfo.getSource() == null || playingInfo.getSource().getAlbumId() != this.playRecord.albumId) {
                if (this.playRecord.duration != this.playRecord.breakSecond) {
                    this.playRecordView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            this.playRecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted rather than run inline. It refreshes the divider, shows content, and through
     * onBeforeShow builds a new loader and loads page 1. reverseOrder keeps its current value.
     */
    final void reloadData() {
        postTask(new Runnable() {
            @Override
            public void run() {
                TracksFragment.this.updateSectionDivider();
                TracksFragment.this.showContent();
                TracksFragment.this.onBeforeShow();
            }
        });
    }

    /**
     * Must run after the adapter, recycler view, banner and app bar have been assigned;
     * onViewCreated calls it last among those steps.
     */
    private void bindListeners() {
        getTingApplication().getPlayingInfoManager().addPlayingInfoListener(this.playingInfoListener);
        this.tracksAdapter.setOnItemClickListener(this.trackItemClickListener);
        // Only load-more does anything, passing its page number on. Pull-to-refresh is disabled in
        // onViewCreated.
        this.tracksRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                                                       @Override
                                                       public void onRefresh() {
                                                       }

                                                       @Override
                                                       public void onLoadMore(int page) {
                                                           TracksFragment.this.loadPage(page);
                                                       }
                                                   }
        );
        this.tracksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                        @Override
                                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                            TracksFragment.this.refreshPlayRecordView();
                                                        }
                                                    }
        );
        this.playRecordView.setOnClickListener(this.playRecordClickListener);
        // Posted so the app bar's layout params and behavior are read after layout. The drag
        // callback closes an open sets chooser and always allows the drag.
        this.appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) TracksFragment.this.appBarLayout.getLayoutParams();
                if (params != null) {
                    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
                    if (behavior != null) {
                        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                                                     @Override
                                                     public boolean canDrag(AppBarLayout appBarLayout) {
                                                         if (TracksFragment.this.setsChooseLayout.getVisibility()
                                                                 == View.VISIBLE) {
                                                             TracksFragment.this.setsChooseLayout.dismiss();
                                                         }
                                                         return true;
                                                     }
                                                 }
                        );

                    }
                }
            }
        }
        );
    }

    /**
     * The dialog is built once and reused; only its button text is refreshed each time.
     * onDialogCancel and onDialogClick match events by this instance. It is shown with code 1; the
     * track purchase dialog uses 0.
     */
    final void showVipPurchaseDialog() {
        if (this.vipPurchaseDialog == null) {
            VipPurchaseDialog.Builder builder = new VipPurchaseDialog.Builder();
            builder.setAlbumDetail(this.albumDetail);
            builder.setHeader(R.string.vip_pay_dialog_header);
            this.vipPurchaseDialog = builder.build();
        }
        this.vipPurchaseDialog.setButtonText(VipUtil.getButtonText());
        showDialog2(this.vipPurchaseDialog, 1);
    }


    @Override
    protected boolean isTopFragment() {
        return false;
    }

    /**
     * Analytics page info comes from the parent fragment, which must be an AnalyticFragment.
     */
    @Override
    public Event.Page scheduleStateUpdate() {
        return ((AnalyticFragment) getParentFragment()).scheduleStateUpdate();
    }

    /**
     * The albumDetail argument is required, because it is dereferenced right after. Injection must
     * come before the presenter is configured. The player-handle listener is registered here,
     * before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.albumDetail = (AlbumDetail) getArguments().getSerializable("albumDetail");
        }
        getTingApplication().getAppComponent().inject(this);
        this.trackPresenter.setResId(
                new ResId(4, this.albumDetail.id, 0L, 0L, this.albumDetail.uid));
        this.trackPresenter.setPagingRequest(new PagingRequest());
        getTingApplication().getPlayerHelper().addOnPlayerHandleCreatedListener(this.playerHandleCreatedListener);
    }

    @Override
    protected boolean shouldSendPageView() {
        return false;
    }

    /**
     * The presenter is released first. Any exception from releasing the handle is swallowed,
     * including the case where no handle was ever created.
     */
    @Override
    public void onDestroy() {
        this.trackPresenter.release();
        try {
            this.playerHandle.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Unregisters the listeners added in onViewCreated and bindListeners, so no callbacks reach
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        this.appBarLayout.removeOnOffsetChangedListener(this.appBarOffsetListener);
        getTingApplication().getPlayingInfoManager().removePlayingInfoListener(this.playingInfoListener);
        getAccountService().unregisterAccountListener(this.accountListener);
        if (this.downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(this.downloadCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {
        if (fragment == this.vipPurchaseDialog) {
            sendClick(new Event.Item().setModule("vip-window").setItem("close"));
        }
    }

    @Override
    public void onDialogClick(BaseDialogFragment fragment, int which) {
        // Only which == -1 on the VIP dialog logs the purchase and opens the VIP purchase page.
        if (fragment == this.vipPurchaseDialog && which == -1) {
            sendClick(new Event.Item().setModule("vip-window").setItem("purchase"));
            AlbumNavigator.openVipPurchase(this);
        }
    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {
    }

    /**
     * Order matters here. The adapter exists before any listener that uses it is bound.
     * setsChooseLayout is assigned after the select toggle's listener is set, which is before that
     * listener can fire. The play record is read before the banner check, and loading starts last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tracksAdapter = new TracksAdapter(this.activity);
        this.tracksAdapter.setPlayingInfo(getTingApplication().getPlayingInfo());
        this.tracksAdapter.setAlbumDetail(this.albumDetail);
        this.appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        this.appBarLayout.addOnOffsetChangedListener(this.appBarOffsetListener);
        this.tracksRecyclerView = (XRecyclerView) findView(R.id.tracks_recycler_view);
        ((TextView) findView(R.id.tv_episode_desc)).setText(
                getString(R.string.track_episode_desc, Integer.valueOf(this.albumDetail.trackCount)));
        this.sectionDivider = new TracksSectionDivider(this.activity);
        updateSectionDivider();
        this.tracksRecyclerView.addItemDecoration(this.sectionDivider);
        this.tracksRecyclerView.setLoadingMoreEnabled(false);
        this.tracksRecyclerView.setPullRefreshEnabled(false);
        this.playRecordView = findView(R.id.play_record_view);
        this.playRecordTrackName = (TextView) findView(R.id.text_play_record_track_name);
        findView(R.id.btn_continue_play).setOnClickListener(this.playRecordClickListener);
        this.reverseOrderToggle = (ToggleButton) findView(R.id.reverse_order_toggle);
        // The initial label matches the unchecked state.
        this.reverseOrderToggle.setText(Html.fromHtml(getString(R.string.account_not_vip)));
        this.reverseOrderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecked passes ascending = true, so reverseOrder becomes false. Checked sets
                // reverseOrder and sortedByDownload to true and builds a new loader with resetPage
                // false. Then page 1 loads and the set selection clears.
                String order =
                        TracksFragment.this.getString(!isChecked ? R.string.account_not_vip : R.string.account_is_vip);
                reverseOrderToggle.setText(Html.fromHtml(order));
                TracksFragment.this.setReverseOrder(!isChecked);
                TracksFragment.this.loadPage(1);
                TracksFragment.this.tagAdapter.clearSelection();
                TracksFragment.this.sendClick(new Event.Item().setModule("track-list")
                        .setItem(!TracksFragment.this.reverseOrderToggle.isChecked() ? "moveForward-order" : "reverse-order"));
            }
        });
        this.selectSetsToggle = (ToggleButton) findView(R.id.select_sets_toggle);
        this.selectSetsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Opening the chooser places it under the toggle using the current scroll offset,
                // and greys out and disables the order toggle until the chooser closes.
                if (isChecked) {
                    TracksFragment.this.sendClick(new Event.Item().setModule("track-list").setItem("select-sets"));
                    TracksFragment.this.setSetsChooseMargin(Math.max(0, TracksFragment.this.selectSetsToggle.getHeight() - Math.abs(TracksFragment.this.scrollOffset)));
                    TracksFragment.this.reverseOrderToggle.setEnabled(false);
                    TracksFragment.this.reverseOrderToggle.setTextColor(ContextCompat.getColor(TracksFragment.this.activity, R.color.gray_99));
                    TracksFragment.this.setsChooseLayout.setVisibility(View.VISIBLE);
                    TracksFragment.this.setsChooseLayout.showWithAnimation();
                    return;
                }
                // Unchecking only dismisses the chooser. The close callback below re-enables the
                // order toggle.
                TracksFragment.this.setsChooseLayout.dismiss();
            }
        });
        this.setsChooseLayout = (SetsChooseLayout) findView(R.id.sets_choose_layout);
        // Runs when the chooser closes. It unchecks the select toggle and restores the order
        // toggle's colour and enabled state.
        this.setsChooseLayout.setChooseLayoutCallback(() -> {
            TracksFragment.this.selectSetsToggle.setChecked(false);
            TracksFragment.this.reverseOrderToggle.setTextColor(ContextCompat.getColor(TracksFragment.this.activity, R.color.gray_33));
            TracksFragment.this.reverseOrderToggle.setEnabled(true);
        });
        // One set of up to 20 tracks per page, built from the album's total track count.
        List<PageInfo> pageList = this.buildPageInfos(albumDetail.trackCount);
        this.tagAdapter = new TagAdapter(activity, pageList);
        this.tagAdapter.setOnPageChooseListener(new PageChooser.OnPageChooseListener() {
            @Override
            public void onPageChoose(PageInfo info) {
                loadPage(info.getPage());
                tagAdapter.setSelectedPage(info.getPage());
                sendClick(new Event.Item().setModule("sets-pop").setItem("select").setItemId(info.getPage()));
                // The set range is written in display order for the analytics title.
                String pageStr = formatPageRange(info);
                sendEvent(new Event().setPage("选集列表").setTitle(pageStr).setPageId(albumDetail.id).setPageTypeId(4));
            }
        });
        this.setsChooseLayout.setAdapter(this.tagAdapter);
        this.tracksRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.tracksRecyclerView.setAdapter(this.tracksAdapter);
        getAccountService().registerAccountListener(this.accountListener);
        bindListeners();
        getDownloadTrackService().registerDownloadCallback(this.downloadCallback);
        // The stored record for this album, which may be null. The banner stays hidden until
        // tracks load.
        this.playRecord = PlayRecordStore.instance.getByAlbumId(this.albumDetail.id);
        if (this.playRecord != null) {
            this.playRecordTrackName.setText(this.playRecord.trackName);
        }
        refreshPlayRecordView();
        onBeforeShow();
    }

    @Override
    protected void onBeforeShow() {
        // Always builds a fresh loader with resetPage true and then loads page 1.
        loadTracks(true);
        this.trackPageLoader.loadPage(1);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-checks the banner each time the fragment becomes visible.
        if (isVisibleToUser) {
            refreshPlayRecordView();
        }
    }

    private void loadTracks(boolean resetPage) {
        if (this.trackPageLoader != null) {
            // Detaches the old loader's callback so its late results cannot overwrite tracks.
            this.trackPageLoader.setCallback(null);
        }
        this.trackPageLoader = new TrackPageLoadManager(this.trackPresenter, this.albumDetail, resetPage);
        this.trackPageLoader.setCallback(this.pageLoadCallback);
    }

    private void setReverseOrder(boolean ascending) {
        // The same flag drives the reversal and the adapter's download sorting.
        this.reverseOrder = !ascending;
        this.sortedByDownload = !ascending;
        loadTracks(ascending);
    }

    private void setSetsChooseMargin(int margin) {
        // The margin is applied only when the params support margins; otherwise the chooser stays
        // where it is.
        if (this.setsChooseLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) this.setsChooseLayout.getLayoutParams()).setMargins(0,
                    margin, 0, 0);
            this.setsChooseLayout.requestLayout();
        }
    }

    private List<PageInfo> buildPageInfos(int total) {
        // The page count is total divided by 20, rounded up. Total 45 gives 3 pages: 1-20, 21-40
        // and 41-45. Total 0 gives an empty list.
        int pageCount = (int) Math.ceil((double) ((1.0f * ((float) total)) / 20.0f));
        final List<PageInfo> res = new ArrayList<>();
        for (int i = 1; i <= pageCount; i++) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPage(i);
            int endTrackIndex = Math.min(total, i * 20);
            pageInfo.setStart(((i - 1) * 20) + 1);
            pageInfo.setEnd((int) endTrackIndex);
            res.add(pageInfo);
        }
        return res;
    }

    private void loadPage(int page) {
        // Relies on trackPageLoader having been created by onBeforeShow.
        this.trackPageLoader.loadPage(page);
    }

    private void onDownloadTracksChanged(@NonNull List<DownloadTask> downloadItems) {
        // Converts the tasks and keeps only tracks of the shown album.
        for (DownloadTrack track : DownloadTrack.convertIModels(downloadItems)) {
            if (track.getAlbumId() == this.albumDetail.id) {
                this.tracksAdapter.updateDownloadTrack(track);
            }
        }
    }

    private void onDownloadTrackAdded(@NonNull DownloadTask downloadItem) {
        // Only DownloadTrack instances are handled; other tasks are ignored.
        if (downloadItem instanceof DownloadTrack) {
            DownloadTrack track = (DownloadTrack) downloadItem;
            if (track.getAlbumId() == this.albumDetail.id) {
                this.tracksAdapter.updateDownloadTrack(track);
            }
        }
    }

    private String formatPageRange(PageInfo page) {
        // With the order toggle checked, the range reads end first, for example "20~1".
        if (this.reverseOrderToggle.isChecked()) {
            return page.getEnd() + "~" + page.getStart();
        }
        return page.getStart() + "~" + page.getEnd();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_album_tracks_v2;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_tracks;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }
}
