/*
 * Shows one course unit: a small video player, the unit's record list, a web page of rich info for
 * the current record, and a purchase bar while the course is not authorized. The course detail
 * (from unitViewModel) and the unit (from albumViewModel) load independently and asynchronously.
 * Each callback stores its result and calls checkAndRefresh, then playPendingRecord, so the record
 * named by recordId starts only once both results are present. Record clicks and player callbacks
 * lead to playRecord and onTrackChanged, which keep the list selection, title and web content in
 * step. Account changes and new intents clear the loaded state and reload both sources.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.adapter.CourseRecordAdapter;
import com.ximalaya.ting.kid.album.viewmodel.AlbumCourseViewModel;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.channel.CourseProgressViewModel;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Price;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragment.VideoPlayerFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.util.CountFormatter;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.viewmodel.album.CourseUnitViewModel;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.widget.dialog.PurchaseDialog;
import com.ximalaya.ting.kid.widget.play.VideoPlayingView;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.miroria.pad.tingkid.R;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class CourseUnitDetailFragment extends SlideTitleFragment implements BaseDialogFragmentCallback {

    @BindView(R.id.tv_unit_title)
    TextView mTvTitle;
    @BindView(R.id.tv_album_name)
    TextView mTvAlbumName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.grp_unit_content)
    View mGrpUnitContent;
    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.video_playing_view)
    VideoPlayingView mVideoPlayingView;
    /**
     * Set only when the player helper reports a created handle, so it may still be null; callers
     * pass it to PlayerControls.isActive or null-check it.
     */
    private PlayerHandle playerHandle;
    /**
     * Created in onViewCreated; the progress observers null-check it because LiveData may deliver
     * before or after that point.
     */
    private CourseRecordAdapter recordAdapter;

    /**
     * URL most recently loaded into mWebView; loadRecordRichInfo compares against it to skip
     * reloading the same page.
     */
    private String lastRecordRichInfo;
    /**
     * Track id last handled by onTrackChanged; starts at 0, so a track whose id is 0 never updates
     * the title on its first callback.
     */
    private long currentRecordId;

    /**
     * Read from the arguments in onCreate or from the extras in handleNewIntent; a missing extra
     * leaves the value at 0.
     */
    private long albumId, recordId, unitId, courseId;
    private AlbumCourseViewModel unitViewModel;
    /**
     * Created lazily by loadUnitData; reloadData and onDestroyView depend on it having been
     * created in onViewCreated.
     */
    private CourseUnitViewModel albumViewModel;
    private CourseDetail courseDetail;
    private CourseUnit courseUnit;

    private PurchaseDialog vipDialog;
    /**
     * True only after checkAndRefresh has seen both courseDetail and courseUnit; reloadData clears
     * it so no pending record plays against stale data.
     */
    private boolean dataReady = false;
    /**
     * Holds the inflated bottom-bar stub; it is kept so the stub is inflated once, because a
     * ViewStub cannot be inflated a second time.
     */
    private LinearLayout bottomBarLayout;
    /**
     * Built on the first album-payment request and reused afterwards, so later calls keep the
     * payment info it was built with.
     */
    private AlbumPaymentQrCodePopupWindow paymentPopup;
    /**
     * When non-null and unlocking, updatePurchaseBar hides both purchase buttons.
     */
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;

    /**
     * Both callbacks post the same sequence: read the player position, switch to the error state,
     * then reload detail and unit from scratch.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {

        private void refreshAfterAccountChange() {
            savePlaybackPosition();
            showErrorState();
            reloadData();
        }

        private void refreshAfterAccountStateChange() {
            savePlaybackPosition();
            showErrorState();
            reloadData();
        }

        @Override
        public void onAccountChanged() {
            // Posted through postTask rather than run inline, so the UI refresh happens from the
            // fragment's own task queue.
            postTask(() -> refreshAfterAccountChange());
        }

        @Override
        public void onAccountStateChanged() {
            postTask(() -> refreshAfterAccountStateChange());
        }
    };

    /**
     * Each of the four player events goes through onPlayerMediaChanged, so the list and title
     * follow whatever the shared player is doing, including tracks it did not start here.
     */
    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onComplete(Media media) {
            onPlayerMediaChanged(media);
        }

        @Override
        public void onPaused(Media media, Barrier barrier) {
            onPlayerMediaChanged(media);
        }

        @Override
        public void onPlayingMedia(Media media) {
            onPlayerMediaChanged(media);
        }

        @Override
        public void onResumed(Media media) {
            onPlayerMediaChanged(media);
        }
    };
    /**
     * Invoked by the player helper; the handle is kept for stop and release in onDestroyView.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle handle) {
            playerHandle = handle;
            playerHandle.addPlayerStateListener(playerStateListener);

            // Clears this course environment flag from the new handle as soon as it is created.
            playerHandle.removeEnv("flg.mobile_data_granted_course");
        }
    };
    /**
     * The handlers only report analytics and trace events, except close, which leaves the screen,
     * and full screen, which opens the video player page for the same unitId.
     */
    private VideoPlayingView.ActionListener videoActionListener = new VideoPlayingView.ActionListenerAdapter() {
        @Override
        public void onActionClose() {
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("return"));
            popBack2();
        }

        @Override
        public void onActionFullScreen() {
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("full_screen"));
            Intent intent = new Intent(activity, VideoPlayerFragment.class);
            intent.putExtra("unitId", unitId);
            startFragment(intent);
        }

        @Override
        public void onActionPause() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_TOGGLE, null, Pair.create("title", "pause"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("pause"));
        }

        @Override
        public void onActionPlay() {
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("play"));
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_TOGGLE, null, Pair.create("title", "play"));
        }

        @Override
        public void onActionLock() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_LOCK, null, Pair.create("title", "lock_screen"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("lock_screen"));
        }

        @Override
        public void onActionUnlock() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_LOCK, null, Pair.create("title", "unlock_screen"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("unlock_screen"));
        }

        @Override
        public void onActionSeek(int position) {}

        @Override
        public void onActionSwitchToAudio() {}

        @Override
        public void onActionSwitchToVideo() {}
    };
    /**
     * Kept in a field so onDestroyView can detach it from the popup through
     * clearPaymentSuccessListener.
     */
    private AlbumPaymentQrCodePopupWindow.OnPaymentSuccessListener paymentSuccessListener = () -> onPaymentSuccess();
    /**
     * Observes albumViewModel's unit result for the lifetime of the view; it is removed again in
     * onDestroyView.
     */
    private ResultObserver<CourseUnit> unitLoadCallback = new ResultObserver<>(new ResultObserver.Callback2<CourseUnit>() {
        @Override
        public void onError(Throwable t) {
            // A failed unit load only shows an error; courseUnit stays null, so dataReady can
            // never become true until a retry succeeds.
            dismissLoadingDialog();
            showErrorFor(t);
        }

        @Override
        public void onSuccess(CourseUnit data) {
            postTask(() -> bindLoadedUnit(data));
        }

        // Stores the unit before checking readiness, so if the detail is already loaded,
        // playPendingRecord plays the requested record right away.
        private void bindLoadedUnit(CourseUnit data) {
            courseUnit = data;
            bindUnit(courseUnit);
            checkAndRefresh();
            playPendingRecord();
        }
    });

    private CourseRecordAdapter.onRecordClickListener recordClickListener = new CourseRecordAdapter.onRecordClickListener() {
        @Override
        public void onRecordClick(final CourseUnit unit, final CourseUnitRecord record) {
            // 埋点
            sendClickEvent(new Event.Item()
                    .setItem(record.isVideo() ? "video" : "track")
                    .setItemId(record.getRecordId())
                    .setModule("course-area")
                    .setModuleId(unit.getUnitIndex()));

            // A record plays if the unit is authorized or a try-out, or if vipType is 0; otherwise
            // vipType 2 opens the album payment and any other value opens the VIP dialog. Needs
            // courseDetail to be loaded.
            if (unit.isAuthorized() || unit.isTryOut() || courseDetail.getVipType() == 0) {
                playRecord(unit, record);
            } else {
                if (courseDetail.getVipType() == 2) {
                    showAlbumPayment();
                } else {
                    showVipDialog();
                }
            }
        }

        @Override
        public void onTestClick(final CourseUnit unit, final long testId) {
            // 埋点

            sendClickEvent(new Event.Item().setItem("test")
                    .setItemId(testId)
                    .setModule("course-area")
                    .setModuleId(unit.getUnitIndex())
            );

            // Quizzes need a login even for free units; the click stops after opening login.
            if (!getAccountService().hasLogin()) {
                Navigator.openLogin();
                return;
            }
            if (unit.isAuthorized() || unit.isTryOut() || courseDetail.getVipType() == 0) {
                // Builds the quiz resource from the test, the course, this unit and the album.
                ResId quiz = new ResId(3,
                        testId, courseDetail.getCourseId(), unit.getId(), courseDetail.getAlbumId());
                Navigator.openQuiz(activity, quiz, unit.getUnitIndex());
            } else {
                if (courseDetail.getVipType() == 2) {
                    showAlbumPayment();
                } else {
                    showVipDialog();
                }
            }

        }
    };
    /**
     * Shared by both bottom-bar buttons; onBottomButtonClick picks the action from the clicked
     * view's id.
     */
    private View.OnClickListener bottomButtonClickListener = view -> onBottomButtonClick(view);

    private void purchaseVip() {
        createClickEvent(new Event.Item()
                .setModule("botton_tool")
                .setItem("vip_purchase")
        ).send();
        // Current VIPs only get the click event; no purchase page opens.
        if (!getAccountService().isCurrentAccountVip()) {
            Navigator.openVipPurchaseFrom(this, albumId);
        }
    }

    /**
     * Shows the content group and hands the unit to the adapter; a full notifyDataSetChanged is
     * used because the whole record list may change.
     */
    private void bindUnit(CourseUnit unit) {
        mGrpUnitContent.setVisibility(View.VISIBLE);
        mTvAlbumName.setText(unit.getAlbumTitle());
        recordAdapter.setCourseUnit(unit);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * The click event is sent before the guard, so it is recorded even when nothing opens.
     */
    private void showAlbumPayment() {
        sendClickEvent(new Event.Item().setModule("botton_tool").setItem("vip_purchase"));
        // Without a loaded detail, or once the course is authorized, there is nothing to pay for.
        if (courseDetail == null || courseDetail.isAuthorized()) return;
        AlbumPaymentInfo paymentInfo = new AlbumPaymentInfo.Builder()
                .albumId(albumId)
                .albumName(courseDetail.getTitle())
                .price(courseDetail.getPriceInfo().getRmbPrice())
                .finished(courseDetail.isCourseUpdateFinish())
                .vipPrice(courseDetail.getPriceInfo().getVipRmbPrice())
                .hasDiscount(true)
                .build();
        // The popup is built from the first paymentInfo only; the listener is set again on each
        // call because onDestroyView clears it.
        if (paymentPopup == null) {
            paymentPopup = new AlbumPaymentQrCodePopupWindow(activity, getServiceProvider(), paymentInfo);
        }
        paymentPopup.setPaymentSuccessListener(paymentSuccessListener);
        // When a login is required, the popup is left to handle it and payment is not started
        // here.
        if (!paymentPopup.isLoginRequired()) {
            paymentPopup.verifyAlbumThenPay();
        }
    }

    /**
     * The result is delivered to onCourseDetailLoaded; unitViewModel must already exist, which
     * onViewCreated ensures.
     */
    private void loadCourseDetail() {
        unitViewModel.queryCourseDetail(albumId, data -> onCourseDetailLoaded(data));
    }

    /**
     * Clears both results before reloading, so each callback must arrive again before
     * checkAndRefresh marks the data as ready.
     */
    private void reloadData() {
        dataReady = false;
        courseDetail = null;
        courseUnit = null;
        albumViewModel.loadUnit();
        loadCourseDetail();
    }

    private void savePlaybackPosition() {
        if (playerHandle != null) {
            playerHandle.getPlayingPosition();
        }
    }

    /**
     * A null record, for example when findRecord finds no id match, leaves the player and list
     * unchanged.
     */
    private void playRecord(CourseUnit unit, CourseUnitRecord record) {
        if (record == null) return;
        // update list selection
        recordAdapter.updateSelection(record.getRecordId(),
                PlayerControls.isActive(playerHandle));
        // update player
        mTvTitle.setText(record.getTitle());

        // Wraps the record as a track for the video view; the unit id and record index let later
        // player callbacks be matched back to list rows by track id.
        ConcreteTrack track = new ConcreteTrack();
        track.setSource(7);
        track.setType(7);
        track.setName(record.getTitle());
        track.setAlbumId(record.getAlbumId());
        track.setTrackId(record.getRecordId());
        track.setUnitId(unit.getId());
        track.setIndex(record.getRecordIndex());
        track.setVideo(record.isVideo());
        mVideoPlayingView.setSource(track);

        // The web pane follows the record that was started, not only the one reported later by the
        // player.
        loadRecordRichInfo(record);
    }

    /**
     * Rebuilds the bottom bar from the detail: hidden once authorized, otherwise inflated on
     * demand with the listen button always gone.
     */
    private void updatePurchaseBar(CourseDetail detail) {
        // The detail callback can arrive after the fragment has lost its context, in which case
        // views and strings cannot be used.
        if (getContext() == null) {
            return;
        }
        if (!detail.isAuthorized()) {
            ViewStub barViewStub = findChild(R.id.stub_bottom_bar);
            if (bottomBarLayout == null) {
                bottomBarLayout = (LinearLayout) barViewStub.inflate();
            }
            bottomBarLayout.setVisibility(View.VISIBLE);
            TextView paymentButton = findChild(R.id.btn_payment);
            TextView buyVipBtn = findChild(R.id.btn_buy_vip);
            buyVipBtn.setText(VipTextUtils.getVipPurchaseText());
            findChild(R.id.btn_listen).setVisibility(View.GONE);

            // An unlocking limited-free album takes priority over vipType and hides both buttons.
            if (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) {
                buyVipBtn.setVisibility(View.GONE);
                paymentButton.setVisibility(View.GONE);
            } else if (detail.getVipType() == 1) {
                buyVipBtn.setOnClickListener(bottomButtonClickListener);
                paymentButton.setVisibility(View.GONE);
                buyVipBtn.setVisibility(View.VISIBLE);
            } else if (detail.getVipType() == 2) {
                Price priceInfo = detail.getPriceInfo();
                if (priceInfo != null) {
                    paymentButton.setText(Html.fromHtml(getString(R.string.fmt_album_payment,
                            VipTextUtils.formatPrice(priceInfo.getVipPrice()),
                            VipTextUtils.formatPrice(priceInfo.getPrice()))));
                    paymentButton.setOnClickListener(bottomButtonClickListener);
                    paymentButton.setVisibility(View.VISIBLE);
                    buyVipBtn.setVisibility(View.GONE);
                }
            }
        } else {
            if (bottomBarLayout != null) {
                bottomBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is created once and refilled each time from courseDetail; description, tips and
     * the positive label are set only when vipType is 1.
     */
    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new PurchaseDialog();
        }
        vipDialog.setNameText(courseDetail.getTitle());
        vipDialog.setCoverUrl(courseDetail.getCoverPath());
        if (courseDetail.getVipType() == 1) {
            vipDialog.setDescText(String.format(getString(R.string.fmt_listen_with_others), CountFormatter.formatCount(courseDetail.getJoinUserCount())));
            vipDialog.setTipsText(getString(R.string.hint_open_membership_for_course));
            vipDialog.setPositiveText(VipTextUtils.getVipPurchaseText());
        }
        vipDialog.refreshViews();
        // The dialog's button clicks come back through onDialogClick.
        showDialog2(vipDialog, 1);
    }

    /**
     * Bound by the view binding to the album detail view's click; opens the album page with
     * CLEAR_TOP so an existing instance of it is reused.
     */
    @OnClick
    void navigateClassDetail() {
        // 埋点
        sendClickEvent("introduction");
        Intent intent = new Intent(activity, AlbumContainerFragment.class);
        intent.putExtra("albumId", albumId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startFragment(intent);
    }

    /**
     * Looks up the rich-info URL for the record's unit record id; the same URL as last time is not
     * reloaded, which keeps the page's scroll state.
     */
    private void loadRecordRichInfo(CourseUnitRecord record) {
        if (record == null) {
            return;
        }
        String url = getContentService().getRecordRichInfo(record.getUnitRecordId());
        if (url.equals(lastRecordRichInfo)) {
            return;
        }
        lastRecordRichInfo = url;
        mWebView.loadUrl(url);
    }

    /**
     * Only ConcreteTrack media carry a track id and name; other media are ignored. The id and name
     * are read now, and the UI update is posted.
     */
    private void onPlayerMediaChanged(Media media) {
        if (media == null) {
            return;
        }
        if (media instanceof ConcreteTrack) {
            final ConcreteTrack track = (ConcreteTrack) media;
            final String name = track.getName();
            final long recordId = track.getTrackId();
            postTask(() -> onTrackChanged(recordId, name));
        }
    }

    /**
     * Whichever of the two loads finishes second sets dataReady and shows the content; the first
     * one to finish does nothing here.
     */
    private void checkAndRefresh() {
        if (courseDetail != null && courseUnit != null) {
            dataReady = true;
            showContent();
        }
    }

    /**
     * Linear scan for the first record whose id equals the recordId field; returns null when none
     * matches, for example when recordId is 0 and no record has that id.
     */
    private CourseUnitRecord findRecord(List<CourseUnitRecord> records) {
        CourseUnitRecord matchedRecord = null;
        for (CourseUnitRecord record : records) {
            if (record.getRecordId() == recordId) {
                matchedRecord = record;
                break;
            }
        }
        return matchedRecord;
    }

    /**
     * Example: the unit arrives first, dataReady is still false and this returns; when the detail
     * then arrives, dataReady becomes true and the requested record starts.
     */
    private void playPendingRecord() {
        if (!dataReady) {
            return;
        }
        CourseUnitRecord record = findRecord(courseUnit.getRecordList());
        playRecord(courseUnit, record);

    }

    /**
     * Retrying is a full reload of both detail and unit.
     */
    @Override
    protected void onRetry() {
        reloadData();
    }

    /**
     * The analytics page is identified by the unit id as text, for example unit 42 gives the page
     * id "42".
     */
    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("video_play")
                .setPageId(String.valueOf(unitId));
    }

    /**
     * When the view is shown again, the video view is asked to rebind its drawing surface if it is
     * ready.
     */
    @Override
    protected void onViewStoppedChanged(boolean stopped) {
        super.onViewStoppedChanged(stopped);
        if (!stopped && mVideoPlayingView != null) {
            mVideoPlayingView.bindSurfaceIfReady();
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_unit_detail;
    }


    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected View getInsetView() {
        return null;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * The view model is created only on the first call; onViewCreated observes it for each view.
     * Later calls, for example from handleNewIntent, only reconfigure the ids.
     */
    private void loadUnitData(long albumId, long courseId, long unitId, long recordId) {
        // Reuses the same view model across calls so its unit result stays observed by
        // unitLoadCallback.
        if (albumViewModel == null) {
            albumViewModel = ViewModelProviders.of(this).get(CourseUnitViewModel.class);
        }
        albumViewModel.configure(getContentService(), albumId, courseId, unitId, recordId);
    }

    /**
     * The selection is refreshed on every player event because the playing state may have changed;
     * title and rich info change only when the track id differs from currentRecordId.
     */
    private void onTrackChanged(long recordId, String name) {
        recordAdapter.updateSelection(recordId, PlayerControls.isActive(playerHandle));
        if (currentRecordId == recordId) {
            return;
        }
        mTvTitle.setText(name);
        CourseUnitRecord record = recordAdapter.findRecord(recordId);
        currentRecordId = recordId;
        loadRecordRichInfo(record);
    }

    /**
     * Announces an account state change; accountListener's onAccountStateChanged handles it by
     * reloading, which picks up the new authorization.
     */
    private void onPaymentSuccess() {
        getAccountService().notifyAccountStateChanged();
    }

    /**
     * Replaces all ids and the limited-free album from the intent's extras, reconfigures the unit
     * view model, shows the error state and reloads. Assumes the view already exists, since
     * reloading uses both view models.
     */
    @Override
    public boolean handleNewIntent(Intent intent) {
        albumId = intent.getLongExtra("albumId", 0L);
        unitId = intent.getLongExtra("unitId", 0L);
        recordId = intent.getLongExtra("recordId", 0L);
        courseId = intent.getLongExtra("courseId", 0L);
        limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) intent.getSerializableExtra("arg.limit_album");

        loadUnitData(albumId, courseId, unitId, recordId);
        showErrorState();
        onRetry();
        return super.handleNewIntent(intent);
    }

    /**
     * Only reads the ids; loading starts later in onViewCreated, once the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumId");
            unitId = getArguments().getLong("unitId");
            recordId = getArguments().getLong("recordId");
            courseId = getArguments().getLong("courseId");
            limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) getArguments().getSerializable("arg.limit_album");
        }
    }

    /**
     * Undoes the view-scoped setup: the account listener, the payment callback, the player handle
     * (stopped and then released), the unit observer and the web view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getAccountService().unregisterAccountListener(accountListener);
        if (paymentPopup != null) {
            paymentPopup.clearPaymentSuccessListener();
        }
        if (playerHandle != null) {
            playerHandle.stop();
            playerHandle.release();
        }
        if (albumViewModel != null) {
            albumViewModel.getUnitResult().removeObserver(unitLoadCallback);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Returns a Kotlin Unit because it is passed as a Kotlin lambda; the return value is always
     * null. Detached fragments ignore the result.
     */
    private Unit onCourseDetailLoaded(CourseDetail data) {
        if (isDetached()) return null;
        // A null detail is treated as a network failure and leaves courseDetail unset.
        if (data == null) {
            showNetworkError();
        } else {
            courseDetail = data;
            updatePurchaseBar(data);
            checkAndRefresh();
            playPendingRecord();
        }
        return null;
    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogClick(BaseDialogFragment fragment, int which) {
        // -1 is the positive button in Android dialogs; any other button, and any other dialog,
        // does nothing.
        if (fragment == vipDialog && which == -1) {
            createClickEvent(new Event.Item()
                    .setModule("bottom-tool")
                    .setItem("vip-purchase")).send();
            if (!getAccountService().isCurrentAccountVip()) {
                Navigator.openVipPurchaseFrom(this, albumId);
            }
        }
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {

    }

    /**
     * Order matters: unitViewModel must exist before loadCourseDetail, and loadUnitData must
     * create albumViewModel before its result is observed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unitViewModel = new ViewModelProvider(this).get(AlbumCourseViewModel.class);

        // Both progress streams come from a shared singleton and are observed with the view
        // lifecycle, so they stop at onDestroyView.
        CourseProgressViewModel.getInstance().getRecordsLiveData().observe(getViewLifecycleOwner(),
                result -> updateRecordAccess(result));
        CourseProgressViewModel.getInstance().getProgressLiveData().observe(getViewLifecycleOwner(),
                result -> updateRecordProgress(result));

        // The adapter receives courseId through setUnitId, as written.
        recordAdapter = new CourseRecordAdapter(activity, true);
        recordAdapter.setUnitId(courseId);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnRecordClickListener(recordClickListener);
        mVideoPlayingView.setActionListener(videoActionListener);
        mVideoPlayingView.init(activity, R.layout.video_view_small);
        mVideoPlayingView.setAspectRatio(1.6f);
        mVideoPlayingView.setResizeMode(1);

        // Sizes the status-bar mask to the top inset, so content starts below the system bar.
        view.findViewById(R.id.status_bar_mask).setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopInset2()));
        loadCourseDetail();
        loadUnitData(albumId, courseId, unitId, recordId);
        albumViewModel.getUnitResult().observe(getViewLifecycleOwner(), unitLoadCallback);
        getAccountService().registerAccountListener(accountListener);
        // The player handle arrives later through playerHandleCreatedListener.
        getTingApplication().getPlayerHelper().addListener(playerHandleCreatedListener);
    }

    /**
     * Ids other than the two bottom-bar buttons are ignored.
     */
    private void onBottomButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_payment:
                showAlbumPayment();
                break;
            case R.id.btn_buy_vip:
                purchaseVip();
                break;
        }
    }

    /**
     * The records stream's map is given to the adapter as its progress map, then every row is
     * redrawn.
     */
    private void updateRecordAccess(HashMap map) {
        if (recordAdapter != null) {
            recordAdapter.setProgressMap(map);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The progress stream's map is given to the adapter as practice stars, so the two streams fill
     * different adapter fields.
     */
    private void updateRecordProgress(HashMap map) {
        if (recordAdapter != null) {
            recordAdapter.setPractiseStars(map);
            recordAdapter.notifyDataSetChanged();
        }
    }
}
