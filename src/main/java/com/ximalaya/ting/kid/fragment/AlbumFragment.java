/*
 * Shows one album's detail page: the header with cover, subscribe toggles and punch status, the
 * intro/track/recommend pager, and a bottom purchase bar when the album is not yet authorized. The
 * album id from the arguments drives a view-model load; each newly delivered detail first waits
 * for optional limited-free data and then goes through bindAlbumDetail, which fills every section.
 * Subscription, account and punch callbacks post back onto the fragment and update the same
 * toggles and cached albumDetail. Account changes, a successful album payment and the end of the
 * limited-free countdown all reload the detail, so the same bind path runs again.
 */
package com.ximalaya.ting.kid.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.adapter.AlbumDetailPagerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.exception.CodedException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.AlbumReadRankInfo;
import com.ximalaya.ting.kid.domain.model.album.LevelInfo;
import com.ximalaya.ting.kid.domain.model.common.Tag;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask;
import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.service.VipSkuService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.DowntimeTextView;
import com.ximalaya.ting.kid.widget.PunchTipsView;
import com.ximalaya.ting.kid.widget.RankShowLayout;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailViewModel;
import com.miroria.pad.tingkid.R;

import app.presenter.LimitFreePresenter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AlbumFragment extends SlideTitleFragment implements PunchTipsView.PunchTipsController {
    /**
     * Album to show, read from the "albumId" argument; it is used for loading, subscribing,
     * tracing and purchase navigation even before any detail arrives.
     */
    private long albumId;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.tv_rich_info)
    TextView mTvRichInfo;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.img_cover)
    AlbumTagImageView mImgCover;
    @BindView(R.id.img_vip_in_listening)
    View mImgVipInListening;

    @BindView(R.id.img_title)
    AlbumTagImageView mImgTitle;
    @BindView(R.id.txt_title)
    TextView mTxtTitle;
    @BindView(R.id.txt_name)
    TextView mTxtName;
    @BindView(R.id.tgl_subscribe)
    ToggleButton mTglSubscribe;
    @BindView(R.id.tgl_title_subscribe)
    ToggleButton mTglTitleSubscribe;
    @BindView(R.id.txt_subscription)
    TextView mTxtSubscription;
    @BindView(R.id.txt_punch_state)
    TextView mTxtPunchState;
    @BindView(R.id.btn_punch_state)
    ImageView mBtnPunchState;

    @Inject
    AddCollectionTask subscribeUseCase;
    @Inject
    RemoveCollectionTask unsubscribeUseCase;

    @BindView(R.id.tag_layout)
    TagLayout mTagLayout;
    @BindView(R.id.img_read_rec)
    ImageView mImgReadRec;
    @BindView(R.id.ll_order)
    LinearLayout mLlOrder;
    @BindView(R.id.img_activity)
    ImageView mBtnActivity;
    @BindView(R.id.tv_read_count)
    TextView mTvReadCount;
    @BindView(R.id.vg_read_rank_show)
    RankShowLayout mVgReadRankShow;
    @BindView(R.id.container_read_rank)
    ViewGroup mReadRankContainer;
    @BindView(R.id.level_layout)
    View mLevelLayout;
    @BindView(R.id.iv_level)
    ImageView ivLevel;
    @BindView(R.id.tv_level_desc)
    TextView tvLevelDesc;
    @BindView(R.id.tv_level_more)
    View tvLevelMore;

    @BindView(R.id.tv_limit_free_downtime)
    DowntimeTextView mTvLimitFreeDowntime;

    private TextView btnBuyVip;
    private LinearLayout bottomBarLayout;
    private View layoutPayment;
    private TextView btnPayment;

    /**
     * Created once in onViewCreated and kept while the view is recreated; it is disposed only in
     * onDestroy.
     */
    private LimitFreePresenter albumService;
    /**
     * Limited-free data for limitFreeAlbumId, set by the loadLimitFreeThen callback; it stays null
     * when no limited-free id was passed or the first request failed.
     */
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;
    private String limitFreeAlbumId;

    /**
     * Pager page to select on bind, defaulting to 1 when the argument is missing.
     */
    private int defaultTab;
    public static int FROM_OUT_OF_TRACK = 1;
    /**
     * Compared with FROM_OUT_OF_TRACK to pick the out-of-track button action; it is 0 when the
     * argument is absent.
     */
    private int fromSource;

    private SharePopupWindow shareDialog;
    private AlbumPaymentQrCodePopupWindow paymentQrPopup;

    private AlbumDetailViewModel albumViewModel;

    private UserDataService userDataService;

    @Inject
    PunchInfoObserverTask punchService;
    /**
     * Latest bound detail; null until the first successful load, and many callbacks test it before
     * they touch the UI.
     */
    private AlbumDetail albumDetail;

    /**
     * One-shot action from the "forward" argument, consumed by handleForwardAction after the first
     * bind.
     */
    private String forward;

    /**
     * On every app-bar scroll it checks whether any part of the header cover is still on screen;
     * the compact title-bar cover, title and subscribe toggle only appear once the cover has
     * scrolled fully away.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // getLocalVisibleRect overwrites this rect and returns false only when the cover has
            // no visible area at all.
            Rect rect = new Rect();
            mCoordinatorLayout.getHitRect(rect);
            if (mImgCover.getLocalVisibleRect(rect)) {
                isTitleBarShown = false;
                updatePunchState();
                mImgTitle.setVisibility(View.INVISIBLE);
                mTxtTitle.setVisibility(View.INVISIBLE);
                mTglTitleSubscribe.setVisibility(View.INVISIBLE);
            } else {
                isTitleBarShown = true;
                updatePunchState();
                mImgTitle.setVisibility(View.VISIBLE);
                mTxtTitle.setVisibility(View.VISIBLE);
                mTglTitleSubscribe.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Shared with updatePunchState, which shows the punch text in the expanded header and the
     * punch icon button when the title bar is shown.
     */
    private boolean isTitleBarShown = false;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 maps to "introduction" and 1 to "track-list"; any other position, such as
            // 2, is reported as "recommend".
            String title = position == 0 ? "introduction"
                    : position == 1 ? "track-list"
                    : "recommend";
            TraceReporter.report(TraceEventId.ALBUM_DETAIL_TAB, null, Pair.create("title", title));
            createClickEvent(new Event.Item()
                    .setModule("tab")
                    .setItem(title))
                    .send();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only a full account change triggers a reload; account-state changes are ignored.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // Posted rather than run inline, so the refresh happens on the fragment's own task
            // queue and not inside the listener callback.
            postTask(() -> refreshAlbumAfterAccountChange());
        }

        @Override
        public void onAccountStateChanged() {
        }
    };

    /**
     * Moves the collection listener from the previous child's user-data service to the one for the
     * newly selected child, then reloads the album.
     */
    private void refreshAlbumAfterAccountChange() {
        if (userDataService != null) {
            userDataService.removeCollectionStateListener(collectionStateListener);
        }
        userDataService = getUserDataService2(getAccountService().getSelectedChild());
        // The page is switched to the error state before the reload, and the view-model observer
        // replaces it once a detail arrives.
        showErrorState();
        onRetry();
        userDataService.addCollectionStateListener(collectionStateListener);
    }

    /**
     * Receives subscription changes for any resource; only events whose id matches the bound album
     * update the toggles.
     */
    private CollectionStateListener collectionStateListener = new CollectionStateListener() {
        @Override
        public void onCollectionStateChanged(boolean subscribed, ResId resId) {
            if (albumDetail != null && albumDetail.id == resId.getId()) {
                postTask(() -> updateSubscribedState(subscribed));
            }
        }

        // Keeps both toggles and the cached albumDetail.isSubscribed in step, so a later rebind
        // shows the same state.
        private void updateSubscribedState(boolean subscribe) {
            mTglSubscribe.setChecked(subscribe);
            mTglTitleSubscribe.setChecked(subscribe);
            albumDetail.isSubscribed = subscribe;
        }

    };

    @Override
    public boolean onBackPressed() {
        // The recommend window is attempted before the default back handling runs.
        TipsWindowManager.getInstance().tryShowRecommendWindow((BaseActivity) getActivity());
        return super.onBackPressed();
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    public int getPunchTipsMarginRight() {
        return 10;
    }

    @Override
    public int getPunchTipsMarginBottom() {
        return 120;
    }

    @Override
    public boolean isPunchTipsEnabled() {
        return true;
    }

    /**
     * Falls back to 0 before the detail loads, then picks 1 or 3 by authorization;
     * showAuthorizedOrPaidState passes this to applyPlayerGravity.
     */
    @Override
    public int getPlayerGravity() {
        if (albumDetail == null) {
            return 0;
        } else {
            return albumDetail.isAuthorized ? 1 : 3;
        }
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        // The floating bar stays off until a detail has been bound.
        return albumDetail != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every id stays 0 or null, so the load runs for album 0.
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumId");
            defaultTab = getArguments().getInt("arg.default_tab", 1);
            fromSource = getArguments().getInt("arg.from");
            limitFreeAlbumId = getArguments().getString("arg.limit_free_album_id");
            forward = getArguments().getString("forward");
        }
        // Injection must happen here, before onViewCreated and onDestroy use the injected tasks.
        getTingApplication().getAppComponent().inject(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_base;
    }

    @Override
    public void onDestroy() {
        // All three injected tasks are stopped together so that no callback reaches views after
        // destruction.
        subscribeUseCase.stop();
        unsubscribeUseCase.stop();
        punchService.terminate();

        // albumService is only created in onViewCreated, so it can still be null if the view was
        // never created.
        if (albumService != null) albumService.dispose();

        super.onDestroy();
    }

    @Override
    protected int getRightIconRes() {
        return ShareUtils.isKidAppActive()
                ? R.drawable.ic_share
                : -1;
    }

    /**
     * The share dialog is built once, from the detail present at the first click; later reloads do
     * not change its title, text or URL.
     */
    @Override
    protected void onTitleRightClick() {
        if (albumDetail == null) {
            return;
        }

        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(activity);
            ShareContent content = new ShareContent();
            content.setShareType(3);
            content.setContent(albumDetail.briefIntro);
            content.setUrl(getAccountService().getShareUrl(albumDetail.id, albumDetail.uid));
            content.setTitle(albumDetail.name);
            shareDialog.setShareContent(content);
        }

        // The thumbnail is filled lazily: if the cover has not loaded yet (its drawable is not a
        // BitmapDrawable), a later click tries again, because thumb data is still null.
        ShareContent shareContent = shareDialog.getShareContent();
        if (shareContent != null && shareContent.getThumbData() == null) {
            if (mImgCover.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) mImgCover.getDrawable()).getBitmap();
                shareContent.setThumbData(BitmapUtils.compressToPngSize(bitmap, 32));
            }
        }

        shareDialog.showAtBottom();

        createClickEvent("share").send();
    }

    @Override
    public void onDestroyView() {
        // Undoes what registerAccountAndSubscriptionListeners set up in onViewCreated, so each
        // view creation registers the listeners once.
        getAccountService().unregisterAccountListener(accountListener);

        if (collectionStateListener != null) {
            userDataService.removeCollectionStateListener(collectionStateListener);
        }

        if (mImgVipInListening != null) {
            mImgVipInListening.clearAnimation();
        }

        if (shareDialog != null) {
            shareDialog.destroy();
        }

        // Only the success listener is cleared; the popup instance is kept for the next
        // showPaymentQrCode call.
        if (paymentQrPopup != null) {
            paymentQrPopup.clearPaymentSuccessListener();
        }

        if (mTvLimitFreeDowntime != null) {
            mTvLimitFreeDowntime.cancelCountDown();
        }

        super.onDestroyView();
    }

    @OnClick(R.id.img_activity)
    void onButtonActivityClick() {
        // Reachable only when bindAlbumDetail made the button visible, which requires both
        // activityAction and activityUrl to be non-empty.
        SchemaController.jump(activity, albumDetail.activityAction);
    }

    @OnClick(R.id.btn_punch_state)
    void onButtonPunchStateClick() {
        Navigator.openPunchWebPage(albumId);
    }

    /**
     * A ToggleButton has already flipped its checked state when this runs, so isChecked() is the
     * state the user asked for.
     */
    @OnClick(R.id.tgl_subscribe)
    void onButtonSubscribeClick() {
        // Without login the flip is undone and the login page opens; the trace and click event
        // below then report the reverted state.
        if (!getAccountService().hasLogin()) {
            mTglSubscribe.setChecked(!mTglSubscribe.isChecked());
            Navigator.openLogin();
        } else {
            // The toggle stays disabled until the subscribe or unsubscribe callback enables it
            // again, which blocks repeated requests.
            mTglSubscribe.setEnabled(false);
            if (!mTglSubscribe.isChecked()) {
                unsubscribeAlbum();
            } else {
                subscribeAlbum();
            }
        }

        TraceReporter.report(TraceEventId.ALBUM_SUBSCRIBE,
                mTglSubscribe.isChecked() ? "on" : "off",
                Pair.create("extValue", String.valueOf(albumId)));

        createClickEvent(new Event.Item()
                .setModule("album_introduction")
                .setItem(mTglSubscribe.isChecked() ? "subscribe" : "unsubscribe"))
                .send();
    }

    /**
     * Same flow as onButtonSubscribeClick but driven by the title-bar toggle; its click event uses
     * the item names "subscribe-album" and "unsubscribe-album".
     */
    @OnClick(R.id.tgl_title_subscribe)
    void onButtonSubscribeOnTitleBarClick() {
        if (!getAccountService().hasLogin()) {
            mTglTitleSubscribe.setChecked(!mTglTitleSubscribe.isChecked());
            Navigator.openLogin();
        } else {
            mTglTitleSubscribe.setEnabled(false);
            if (!mTglTitleSubscribe.isChecked()) {
                unsubscribeAlbum();
            } else {
                subscribeAlbum();
            }
        }

        TraceReporter.report(TraceEventId.ALBUM_SUBSCRIBE,
                mTglTitleSubscribe.isChecked() ? "on" : "off",
                Pair.create("extValue", String.valueOf(albumId)));

        createClickEvent(new Event.Item()
                .setModule("album_introduction")
                .setItem(mTglTitleSubscribe.isChecked() ? "subscribe-album" : "unsubscribe-album"))
                .send();
    }

    @Override
    protected void onRetry() {
        // The result comes back through the detail LiveData observer registered in onViewCreated.
        albumViewModel.loadAlbumDetail(albumId);
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        traceAlbumPageExit();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        traceAlbumPageEnter();

        // The adapter is only set once a detail has been bound, so before that nothing is marked
        // visible.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            AlbumDetailPagerAdapter adapter = (AlbumDetailPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = adapter.getFragmentAt(mViewPager.getCurrentItem());
            fragment.setUserVisibleHint(true);
        }
    }

    /**
     * initViews runs first so that the toggles are disabled and the app-bar listener is attached
     * before any detail can arrive through the observer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        registerAccountAndSubscriptionListeners();
        // The view model is scoped to the fragment, so it outlives view recreation, while the
        // observer below is tied to the view lifecycle.
        albumViewModel = new ViewModelProvider(this).get(AlbumDetailViewModel.class);
        if (albumService == null) albumService = new LimitFreePresenter();
        albumViewModel.getDetailLiveData().observe(getViewLifecycleOwner(), detail -> onAlbumDetailLoaded(detail));
        albumViewModel.loadAlbumDetail(albumId);
    }

    /**
     * Reports only after a detail exists, so it is also called from onAlbumDetailLoaded to cover a
     * resume that happened before the first load.
     */
    private void traceAlbumPageEnter() {
        if (albumDetail != null) {
            TraceParams params = new TraceParams();
            params.putLong("id", albumDetail.id);
            params.putString("title", albumDetail.name);
            TraceReporter.reportTraceEventCode(TraceEvent.ALBUM_DETAIL, params.toPairArray());
        }
    }

    private void traceAlbumPageExit() {
        if (albumDetail != null) {
            TraceParams params = new TraceParams();
            params.putLong("id", albumDetail.id);
            params.putString("title", albumDetail.name);
            TraceReporter.reportTraceEvent(TraceEvent.ALBUM_DETAIL, params.toPairArray());
        }
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("album")
                .setPageId(String.valueOf(albumId));
    }

    /**
     * Adapts a Tag to the TagLayout interface, exposing only its name.
     */
    private static class TagEntityImpl implements ITagEntity {
        private Tag tag;

        TagEntityImpl(Tag tag) {
            this.tag = tag;
        }

        @Override
        public String getTagString() {
            return tag.name;
        }
    }

    /**
     * The collection is keyed by ResId(4, albumId); the result updates both toggles through
     * onSubscribeSuccess or onSubscribeFailed.
     */
    private void subscribeAlbum() {
        subscribeUseCase.setResId(new ResId(4, albumId));
        subscribeUseCase.execute(aBoolean -> onSubscribeSuccess(aBoolean),
                throwable -> onSubscribeFailed(throwable));
    }

    /**
     * On a failed subscribe both toggles are re-enabled and unchecked; only a CodedException shows
     * its message as a toast.
     */
    private void onSubscribeFailed(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            showToast2(throwable.getMessage());
        }
        mTglSubscribe.setEnabled(true);
        mTglSubscribe.setChecked(false);
        mTglTitleSubscribe.setEnabled(true);
        mTglTitleSubscribe.setChecked(false);
    }

    private void onSubscribeSuccess(Boolean aBoolean) throws Exception {
        showToastFromRes(R.string.subscribe_track_success);
        mTglSubscribe.setEnabled(true);
        mTglSubscribe.setChecked(true);
        mTglTitleSubscribe.setEnabled(true);
        mTglTitleSubscribe.setChecked(true);
    }

    private void unsubscribeAlbum() {
        unsubscribeUseCase.setResId(new ResId(4, albumId));
        unsubscribeUseCase.execute(aBoolean -> onUnsubscribeSuccess(aBoolean),
                throwable -> onSubscribeError(throwable));
    }

    /**
     * Unsubscribe succeeded, so both toggles are unchecked and re-enabled.
     */
    private void onUnsubscribeSuccess(Boolean aBoolean) throws Exception {
        showToastFromRes(R.string.unsubscribe_track_success);
        mTglSubscribe.setEnabled(true);
        mTglSubscribe.setChecked(false);
        mTglTitleSubscribe.setEnabled(true);
        mTglTitleSubscribe.setChecked(false);
    }

    /**
     * Failure of an unsubscribe: both toggles go back to checked, because the album is still
     * subscribed.
     */
    private void onSubscribeError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            showToast2(throwable.getMessage());
        }
        mTglSubscribe.setEnabled(true);
        mTglSubscribe.setChecked(true);
        mTglTitleSubscribe.setEnabled(true);
        mTglTitleSubscribe.setChecked(true);
    }

    /**
     * Wraps each tag in order; the list must not be null, and an empty list gives an empty result.
     */
    private List<ITagEntity> toTagEntities(List<Tag> tags) {
        List<ITagEntity> tagEntities = new ArrayList<>();
        for (Tag tag : tags) {
            tagEntities.add(new TagEntityImpl(tag));
        }
        return tagEntities;
    }

    /**
     * Hides the whole level row unless a level above 0 is present; the icon is hidden separately
     * when LevelResources has no resource for that level.
     */
    private void bindLevelInfo() {
        LevelInfo levelInfo = albumDetail != null ? albumDetail.levelInfo : null;
        if (levelInfo == null || levelInfo.getLevel() <= 0) {
            mLevelLayout.setVisibility(View.GONE);
            return;
        }
        final LevelInfo level = levelInfo;
        mLevelLayout.setVisibility(View.VISIBLE);
        int res = LevelResources.INSTANCE.getAlbumDetailIcon(level.getLevel());
        if (res <= 0) {
            ivLevel.setVisibility(View.GONE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            ivLevel.setImageResource(res);
        }
        List<String> levelDesc = level.getLevelDesc();
        // The description lines are joined with " | ", so ["A", "B", "C"] shows "A | B | C"; with
        // no lines the previous text is left in place.
        if (levelDesc != null && !levelDesc.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = levelDesc.size();
            for (int i = 0; i < size; i++) {
                sb.append(levelDesc.get(i));
                if (i < size - 1) {
                    sb.append(" | ");
                }
            }
            tvLevelDesc.setText(sb);
        }

        // The level "more" marker turns INVISIBLE, still taking its space, when no read URL is
        // configured, and then the click handler does nothing.
        String actionUrl = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_album_level_read_url");
        tvLevelMore.setVisibility(TextUtils.isEmpty(actionUrl) ? View.INVISIBLE : View.VISIBLE);
        mLevelLayout.setOnClickListener(v -> onLevelMoreClick(actionUrl, level, v));
    }

    private void onLevelMoreClick(String actionUrl, LevelInfo level, View view) {
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        // The jump target comes from the level's own link for the configured URL.
        SchemaController.jump(activity, level.getLink(actionUrl));
    }

    private void scheduleHideVipHint() {
        // The hint is hidden after 250 * 3 * 3 = 2250 time units from the moment it is shown.
        postTaskDelayed(() -> hideVipHintAnimation(), 250 * 3 * 3);
    }

    /**
     * Slides the VIP hint out by its own width, to the right in portrait and to the left in
     * landscape, over 250 ms, then marks it INVISIBLE.
     */
    private void hideVipHintAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                isLandscape() ? -1.0f : 1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(250);
        mImgVipInListening.startAnimation(animation);
        mImgVipInListening.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the currently selected child's user-data service; refreshAlbumAfterAccountChange
     * replaces it when the account changes.
     */
    private void registerAccountAndSubscriptionListeners() {
        getAccountService().registerAccountListener(accountListener);
        userDataService = getUserDataService2(getAccountService().getSelectedChild());
        userDataService.addCollectionStateListener(collectionStateListener);
    }

    /**
     * The ad image is optional in the layout; it is only shown when a configured image URL exists,
     * and it is only clickable when a link URL is configured too.
     */
    private void loadAdBanner() {
        ImageView imgAd = findChild(R.id.img_ad);
        if (imgAd == null) {
            return;
        }
        String url = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_album_ad_img_url");
        String adLinkUrl = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_album_ad_link_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imgAd.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).into(imgAd);
        if (!TextUtils.isEmpty(adLinkUrl)) {
            imgAd.setOnClickListener(v -> onAdBannerClick(adLinkUrl, v));
        }
    }

    private void onAdBannerClick(String linkUrl, View v) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource("albumAd");
        // The source "albumAd" is attached to the jump so the target can tell where the user came
        // from.
        SchemaController.jumpWithHint(((BaseActivity) getActivity()), linkUrl, sourceInfo);
        TraceReporter.report(TraceEventId.ALBUM_AD_BANNER, null, Pair.create("origin", linkUrl));
    }

    /**
     * With rank info present, either the rank avatars or the recommendation image is shown,
     * depending on whether the rank list is empty; the count text and click target are set either
     * way.
     */
    private void bindReadRank(AlbumReadRankInfo readRankInfo) {
        if (readRankInfo == null) {
            mReadRankContainer.setVisibility(View.GONE);
        } else {

            if (readRankInfo.getRanks() != null && !readRankInfo.getRanks().isEmpty()) {
                mVgReadRankShow.setVisibility(View.VISIBLE);
                mImgReadRec.setVisibility(View.GONE);
            } else {
                mVgReadRankShow.setVisibility(View.GONE);
                mImgReadRec.setVisibility(View.VISIBLE);
            }
            mVgReadRankShow.setReadRankInfo(readRankInfo.getRanks());
            mTvReadCount.setText(String.format(getString(R.string.read_rank_count), readRankInfo.getReadCount()));

            mReadRankContainer.setOnClickListener(v -> onReadRankClick(readRankInfo, v));
            mReadRankContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The action URL is only logged; navigation always opens the read-rank page for albumId.
     */
    private void onReadRankClick(AlbumReadRankInfo readRankInfo, View view) {
        String actionUrl = readRankInfo.getActionUrl();
        Logger2.log(logTag, "setReadRankInfo: actionUrl = " + actionUrl);
        Navigator.openAlbumReadRank(this, albumId);
    }

    /**
     * Both subscribe toggles start disabled and are enabled only in bindAlbumDetail, so no
     * subscription request can go out before the detail is known.
     */
    private void initViews() {
        mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        mTglTitleSubscribe.setEnabled(false);
        // Keeps up to 4 pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        mViewPager.setOffscreenPageLimit(4);
        mTglSubscribe.setEnabled(false);

        View topLeftInsetView = findChild(R.id.space_left_top_inset);
        View topRightInsetView = findChild(R.id.space_right_top_inset);
        View ivBack = findChild(R.id.iv_back);

        // The layout-params casts assume these spacers sit in a ConstraintLayout and a
        // LinearLayout; their heights are set to the top inset so the content clears the status
        // area.
        if (topLeftInsetView != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topLeftInsetView.getLayoutParams();
            lp.height = getTopInset2();
            topLeftInsetView.setLayoutParams(lp);
        }
        if (topRightInsetView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topRightInsetView.getLayoutParams();
            lp.height = getTopInset2();
            topRightInsetView.setLayoutParams(lp);
        }
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> onBackClick(v));
        }
        loadAdBanner();
    }

    private void onBackClick(View v) {
        onTitleLeftClick();
    }

    /**
     * A null detail means a failed load and shows the network error, while the very same instance
     * delivered again, compared by reference, is ignored; only a new object triggers a full
     * rebind.
     */
    private void onAlbumDetailLoaded(AlbumDetail albumDetail) {
        Logger2.log(logTag, "mAlbumDetailObserver onSuccess");
        if (albumDetail == null) {
            showNetworkError();
        } else if (this.albumDetail == albumDetail) {
            Logger2.i(logTag, "mAlbumDetailObserver onSuccess albumDetail equal...");
        } else {
            this.albumDetail = albumDetail;
            traceAlbumPageEnter();
            // Binding waits for the limited-free lookup because the cover badge, bottom bar and
            // pager adapter all depend on limitFreeAlbum.
            loadLimitFreeThen(() -> reloadAlbumDetail());
        }
    }

    private void reloadAlbumDetail() {
        bindAlbumDetail(albumDetail);
    }

    /**
     * The indicator color is always set; the VIP hint animation plays only for an authorized VIP
     * album that is not covered by an owned limited-free album.
     */
    private void highlightTabIndicator(AlbumDetail albumDetail) {
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.highlight));
        if (!albumDetail.isAuthorized || !albumDetail.isVip()) {
            return;
        }
        if (limitFreeAlbum != null && limitFreeAlbum.isOwned()) {
            return;
        }
        showVipHintAnimation();
    }

    /**
     * Slides the VIP hint in from one width off to the right, or to the left in landscape, over
     * 250 ms, then schedules its hide.
     */
    private void showVipHintAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                isLandscape() ? -1f : 1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(250);
        mImgVipInListening.startAnimation(animation);
        mImgVipInListening.setVisibility(View.VISIBLE);

        scheduleHideVipHint();
    }

    /**
     * Runs the action immediately when no limited-free id was given; otherwise it runs after the
     * request, on success and on failure alike, so binding always goes ahead.
     */
    private void loadLimitFreeThen(Runnable action) {

        if (TextUtils.isEmpty(limitFreeAlbumId)) {
            action.run();
            return;
        }

        //请求限时免费相关的接口
        AccountManager instance = AccountManager.getInstance();
        // The request carries the account cookie, account id and VIP flag together with the
        // limited-free id.
        albumService.loadLimitFreeAlbum(instance.getCookie(), limitFreeAlbumId,
                instance.getAccountId(), AccountManager.getInstance().isVip(),
                new LimitFreePresenter.AlbumCallback() {
                    @Override
                    public void onAlbumLoaded(LimitFreeAlbumResult.LimitFreeAlbum album) {
                        limitFreeAlbum = album;
                        action.run();
                    }

                    // On failure limitFreeAlbum keeps its previous value, null on a first load.
                    @Override
                    public void onFailed(String s) {
                        action.run();
                    }
                });
    }

    /**
     * Fills every header section from the detail and then picks the content state from status,
     * which decides between the out-of-track and the authorized/paid views.
     */
    private void bindAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
        updatePunchState();

        AlbumDetail newAlbum = this.albumDetail;

        // The punch task is observed only for albums that show the punch entrance; errors are
        // swallowed, so the punch text simply keeps its last state.
        if (newAlbum.shouldShowPunchEntrance) {
            punchService.setEntryId(newAlbum.id);
            punchService.execute(punchInfo -> bindPunchInfo(punchInfo), throwable -> {
            });
        } else {
            punchService.cancel();
        }

        // The activity button is shown only when both the action and the image URL are present.
        mBtnActivity.setVisibility(TextUtils.isEmpty(albumDetail.activityAction) || TextUtils.isEmpty(albumDetail.activityUrl) ? View.GONE : View.VISIBLE);

        if (mBtnActivity.getVisibility() == View.VISIBLE) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(ContextUtils.getSafeContext(getContext()));
            builder.setUrl(albumDetail.activityUrl);
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(mBtnActivity);
        }

        mTxtName.setText(albumDetail.name);

        // Both covers use the same resize factor of 0.35; only the header cover gets a
        // placeholder.
        if (!TextUtils.isEmpty(albumDetail.coverImageUrl)) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(ContextUtils.getSafeContext(getContext()));
            builder.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(albumDetail.coverImageUrl, 0.35f));
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(mImgCover);

            GlideImageLoader.GlideBuild builder2 = GlideImageLoader.forContext(ContextUtils.getSafeContext(getContext()));
            builder2.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(albumDetail.coverImageUrl, 0.35f));
            builder2.into(mImgTitle);
        }

        // 3 marks the album as limited-time free
        mImgCover.setVipType(limitFreeAlbum != null && limitFreeAlbum.isAvailable() ? 3 : albumDetail.type);
        mImgTitle.setVipType(limitFreeAlbum != null && limitFreeAlbum.isAvailable() ? 3 : albumDetail.type);
        mTxtTitle.setText(albumDetail.name);

        // Toggles are enabled here for the first time after initViews disabled them.
        mTglSubscribe.setChecked(albumDetail.isSubscribed);
        mTglSubscribe.setEnabled(true);
        mTglTitleSubscribe.setChecked(albumDetail.isSubscribed);
        mTglTitleSubscribe.setEnabled(true);
        mTxtSubscription.setText(getResources().getString(R.string.fmt_subscriptions, NumberUtils.formatCountCn(albumDetail.subscription)));

        mTvRichInfo.setText(albumDetail.briefIntro);

        // A status of 0 selects the out-of-track view; any other value selects the authorized or
        // purchase view.
        if (albumDetail.status == 0) {
            showOutOfTrackState();
        } else {
            showAuthorizedOrPaidState(albumDetail);
        }

        showContent();

        // Runs last so that the purchase flows it may start find the detail and the bottom bar
        // already set up.
        handleForwardAction();
    }

    /**
     * Sets up tags, the limited-free countdown and the bottom bar, then rebuilds the pager and the
     * level and read-rank sections from this detail.
     */
    private void showAuthorizedOrPaidState(AlbumDetail albumDetail) {
        mTagLayout.setTagEntities(toTagEntities(albumDetail.tags));
        // The countdown runs only while the limited-free album is unlocking; when it ends,
        // onLimitFreeDowntimeEnd reloads the page.
        if (null != limitFreeAlbum && limitFreeAlbum.isUnlocking()) {
            mTvLimitFreeDowntime.setDeadline(limitFreeAlbum.getInvalidDate());
            mTvLimitFreeDowntime.setFinishCallback(() -> onLimitFreeDowntimeEnd());
            mTvLimitFreeDowntime.startCountDown();
        }
        if (albumDetail.isAuthorized) {
            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.GONE);
            }
            if (!isParentFragmentVipTab()) {
                applyPlayerGravity(getPlayerGravity());
            }
            // An authorized album hides the purchase bar and notifies any payment popup for the
            // same resource id.
            AlbumPaymentQrCodePopupWindow.notifyPayment(new ResId(4, albumId));
        } else {
            ViewStub viewStub = findChild(R.id.stub_bottom_bar);
            // The ViewStub can inflate only once, so the bar and its buttons are looked up and
            // wired only on the first unauthorized bind and reused afterwards.
            if (bottomBarLayout == null) {
                bottomBarLayout = (LinearLayout) viewStub.inflate();
                btnBuyVip = findChild(R.id.btn_buy_vip);
                btnBuyVip.setText(VipTextUtils.getVipPurchaseText());
                btnBuyVip.setOnClickListener(bottomButtonClickListener);
                findChild(R.id.btn_listen).setOnClickListener(bottomButtonClickListener);

                layoutPayment = findChild(R.id.layout_payment);
                btnPayment = findChild(R.id.btn_payment);
                btnPayment.setOnClickListener(bottomButtonClickListener);
            }
            // The listen button is always hidden here, even though its click is wired.
            findChild(R.id.btn_listen).setVisibility(View.GONE);
            // Priority: an unlocking limited-free offer shows the buy button with its
            // remaining-time text, a VIP album shows the VIP purchase button, and every other
            // album shows the single-album payment.
            if (null != limitFreeAlbum && limitFreeAlbum.isUnlocking()) {
                btnBuyVip.setText(VipTextUtils.getLimitFreeButtonText(limitFreeAlbum.getRemainingTimeText()));
                btnBuyVip.setVisibility(View.VISIBLE);
                layoutPayment.setVisibility(View.GONE);
            } else if (albumDetail.isVip()) {
                btnBuyVip.setVisibility(View.VISIBLE);
                layoutPayment.setVisibility(View.GONE);
            } else {
                btnBuyVip.setVisibility(View.GONE);
                layoutPayment.setVisibility(View.VISIBLE);
                AlbumPaymentInfo paymentInfo = albumDetail.albumPaymentInfo;
                // Without payment info the whole bottom bar is hidden instead of showing an empty
                // price.
                if (paymentInfo == null) {
                    Logger2.d(logTag, new RuntimeException("no album payment found!"));
                    bottomBarLayout.setVisibility(View.GONE);
                } else {
                    btnPayment.setText(Html.fromHtml(getString(R.string.fmt_album_payment,
                            VipTextUtils.formatPrice(paymentInfo.getVipPrice()),
                            VipTextUtils.formatPrice(albumDetail.albumPaymentInfo.getPrice()))));
                    // Membership tips appear only when the normal price is above the VIP price,
                    // starting the lookup at page 1.
                    if (albumDetail.albumPaymentInfo.getPrice() > albumDetail.albumPaymentInfo.getVipPrice()) {
                        showPaymentTips(null, 1);
                    }
                }
            }

            if (!isParentFragmentVipTab()) {
                applyPlayerGravity(getPlayerGravity());
            }
        }
        // The default tab is applied to the pager before the new adapter is attached.
        ViewUtils.setDefaultTab(mViewPager, defaultTab);
        // A new adapter is built on every bind so the pages get the current detail and
        // limited-free data.
        mViewPager.setAdapter(new AlbumDetailPagerAdapter(activity, getChildFragmentManager(), albumDetail, limitFreeAlbum));
        mTabLayout.setupWithViewPager(mViewPager);
        // Removing first keeps a single copy of the listener across repeated binds.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        bindLevelInfo();
        bindReadRank(albumDetail.extra.getReadRankInfo());

        // Posted so that the indicator and hint run after the new tabs have been laid out.
        postTask(() -> highlightTabIndicator(albumDetail));
    }

    /**
     * True only when hosted by an AlbumContainerFragment that reports itself as the VIP tab; in
     * that case player gravity is not applied.
     */
    private boolean isParentFragmentVipTab() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AlbumContainerFragment) {
            return ((AlbumContainerFragment) parentFragment).isVipTab();
        }
        return false;
    }

    /**
     * Shared by all bottom-bar buttons and dispatched by view id.
     */
    private View.OnClickListener bottomButtonClickListener = v -> onBottomButtonClick(v);

    private void onBottomButtonClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_buy_vip) {
            onBuyVipClick();
        } else if (id == R.id.btn_listen) {
            onAuditionClick();
        } else if (id == R.id.btn_payment) {
            createClickEvent(new Event.Item()
                    .setModule("bottom-tool")
                    .setItem("single-purchase"))
                    .send();
            showPaymentQrCode("button");
        }
    }

    /**
     * During an unlocking limited-free offer the button claims the free access, which needs a
     * login first; otherwise it opens VIP purchase only for accounts that are not VIP.
     */
    void onBuyVipClick() {
        createClickEvent(new Event.Item()
                .setModule("bottom-tool")
                .setItem("vip-purchase"))
                .send();
        TraceReporter.report(TraceEventId.ALBUM_BUY_VIP, "button", Pair.create("extValue", String.valueOf(albumId)));

        if (null != limitFreeAlbum && limitFreeAlbum.isUnlocking()) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                Navigator.openLogin();
                return;
            }
            getLimitFreeAlbum();
            return;
        }
        if (!getAccountService().isCurrentAccountVip()) {
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setSource("album");
            Navigator.openVipPurchase(this, albumId, sourceInfo);
        }
    }

    /**
     * Recursive loader for membership tips: with no recommendation it fetches one and retries with
     * page + 1, and it stops once page passes 3, so at most three fetches run (pages 1, 2 and 3).
     */
    private void showPaymentTips(MembershipRecommend membershipRecommend, int page) {
        if (page > 3) {
            return;
        }
        // Each attempt also stops early when tips are disabled in config or when the current
        // account is VIP.
        if (!ProjectDictConfig.getInstance().isPaymentTipsEnabled()) {
            return;
        }
        Account account = getAccountService().getCurrentAccount();
        if (account != null && account.isVip()) {
            return;
        }
        if (membershipRecommend == null) {
            VipSkuService.loadGuideSku(result -> onVipSkuLoaded(page, result));
        } else {
            TextView tvPaymentTips = findChild(R.id.tv_payment_tips);
            tvPaymentTips.setText(membershipRecommend.getDescription());
            tvPaymentTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page is increased here, which is what bounds the fetch retries in showPaymentTips.
     */
    private void onVipSkuLoaded(int page, MembershipRecommend membershipRecommend) {
        showPaymentTips(membershipRecommend, page + 1);
    }

    void onAuditionClick() {
        createClickEvent(new Event.Item()
                .setModule("bottom-tool")
                .setItem("audition"))
                .send();
        Navigator.openAlbumTrackPlayer(this, albumId);
    }

    /**
     * The popup is created once with the payment info present at that time; its success listener
     * is replaced on each call and reloads the detail when a payment succeeds.
     */
    public void showPaymentQrCode(String trigger) {
        TraceReporter.report(TraceEventId.ALBUM_BUY_ALBUM,
                trigger,
                Pair.create("extValue", String.valueOf(albumId)));
        if (paymentQrPopup == null) {
            paymentQrPopup = new AlbumPaymentQrCodePopupWindow(
                    activity,
                    getServiceProvider(),
                    albumDetail.albumPaymentInfo);
        }
        paymentQrPopup.setPaymentSuccessListener(new AlbumPaymentQrCodePopupWindow.OnPaymentSuccessListener() {
            @Override
            public void onPaymentSuccess() {
                // Posted so that the reload runs on the fragment's task queue and not inside the
                // popup callback.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        albumViewModel.loadAlbumDetail(albumId);
                    }
                });
            }
        });

        paymentQrPopup.verifyAlbumThenPay();
    }

    /**
     * Hides sharing, tags and the order row, then inflates the out-of-track view and wires its
     * button.
     */
    private void showOutOfTrackState() {
        setRightButtonVisible(false);
        mTagLayout.setVisibility(View.INVISIBLE);
        mLlOrder.setVisibility(View.GONE);

        ViewStub viewStub = findChild(R.id.view_stub_out_of_track);
        // On a later bind the stub has already been inflated and can no longer be found, so the
        // rest is skipped.
        if (viewStub == null) return;
        TextView btnCustomerService = viewStub.inflate().findViewById(R.id.btn_action);

        // Pages opened from an out-of-track source get a contact button; all other pages get a
        // button that goes to the Listen tab.
        if (fromSource == FROM_OUT_OF_TRACK) {
            btnCustomerService.setText(getString(R.string.contact_custom));
            btnCustomerService.setOnClickListener(v -> onContactServiceClick(v));
        } else {
            btnCustomerService.setOnClickListener(v -> onGoListenClick(v));
        }
    }

    private void onContactServiceClick(View view) {
        sendClickEvent(new Event.Item().setModule("out_album").setItem("contact_service"));
        Navigator.openLaunchPage(activity);
    }

    private void onGoListenClick(View view) {
        sendClickEvent(new Event.Item().setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    /**
     * Both punch views are hidden without a punch entrance; otherwise exactly one is shown, the
     * icon when the title bar is shown and the text when the header is expanded.
     */
    private void updatePunchState() {
        if (albumDetail == null || !albumDetail.shouldShowPunchEntrance) {
            mTxtPunchState.setVisibility(View.INVISIBLE);
            mBtnPunchState.setVisibility(View.INVISIBLE);
        } else {
            if (isTitleBarShown) {
                mTxtPunchState.setVisibility(View.INVISIBLE);
                mBtnPunchState.setVisibility(View.VISIBLE);
            } else {
                mTxtPunchState.setVisibility(View.VISIBLE);
                mBtnPunchState.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: not started, complete, incomplete, not
     * joined, punched, not punched; only the not-started and incomplete states leave the text
     * unselected.
     */
    private void bindPunchInfo(PunchInfo punchInfo) throws Exception {
        if (punchInfo.isActivityNotStartYet()) {
            mTxtPunchState.setSelected(false);
            mTxtPunchState.setText(R.string.punch_hint_not_start);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_not_start, 0, 0, 0);
        } else if (punchInfo.isComplete()) {
            mTxtPunchState.setSelected(true);
            mTxtPunchState.setText(R.string.punch_hint_complete);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_complete, 0, 0, 0);
        } else if (punchInfo.isIncomplete()) {
            mTxtPunchState.setSelected(false);
            mTxtPunchState.setText(R.string.punch_hint_incomplete);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_incomplete, 0, 0, 0);
        } else if (!punchInfo.getHasJoin()) {
            mTxtPunchState.setSelected(true);
            mTxtPunchState.setText(R.string.punch_hint_not_join);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_not_join, 0, 0, 0);
        } else if (punchInfo.getHasPunched()) {
            mTxtPunchState.setSelected(true);
            mTxtPunchState.setText(R.string.punch_hint_punched);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_punched, 0, 0, 0);
        } else if (!punchInfo.getHasPunched()) {
            mTxtPunchState.setSelected(true);
            mTxtPunchState.setText(R.string.punch_hint_not_punch);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_not_punch, 0, 0, 0);
        } else {
            mTxtPunchState.setSelected(true);
            mTxtPunchState.setText(R.string.punch_hint_not_join);
            mTxtPunchState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_punch_not_join, 0, 0, 0);
        }
    }

    /**
     * 处理forward action
     */
    private void handleForwardAction() {
        // Only "payVip" and "payItem" start an action; any other value is still cleared, so a
        // rebind never repeats it.
        if (forward == null) return;
        if (forward.equals("payVip")) onBuyVipClick();
        else if (forward.equals("payItem")) showPaymentQrCode("button");
        forward = null;
    }

    /**
     * Claims the limited-free access for the current account and does nothing when no limited-free
     * data has been loaded.
     */
    protected void getLimitFreeAlbum() {
        if (limitFreeAlbum == null) return;

        // With no account an empty uid is sent.
        String uid = "";
        if (AccountManager.getInstance().getAccount() != null) {
            uid = String.valueOf(AccountManager.getInstance().getAccount().getId());
        }
        albumService.grantLimitFreePermission(uid, String.valueOf(albumId),
                limitFreeAlbumId, limitFreeAlbum.getExpireTime(),
                String.valueOf(limitFreeAlbum.getActivityId()), new LimitFreePresenter.PermissionCallback() {
                    @Override
                    public void onFailed(String s) {
                        ToastUtils.showShortToast(getContext(), s);
                    }

                    // On success a toast is shown, then the account-change path reloads the page
                    // so the new access shows.
                    @Override
                    public void onSuccess() {
                        ToastUtils.showShortToastById(getContext(), R.string.limit_free_get_success);
                        albumViewModel.getDetailLiveData();
                        //同步刷新一下状态
                        accountListener.onAccountChanged();
                    }
                });
    }

    /**
     * When the countdown reaches its deadline, the same refresh as an account change reloads the
     * detail, so the bottom bar and badge reflect the expired offer.
     */
    private void onLimitFreeDowntimeEnd() {
        accountListener.onAccountChanged();
    }

}
