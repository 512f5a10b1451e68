/*
 * Shows one album's tracks as a paged list inside a parent album screen and routes each tap to
 * playback, login, VIP purchase, payment or download, based on the album's authorization, VIP and
 * payable flags and the current account. Arguments supply the album and an optional limit-free
 * state, and onViewCreated binds the views and triggers the first load through onRetry. Every
 * reload, sort change or chosen set goes through updateSortState, which builds a fresh paging
 * manager; that manager's results come back through trackLoadCallback, which fills the adapter and
 * sets the list's paging flags. A row of 20-track sets stays in step with scrolling and can jump
 * the list to a set. Listeners added in onCreate and onViewCreated are removed in onDestroyView
 * and onDestroy.
 */
package com.ximalaya.ting.kid.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.google.android.material.appbar.AppBarLayout;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.adapter.TagAdapter;
import com.ximalaya.ting.kid.adapter.TracksAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.PageInfo;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.preload.CachedTracksTask;
import com.ximalaya.ting.kid.preload.LastPlayRecordTask;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.util.AlbumTrackPagingLoadManager;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.widget.SetsChooseLayout;
import com.ximalaya.ting.kid.widget.TracksSectionDivider;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Child fragment for the track tab; it also receives the VIP dialog's callbacks to record close
 * and purchase clicks.
 */
public class AlbumTracksFragment
        extends BaseAnalyticsFragment
        implements BaseDialogFragmentCallback {
    private AppBarLayout appBarLayout;
    private AlbumDetail albumDetail;
    private XRecyclerView recyclerView;
    /**
     * Latest list from the paging manager, replaced wholesale on each success; null until the
     * first load succeeds, which the scroll listener and continue-playing view both check.
     */
    private List<Track> tracks;
    /**
     * Injected in onCreate and shared by every paging manager created here; stopped in onDestroy.
     */
    @Inject
    CachedTracksTask tracksLoader;
    /**
     * Replaced on every reload, sort change and set choice; its callback is detached before it is
     * dropped.
     */
    private AlbumTrackPagingLoadManager trackPageLoader;
    /**
     * Arrives later through playerHandleListener, so it can still be null; a track tap is ignored
     * until it is set.
     */
    private PlayerHandle playerHandle;

    private View continuePlayingView;
    private TextView lastPlayingTrackView;
    /**
     * Optional limit-free state from the arguments; while it is unlocking, non-sample taps show
     * the VIP dialog even for VIP accounts.
     */
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;
    /**
     * Last play record for this album, read once in onViewCreated; null hides the continue-playing
     * bar.
     */
    private PlayRecord playRecord;

    private TracksSectionDivider sectionDivider;
    private TracksAdapter tracksAdapter;
    private VipPurchaseDialog vipDialog;

    private ToggleButton orderToggle;
    private ToggleButton setsChooseToggle;
    private SetsChooseLayout setsChooseLayout;
    private TagAdapter tagAdapter;
    /**
     * Set only by updateSortState for descending order and consumed by the next success, so at
     * most one automatic extra page follows a sort change.
     */
    private boolean autoLoadMore;
    /**
     * Latest app bar offset; AppBarLayout reports 0 when fully expanded and negative values as it
     * collapses.
     */
    private int appBarOffset;
    /**
     * True when the list runs in descending order; it flips how the scroll listener picks a row
     * and maps it to a set.
     */
    private boolean reverseOrder;
    
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            appBarOffset = offset;
        }
    };

    /**
     * Stores the player handle once the helper creates it; registered in onCreate.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            AlbumTracksFragment.this.playerHandle = playerHandle;
        }
    };

    /**
     * Forwards playing-state changes to the adapter through postTask instead of updating it
     * inline.
     */
    private PlayingInfoManager.PlayingInfoListener playingInfoListener = new PlayingInfoManager.PlayingInfoListener() {

        private void applyPlayingInfo(PlayingInfo playingInfoManager) {
            tracksAdapter.setPlayer(playingInfoManager);
        }
        
        @Override
        public void onPlayingInfoChanged(PlayingInfo playingInfoManager) {
            postTask(() -> applyPlayingInfo(playingInfoManager));
        }
    };

    /**
     * Both account callbacks run the same full reload, so a login, logout or VIP change rebuilds
     * the divider and the list.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            reloadOnAccountChange();
        }

        @Override
        public void onAccountStateChanged() {
            reloadOnAccountChange();
        }
    };


    /**
     * Handles the continue-playing bar and the error view; any other view id does nothing.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_continue_playing) {
                String curId = null;
                // getPlayingPosition may fail; the error is dropped and the event is sent with a
                // null progress.
                try{
                    curId = String.valueOf(playerHandle.getPlayingPosition());
                } catch (Exception e) {}

                // type 1 is reported as not free; any other type counts as free.
                createClickEvent(new Event.Item()
                        .setModule("history-guide-bar")
                        .setItem("continue-play")
                        .setItemId(playRecord.trackId))
                        .setIsFree(albumDetail.type != 1)
                        .setPlayProgress(curId)
                        .setIsVip(getAccountService().isCurrentAccountVip())
                        .send();
                Navigator.openPlayRecordPlayer(AlbumTracksFragment.this, playRecord);
            } else if (id == R.id.grp_real_error_view) {
                // Same steps as reloadAll except the divider tip is left unchanged.
                showErrorState();
                onRetry();
            }
        }
    };
    /**
     * Handles row taps, download and read buttons from the adapter.
     */
    private TracksAdapter.OnItemClickListener trackItemClickListener = new TracksAdapter.GuardedItemClickListener() {
        private void startDownload(long albumId, long trackId) {
            ((MainActivity) getActivity()).downloadTrack(albumId, trackId);
        }

        @Override
        public void onAuthorizedClick(final Track track) {
            // Without a player handle nothing happens, not even the analytics event.
            if (playerHandle == null) {
                return;
            }
            String curId = null;
            try{
                curId = String.valueOf(playerHandle.getPlayingPosition());
            } catch (Exception e) {}
            TraceParams traceParams = new TraceParams();
            traceParams.putString("title", track.name);
            traceParams.putLong("id", track.id);
            TraceReporter.report(TraceEventId.ALBUM_DETAIL_TRACK, null, traceParams.toPairArray());
            createClickEvent(new Event.Item()
                    .setModule("track-list")
                    .setItem("track")
                    .setItemId(String.valueOf(track.id)))
                    .setIsFree(albumDetail.type != 1)
                    .setPlayProgress(curId)
                    .setIsVip(getAccountService().isCurrentAccountVip())
                    .send();
            
            // Decision order: an authorized album plays; one that is neither VIP nor payable is
            // free and plays; a VIP album needs login and an active VIP account for non-sample
            // tracks; any other case is a payable album, handled in the last branch.
            if (albumDetail.isAuthorized) {
                Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
            } else if (!albumDetail.isVip() && !albumDetail.isPayable()) {
                Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
            } else if (albumDetail.isVip()) {
                if (!track.isSample) {
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                    } else if ((limitFreeAlbum != null && limitFreeAlbum.isUnlocking())
                            || !getAccountService().isCurrentAccountVip()) {
                        showVipDialog();
                    } else {
                        Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
                    }

                } else {
                    // Sample in a VIP album: VIP accounts play it in the album context, others
                    // open the album's track player for that single track.
                    if (getAccountService().isCurrentAccountVip()) {
                        Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
                    } else {
                        Navigator.openAlbumTrackPlayerWithTrack(AlbumTracksFragment.this, albumDetail.id, track);
                    }
                }
            } else {
                if (track.isSample) {
                    if (!albumDetail.isAuthorized) {
                        Navigator.openAlbumTrackPlayerWithTrack(AlbumTracksFragment.this, albumDetail.id, track);
                    } else {
                        Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
                    }
                } else {
                    if (!albumDetail.isAuthorized) {
                        // Payable non-sample track: a limit-free unlock shows the VIP dialog,
                        // otherwise the parent shows a payment QR code tagged with the list
                        // source.
                        if (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) {
                            showVipDialog();
                        } else {
                            Fragment parentFragment = getParentFragment();
                            // If the parent is not an AlbumFragment the tap has no effect.
                            if (parentFragment instanceof AlbumFragment) {
                                ((AlbumFragment) parentFragment).showPaymentQrCode("list");
                            }
                        }
                    } else {
                        Navigator.openTrackWithAlbum(AlbumTracksFragment.this, track, albumDetail);
                    }
                }
            }
        }

        @Override
        public void onDownloadClick(long albumId, final long trackId, final String title) {
            // Without an activity the later MainActivity cast in startDownload would fail, so the
            // tap is dropped before any reporting.
            if (getActivity() == null) {
                return;
            }
            TraceParams traceParams = new TraceParams();
            traceParams.putString("title", title);
            traceParams.putLong("id", trackId);
            TraceReporter.report(TraceEventId.ALBUM_DETAIL_TRACK_DOWNLOAD, null, traceParams.toPairArray());
            sendClickEvent(new Event.Item()
                    .setModule("track-list")
                    .setItem("download")
                    .setItemId(trackId));

            CopyrightChecker.Companion.getInstance().checkResourcePlayNoDialog(new ResId(4, albumId), new Runnable() {
                @Override
                public void run() {
                    startDownload(albumId, trackId);
                }
            });
        }

        @Override
        public void onReadClick(Track track) {
            // Login is checked before anything else, so logged-out users reach login even if album
            // or track is missing.
            if (!TingApplication.getInstance().getServiceManager().getAccountService().hasLogin()) {
                Navigator.openLogin();
                return;
            }
            if (albumDetail == null) {
                return;
            }
            if (track == null) {
                return;
            }
            // hasUgcRecord picks between replaying an existing recording and starting a new
            // follow-along recording; updateRecordState sets it when a recording finishes.
            if (track.hasUgcRecord) {
                createClickEvent(new Event.Item()
                        .setModule("track-list")
                        .setItem("record"))
                        .setCurPage(new Event.Page().setPage("album").setPageId(track.id))
                        .send();
                Navigator.openRecordPlayer(AlbumTracksFragment.this, track.albumId, track.id, albumDetail.coverImageUrl);
            } else {
                createClickEvent(new Event.Item()
                        .setModule("track-list")
                        .setItem("unrecord"))
                        .setCurPage(new Event.Page().setPage("album").setPageId(track.id))
                        .send();
                Navigator.openFollowTrackWithAlbum(AlbumTracksFragment.this, track.albumId, track.id, albumDetail.coverImageUrl, true, 1);
            }
        }
    };

    /**
     * Receives page results from the current paging manager only, since createTrackLoader detaches
     * it from replaced managers.
     */
    private PageLoadManager.Callback<Track> trackLoadCallback = new PageLoadManager.Callback<Track>() {
        private void handleError(Throwable throwable) {
            showErrorFor(throwable);
        }
        
        @Override
        public void onError(final Throwable throwable) {
            // Errors are posted through postTask before the error state is shown.
            postTask(() -> handleError(throwable));
        }

        @Override
        public void onSuccess(List<Track> tracks) {
            // The adapter is given the same list reference held in tracks.
            AlbumTracksFragment.this.tracks = tracks;
            showContent();
            updateContinuePlayingView();
            tracksAdapter.setTracks(AlbumTracksFragment.this.tracks);
            // Both refresh and load-more spinners are ended because this callback does not know
            // which request finished.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            // Pull-to-refresh loads earlier pages, so it is enabled only when the manager can go
            // back, e.g. after jumping straight to set 3.
            recyclerView.setPullRefreshEnabled(trackPageLoader.canLoadPrevious());

            // Load-more starts disabled in onViewCreated and is turned on after the first success.
            recyclerView.setLoadingMoreEnabled(true);
            if (!trackPageLoader.canLoadNext()) {
                recyclerView.setNoMore(true);
            } else {
                // After a switch to descending order a short first page, e.g. 7 tracks, triggers
                // one more load; autoLoadMore is cleared right after, so the extra load's own
                // success does not repeat it.
                if (autoLoadMore && AlbumTracksFragment.this.tracks != null && AlbumTracksFragment.this.tracks.size() < 20) {
                    trackPageLoader.loadMore();
                }
            }
            autoLoadMore = false;
            // 设置toggle可见性
            if (albumDetail.isAuthorized) {
                orderToggle.setVisibility(View.VISIBLE);
                setsChooseToggle.setVisibility(View.VISIBLE);
            } else if (albumDetail.isVip() && !getAccountService().isCurrentAccountVip()) {
                orderToggle.setVisibility(View.INVISIBLE);
                setsChooseToggle.setVisibility(View.INVISIBLE);
            } else {
                orderToggle.setVisibility(View.VISIBLE);
                setsChooseToggle.setVisibility(View.VISIBLE);
            }
        }
    };
    
    /**
     * Registered with the download service in onViewCreated and unregistered in onDestroyView;
     * both callbacks refresh rows of this album only.
     */
    TrackFilterCallback downloadCallbackRegistry = new TrackFilterCallback(new DownloadTaskListener() {
        @Override
        public void notifyTasksChanged(List<DownloadTask> tasks) {
            onDownloadTracksChanged(tasks);
        }

        @Override
        public void notifyTaskChanged(DownloadTask task) {
            onDownloadTrackChanged(task);
        }
    });

    /**
     * Divider tip first so it matches the new account state, then the error state, then a fresh
     * load from page 1.
     */
    private void reloadAll() {
        updateVipDividerTip();
        showErrorState();
        onRetry();
    }

    /**
     * Starts the current paging manager at the given 1-based page; updateSortState must have
     * created it first.
     */
    private void selectPage(int page) {
        trackPageLoader.initialize(page);
    }
    
    private void reloadOnAccountChange() {
        postTask(() -> reloadAll());
    }

    /**
     * order true means ascending; clearing the old callback stops the replaced manager's results
     * from reaching trackLoadCallback.
     */
    private void createTrackLoader(boolean order) {
        if (trackPageLoader != null) {
            trackPageLoader.setCallback(null);
        }
        trackPageLoader = new AlbumTrackPagingLoadManager(tracksLoader, albumDetail, order);
        trackPageLoader.setCallback(trackLoadCallback);
    }

    /**
     * Called once from onViewCreated after the adapters, list and continue-playing view exist.
     */
    private void registerListeners() {
        getTingApplication().getPlayingInfoManager().addListener(playingInfoListener);
        tracksAdapter.setOnItemClickListener(trackItemClickListener);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                trackPageLoader.loadPrevious();
            }

            @Override
            public void onLoadMore() {
                trackPageLoader.loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Adapter positions are shifted down by one so they index into tracks, with
                // position 0 treated as a row that is not a track.
                int[] positions = new int[2];
                int pos;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    positions[0] = linearLayoutManager.findFirstVisibleItemPosition() - 1;
                    positions[1] = linearLayoutManager.findLastVisibleItemPosition() - 1;
                } else {
                    return;
                }
                if (tracks == null || tracks.size() == 0 || positions[1] < 0) {
                    return;
                }
                // In descending order the first visible row decides the set, otherwise the last
                // visible row.
                if (reverseOrder) {
                    pos = positions[0];
                } else {
                    pos = positions[1];
                }
                // Clamps the row index into the list, e.g. a last visible position of 25 with 20
                // loaded tracks becomes 19.
                if (pos >= tracks.size()) {
                    pos = tracks.size() - 1;
                } else if (pos < 0) {
                    pos = 0;
                }
                Track track = tracks.get(pos);
                // Set number from the episode, e.g. episode 41 gives ceil(41 / 20.0) = 3, the
                // 41–60 set.
                int index = (int) Math.ceil((float) track.episodeNo / 20);

                if (reverseOrder) {
                    // In descending order the tags are reversed, so with 5 tags set 3 stays 3 and
                    // set 1 becomes 5.
                    index = tagAdapter.getItemCount() - index + 1;
                }

                // Tags are indexed from 0 while set numbers start at 1.
                tagAdapter.selectTag(index - 1);
            }
        });

        continuePlayingView.setOnClickListener(viewClickListener);
    }

    /**
     * order true is ascending; only descending order enables the one-time extra load and reversed
     * scroll mapping. The new manager has not loaded yet, so callers follow with initialize or
     * selectPage.
     */
    private void updateSortState(boolean order) {
        autoLoadMore = !order;
        reverseOrder = !order;
        createTrackLoader(order);
    }

    /**
     * The dialog is built once per fragment, but its button text is reset on every show because
     * the limit-free remaining time changes.
     */
    private void showVipDialog() {
        if (vipDialog == null) {
            VipPurchaseDialog.Builder builder = new VipPurchaseDialog.Builder();
            builder.album(albumDetail);
            builder.tips(R.string.hint_open_membership);
            vipDialog = builder.build();
        }
        String btnText = limitFreeAlbum != null && limitFreeAlbum.isUnlocking() ? VipTextUtils.getLimitFreeButtonText(limitFreeAlbum.getRemainingTimeText()) : VipTextUtils.getVipPurchaseText();
        vipDialog.setButtonText(btnText);
        showDialog2(vipDialog, 1);
        TraceReporter.report(TraceEventId.ALBUM_BUY_VIP, "list", new Pair<>("extValue",String.valueOf(albumDetail.id)));
    }
    
    /**
     * Single-task updates are ignored unless they are track downloads of this album.
     */
    private void onDownloadTrackChanged(DownloadTask task) {
        if (!(task instanceof DownloadTrack)) {
            return;
        }
        DownloadTrack iModel = (DownloadTrack) task;
        if (iModel.getAlbumId() != albumDetail.id) {
            return;
        }
        tracksAdapter.refreshDownloadState(iModel);
    }
    
    /**
     * Batch updates are converted to track models and filtered by album the same way as single
     * updates.
     */
    private void onDownloadTracksChanged(List<DownloadTask> tasks) {
        List<DownloadTrack> list = DownloadTrack.convertIModels(tasks);
        for (DownloadTrack iModel : list) {
            if (iModel.getAlbumId() != albumDetail.id) {
                continue;
            }
            tracksAdapter.refreshDownloadState(iModel);
        }
    }

    /**
     * Divider text: none when authorized, a VIP label for a VIP album and non-VIP account, a
     * payment label for a payable album, otherwise none.
     */
    private void updateVipDividerTip() {
        if (albumDetail.isAuthorized) {
            sectionDivider.configure(false, null);
        } else if (albumDetail.isVip() && !getAccountService().isCurrentAccountVip()) {
            sectionDivider.configure(true, getString(R.string.lbl_vip_tracks));
        } else if (albumDetail.isPayable()&& !albumDetail.isAuthorized) {
            sectionDivider.configure(true, getString(R.string.lbl_payment_tracks));
        } else {
            sectionDivider.configure(false, null);
        }
    }

    /**
     * The bar is hidden with no record, before tracks load, while a track of this same album is
     * playing, or when the record ended at the track's full duration.
     */
    private void updateContinuePlayingView() {
        if (continuePlayingView == null) {
            return;
        }
        if (playRecord == null || tracks == null) {
            continuePlayingView.setVisibility(View.GONE);
            return;
        }
        PlayingInfo playingInfo = getTingApplication().getPlayingInfoRepository();
        if ((playingInfo.getTrack() != null && playingInfo.getTrack().getAlbumId() == playRecord.albumId) || playRecord.duration == playRecord.breakSecond) {
            continuePlayingView.setVisibility(View.GONE);
        } else {
            continuePlayingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_tracks;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_sub_view_base;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    /**
     * Analytics page data comes from the parent, which must be a BaseAnalyticsFragment or the cast
     * fails.
     */
    @Override
    public Event.Page getCurPage2() {
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    /**
     * The arguments must hold albumDetail, since it is dereferenced right after injection; the
     * limit-free entry may be absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumDetail = (AlbumDetail) getArguments().getSerializable("albumDetail");
            limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) getArguments().getSerializable("limitFreeAlbumDetail");
        }
        // Injection must precede the next line, which is the first use of tracksLoader.
        getTingApplication().getAppComponent().inject(this);

        tracksLoader.setResId(new ResId(4, albumDetail.id, 0,0, albumDetail.uid));
        tracksLoader.setPagingRequest(new PagingRequest());
        getTingApplication().getPlayerHelper().addListener(playerHandleListener);
    }

    @Override
    public void onDestroy() {
        tracksLoader.stop();
        super.onDestroy();
    }

    /**
     * Undoes the registrations made in onViewCreated; the release is wrapped because the player
     * handle may never have arrived.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(AlbumTracksFragment.this);
        CopyrightChecker.Companion.getInstance().cancelChecks();
        appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        getTingApplication().getPlayingInfoManager().removeListener(playingInfoListener);
        getAccountService().unregisterAccountListener(accountListener);
        if (downloadCallbackRegistry != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallbackRegistry);
        }
        try {
            playerHandle.release();
        } catch (Exception e){}
        super.onDestroyView();
    }


    @Override
    public void onDialogShow(BaseDialogFragment dialogFragment) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialogFragment) {
    }

    /**
     * Only a cancelled VIP dialog is reported; other dialogs are ignored.
     */
    @Override
    public void onDialogCancel(BaseDialogFragment dialogFragment) {
        if (dialogFragment == vipDialog) {
            sendClickEvent(new Event.Item().setModule("vip-window").setItem("close"));
        }
    }

    /**
     * A positive VIP click first tries the limit-free path; only if that is not taken does the
     * purchase page open, with -1 when no album is set.
     */
    @Override
    public void onDialogClick(BaseDialogFragment dialogFragment, int which) {
        if (dialogFragment == vipDialog && which == Dialog.BUTTON_POSITIVE) {
            sendClickEvent(new Event.Item().setModule("vip-window").setItem("purchase"));
            if (handleLimitFreeBack()) {
                return;
            }
            Navigator.openVipPurchaseFrom(this, albumDetail == null ? -1 : albumDetail.id);
        }
    }

    /**
     * Order matters: the adapter must exist before registerListeners sets its click listener, and
     * orderToggle must be bound before onRetry reads its state.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(AlbumTracksFragment.this);
        tracksAdapter = new TracksAdapter(activity);
        tracksAdapter.setPlayer(getTingApplication().getPlayingInfoRepository());
        tracksAdapter.setAlbumDetail(albumDetail);

        appBarLayout = findChild(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        recyclerView = findChild(R.id.recycler_view);
        TextView txtTrackCounts = findChild(R.id.txt_track_counts);
        txtTrackCounts.setText(getString(R.string.fmt_album_tracks_count, albumDetail.trackCount));

        sectionDivider = new TracksSectionDivider(activity);
        updateVipDividerTip();
        recyclerView.addItemDecoration(sectionDivider);

        // Paging gestures stay off until the first success turns them on.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        continuePlayingView = findChild(R.id.btn_continue_playing);
        lastPlayingTrackView = findChild(R.id.txt_last_playing_track_name);
        findChild(R.id.grp_real_error_view).setOnClickListener(viewClickListener);
        orderToggle = findChild(R.id.tgl_order_by_dec);
        orderToggle.setText(Html.fromHtml(getString(R.string.lbl_order_asc)));
        // Checked means descending order; each change rebuilds the loader from page 1.
        orderToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            onOrderChanged(compoundButton,b);
        });

        setsChooseToggle = findChild(R.id.tgl_sets_choose);
        setsChooseToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            onSetsChooseChanged(compoundButton, b);
        });
        
        setsChooseLayout = findChild(R.id.ll_sets_choose);
        showAdBanner();
        // The chooser layout calls back when it closes so the toggles are restored.
        setsChooseLayout.setChooseLayoutCallback(() -> {
            resetSetsChoose();
        });
        // One tag per 20 tracks, built from the album's declared track count rather than loaded
        // tracks.
        List<PageInfo> pageList = buildPageInfos(albumDetail.trackCount);
        tagAdapter = new TagAdapter(activity, pageList);
        tagAdapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
            @Override
            public void onSelect(PageInfo pageInfo, String rangeStr) {
                if (getContext() == null) {
                    return;
                }
                setsChooseToggle.setText(getContext().getString(R.string.download_sets_choose, rangeStr));
            }

            @Override
            public void onTagClick(PageInfo pageInfo) {
                TraceReporter.report(TraceEventId.ALBUM_DETAIL_TRACK_SORT, null, Pair.create("title", pageInfo.getPageInfo()));
                sendClickEvent(new Event.Item().setModule("select-sets-popup").setItemId(pageInfo.getPageInfo()));
                setsChooseLayout.hide();
                setsChooseToggle.setText(getString(R.string.download_sets_choose, formatPageRange(pageInfo)));
                // A set choice rebuilds the loader in the current order before jumping; in
                // descending order the page is mirrored, e.g. page 2 of 5 becomes 5 - 2 + 1 = 4.
                updateSortState(!orderToggle.isChecked());
                int position = pageInfo.page;
                if (orderToggle.isChecked()){
                    position = tagAdapter.getItemCount() - position + 1;
                }
                selectPage(position);
            }
        });
        setsChooseLayout.setAdapter(tagAdapter);

        recyclerView.setLayoutManager(new FaultLinearLayoutManager(activity));
        recyclerView.setAdapter(tracksAdapter);
        getAccountService().registerAccountListener(accountListener);
        registerListeners();
        getDownloadTrackService().registerDownloadCallback(downloadCallbackRegistry);

        // Record is read once per view; a later play does not update it here.
        playRecord = LastPlayRecordTask.Companion.getRecordForAlbum(albumDetail.id);
        if (playRecord != null) {
            lastPlayingTrackView.setText(playRecord.trackName);
        }
        updateContinuePlayingView();
        // First load of the list, from page 1.
        onRetry();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    /**
     * Becoming visible re-checks the continue-playing bar, since playback may have changed while
     * the tab was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateContinuePlayingView();
        }
    }

    /**
     * Runs on the main thread via EventBus; a finished recording marks its track as recorded, and
     * a zero id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordState(FollowTrack event) {
        long trackId = event.getRelatedTrackId();
        if (tracksAdapter != null && trackId != 0) {
            tracksAdapter.setTrackRecorded(trackId, true);
        }
    }

    /**
     * Reached from onViewCreated, the error view and reloadAll; the toggle's checked state decides
     * the order.
     */
    @Override
    protected void onRetry() {
        // Always restarts with a fresh loader in the toggle's current order at page 1.
        updateSortState(!orderToggle.isChecked());
        trackPageLoader.initialize(1);
    }
    
    /**
     * Only margin-capable layout params are changed; with other params the call does nothing.
     */
    private void setSetsChooseTopMargin(int height){
        if (setsChooseLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) setsChooseLayout.getLayoutParams()).setMargins(0, height, 0, 0);
            setsChooseLayout.requestLayout();
        }
    }

    /**
     * Returns true only when an unlock is in progress and the parent is an AlbumFragment, after
     * asking the parent to fetch the limit-free album; callers then skip the purchase page.
     */
    private boolean handleLimitFreeBack() {
        if ((limitFreeAlbum != null && limitFreeAlbum.isUnlocking())) {
            if (getParentFragment() instanceof AlbumFragment) {
                ((AlbumFragment) getParentFragment()).getLimitFreeAlbum();
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the count into 20-track sets, e.g. 47 gives 3 pages: 1–20, 21–40, 41–47; a count of 0
     * gives an empty list.
     */
    private List<PageInfo> buildPageInfos(int trackCount){
        List<PageInfo> list = new ArrayList<>();
        int pageCount = (int)Math.ceil(trackCount * 1f/20);
        for (int i = 1; i <= pageCount; i++){
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPage(i);
            int endIndex = Math.min(trackCount, i * 20);
            pageInfo.setStart((i - 1) * 20 + 1);
            pageInfo.setEnd(endIndex);
            list.add(pageInfo);
        }
        return list;
    }

    /**
     * Descending order shows the range high to low, e.g. 20~1 instead of 1~20.
     */
    private String formatPageRange(PageInfo pageInfo){
        if (orderToggle.isChecked()) {
            return pageInfo.getEnd() + "~" + pageInfo.getStart();
        }
        return pageInfo.getStart() + "~" + pageInfo.getEnd();
    }

    /**
     * The banner appears only in landscape with a configured image URL; it becomes clickable only
     * when a link URL is also set.
     */
    private void showAdBanner(){
        if (!isLandscape()){
            return;
        }
        String imgUrl = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_album_ad_img_url");
        String adUrl = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_album_ad_link_url");
        if (TextUtils.isEmpty(imgUrl)){
            // 没有配置ad no show
            return;
        }
        ImageView bannerView = findChild(R.id.img_ad);
        bannerView.setVisibility(View.VISIBLE);
        Glide.with(this).load(imgUrl).into(bannerView);
        if (!TextUtils.isEmpty(adUrl)) {
            bannerView.setOnClickListener(view -> {
                openAdLink(adUrl, view);
            });
        }
    }
    
    /**
     * Reports the banner click, then opens the link; the activity must be a BaseActivity.
     */
    private void openAdLink(String url, View view){
        TraceReporter.report(TraceEventId.ALBUM_AD_BANNER, null, Pair.create("origin", url));
        SchemaController.jump((BaseActivity)getActivity(), url);
    }

    /**
     * Updates the label, rebuilds the loader at page 1 and reverses the tag order, so the tags and
     * scroll mapping follow the new direction.
     */
    private void onOrderChanged(CompoundButton view, boolean isSortByDesc){
        int resId = !isSortByDesc ?  R.string.lbl_order_asc: R.string.lbl_order_dec;
        String text = getString(resId);
        orderToggle.setText(Html.fromHtml(text));
        updateSortState(!isSortByDesc);
        selectPage(1);
        // 反转content视图
        tagAdapter.reverseOrder();
        String traceParam = !orderToggle.isChecked() ? "moveForward-order" : "reverse-order";
        TraceReporter.report(TraceEventId.ALBUM_DETAIL_TRACK_SORT, null,
                Pair.create("title", traceParam));
        sendClickEvent(new Event.Item().setModule("track-list")
                .setItem(orderToggle.isChecked() ?  "reverse-order": "moveForward-order"));
    }
    
    /**
     * The chooser sits below the visible part of the toggle row, e.g. a 120 px toggle with offset
     * -50 gives a 70 px margin and offset -200 gives 0; sorting stays disabled while the chooser
     * is open.
     */
    private void onSetsChooseChanged(CompoundButton view, boolean click){
        if (click){
            sendClickEvent(new Event.Item().setModule("track-list").setItem("select-sets"));
            int leftHeight = Math.max(0, setsChooseToggle.getHeight() - Math.abs(appBarOffset));
            setSetsChooseTopMargin(leftHeight);
                // 处于展开状态
                orderToggle.setEnabled(false);
                orderToggle.setTextColor(ContextCompat.getColor(activity, R.color.no_point_yellow));
                setsChooseLayout.setVisibility(View.VISIBLE);
                setsChooseLayout.show();
        } else {
            setsChooseLayout.hide();
        }
    }

    /**
     * Unchecks the set toggle, then restores the sort toggle's color and enables it again.
     */
    private void resetSetsChoose(){
        setsChooseToggle.setChecked(false);
        orderToggle.setTextColor(ContextCompat.getColor(activity, R.color.xn_yellow));
        orderToggle.setEnabled(true);
    }

}
