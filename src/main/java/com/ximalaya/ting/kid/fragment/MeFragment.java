/*
 * Builds the personal page: it shows the selected child, the current account's VIP status, recent
 * play records and a grid of menu entries, and keeps them current through listeners. onViewCreated
 * binds the views, hides entries according to AppPreferences flags, registers the account and
 * children listeners, then calls refreshUserState and setupPunchEntrance, which use the views
 * bound before them. Listener callbacks do their view work inside tasks handed to postTask.
 * refreshUserState moves the play record listener to the user data service of the selected child,
 * and refreshPlayRecordsTask pushes the stored list to the record window. Menu taps go through one
 * GuardedClickListener to MeClickHandler, which maps view ids to tracking and navigation and sends
 * logged-out users to login for gated entries.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.badge.BadgeItem;
import com.ximalaya.ting.kid.badge.BadgeManager;
import com.ximalaya.ting.kid.badge.OnBadgeChangeListener;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.fragment.childinfo.ChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.fragment.download.DownloadManageFragment;
import com.ximalaya.ting.kid.fragment.ort.OrtSaleWebViewFragment;
import com.ximalaya.ting.kid.fragment.paid.PaidAlbumFragment;
import com.ximalaya.ting.kid.fragment.record.RecordManageFragment;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTabFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.util.CameraPermissionHelper;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.ChildPickerView;
import com.ximalaya.ting.kid.widget.FixDrawableTextView;
import com.ximalaya.ting.kid.widget.PlayRecordShopWindow;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A child fragment with no title bar, swipe or loading view; its analytics page is "me", tagged
 * with the selected child's id when there is one.
 */
public class MeFragment extends BaseAnalyticsFragment {

    /**
     * Shows the records delivered to playRecordListener; it is bound in onViewCreated and filled
     * only through refreshPlayRecordsTask.
     */
    private PlayRecordShopWindow playRecordWindow;

    private ChildPickerView childPicker;

    /**
     * Child reported by the account service at the last refreshUserState; null when none is
     * selected, which hides the picker and makes getCurPage2 leave out the page id.
     */
    private Child selectedChild;

    /**
     * May be absent from the layout, so every use checks for null; it is shown exactly when the
     * child picker is hidden.
     */
    private View loginButton;

    /**
     * Clears pickedChild when the child list changes, so the next tap on any child is handled as a
     * switch rather than a repeat tap, then redraws the user state.
     */
    private ChildrenListener childrenListener = new ChildrenListener() {
        @Override
        public void onChildrenChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    pickedChild = null;
                    refreshUserState();
                }
            });
        }
    };

    private UserDataService userDataService;

    /**
     * Both account callbacks do the same work: redraw the user and VIP state and re-evaluate the
     * punch entrance, whose visibility and badge listener follow the clock activity preference.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshUserState();
                    setupPunchEntrance();
                }
            });
        }

        @Override
        public void onAccountStateChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshUserState();
                    setupPunchEntrance();
                }
            });
        }
    };

    private final MeClickHandler clickHandler = new MeClickHandler(this);

    private View activityGroup;

    private TextView vipTitle, vipSubtitle, vipBuyText;

    private View punchGroup;
    private ImageView punchDesc;

    private View walletButton;

    /**
     * addAddChild logs the add-kid click and then opens the feedback page through Navigator.
     */
    private ChildPickerView.OnChildPickListener childPickListener = new ChildPickerView.OnChildPickListener() {
        @Override
        public void addAddChild() {
            sendClickEvent(new Event.Item().setModule("top-kid-info").setItem("add-kid"));
            Navigator.openFeedbackPage(activity);
        }

        @Override
        public void onChildPick(Child child) {
            // Comparison is by reference to the child last picked here; after childrenListener
            // clears pickedChild, the first tap on any child takes the select branch.
            if (child == pickedChild) {
                // Picking the already picked child opens its profile
                TraceReporter.report(TraceEventId.ME_AVATAR, null);
                Intent intent = new Intent(activity, ChildInfoFragment.class);
                intent.putExtra("arg.child_id", child.getId());
                startFragment(intent);
            } else {
                // Only records the pick and asks the account service to select the child by id; no
                // view is updated here.
                pickedChild = child;
                getAccountService().selectChild(child.getId());
            }
        }
    };

    /**
     * Logs the tap to both the analytics event and TraceReporter with the album id, then plays the
     * record only when its album is still on shelf; otherwise a sold-out toast is shown and
     * nothing plays.
     */
    private OnItemClickListener<PlayRecord> historyClickListener = new OnItemClickListener<PlayRecord>() {
        @Override
        public void onItemClick(PlayRecord shopWindowHistory) {
            sendClickEvent(new Event.Item().setModule("function-bar").setItem("history")
                    .setItemId(shopWindowHistory.albumId));
            TraceEventId traceEvent = TraceEventId.HOME_CARD;
            String albumName = shopWindowHistory.albumName;
            TraceParams params = new TraceParams();
            params.putString("extValue", String.valueOf(shopWindowHistory.albumId));
            params.putString("origin", "我的");
            TraceReporter.report(traceEvent, albumName, params.toPairArray());
            // isOnShelf false means the album is sold out, so playback is refused rather than
            // attempted.
            if (!shopWindowHistory.isOnShelf) {
                showToastFromRes(R.string.t_album_sold_out);
            } else {
                Navigator.playRecord(MeFragment.this, shopWindowHistory);
            }
        }
    };

    /**
     * Stores the new list and posts refreshPlayRecordsTask instead of touching the window
     * directly; the single task instance reads the field when it runs, so it shows whatever list
     * is stored by then.
     */
    private PlayRecordListener playRecordListener = new PlayRecordListener() {
        @Override
        public void onPlayRecordChanged(List<PlayRecord> playRecords) {
            Logger.log(logTag, playRecords.toString());

            MeFragment.this.playRecords = playRecords;
            postTask(refreshPlayRecordsTask);
        }
    };
    private Runnable refreshPlayRecordsTask = new Runnable() {
        @Override
        public void run() {
            playRecordWindow.setData(playRecords);
        }
    };
    /**
     * Written by playRecordListener and read by refreshPlayRecordsTask; null until the first
     * callback.
     */
    private List<PlayRecord> playRecords;

    /**
     * Last child picked in the picker, used only to tell a repeat tap from a switch.
     */
    private Child pickedChild;

    /**
     * Re-reads the selected child and account, moves the play record listener to the user data
     * service for that child, shows either the child picker or the login button, and finally
     * refreshes the VIP card.
     */
    private void refreshUserState() {
        selectedChild = getAccountService().getSelectedChild();
        Account account = getAccountService().getCurrentAccount();

        // Unregistering from the previous child's service first keeps that service from still
        // delivering records that would overwrite the new child's list.
        if (userDataService != null) {
            userDataService.unregisterPlayRecordListener(playRecordListener);
        }
        userDataService = getUserDataService2(selectedChild);
        userDataService.registerPlayRecordListener(playRecordListener);

        // The picker needs both an account and a selected child; for example an account with no
        // selected child still shows the login button and a hidden picker.
        if (account != null && selectedChild != null) {
            childPicker.setVisibility(View.VISIBLE);

            if (loginButton != null) {
                loginButton.setVisibility(View.INVISIBLE);
            }
            childPicker.setVip(account.isVip());
            childPicker.setData(getAccountService().getChildren());
            childPicker.selectChild(selectedChild);
        } else {
            childPicker.setVisibility(View.INVISIBLE);
            if (loginButton != null) {
                loginButton.setVisibility(View.VISIBLE);
            }
        }
        refreshVipInfo();
    }

    /**
     * Returns early without a context, since getResources and getString below need one.
     */
    private void refreshVipInfo() {
        if (getContext() == null) {
            return;
        }
        Account account = getAccountService().getCurrentAccount();
        // For a VIP the subtitle shows the formatted expiry date, or is blank when the expiry
        // string is empty, and the buy text becomes the renew label.
        if (account != null && account.isVip()) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_vip_honor);
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
            // from the drawable's intrinsic width and minimum height.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            vipTitle.setText(R.string.vip_title);
            vipTitle.setCompoundDrawables(drawable, null, null, null);
            if (!TextUtils.isEmpty(account.getExpiryTime())) {
                vipSubtitle.setText(String.format(getString(R.string.vip_subtitle), formatDate(account.getExpiryTime())));
            } else {
                vipSubtitle.setText("");
            }
            vipBuyText.setText(R.string.vip_renew);
        } else {
            vipTitle.setText(R.string.no_vip_title);
            // A non-VIP with a positive expiry time in ms gets the expired subtitle built from the
            // expiry string; no account, or an expiry of zero, gets the plain no-VIP subtitle.
            if (account != null && account.getExpiryTimeMs() > 0) {
                vipSubtitle.setText(String.format(getString(R.string.vip_subtitle_vip_expire), formatDate(account.getExpiryTime())));
            } else {
                vipSubtitle.setText(R.string.no_vip_subtitle);
            }
            // Clears the honor icon so it does not linger after an account loses VIP status.
            vipTitle.setCompoundDrawables(null, null, null, null);
            vipBuyText.setText(R.string.vip_buy);
        }
        // When logged out, the login button's left icon follows the default child's sex; only a
        // FixDrawableTextView can take the icon, so other button types keep theirs.
        if (!getAccountService().hasLogin()) {
            Child defaultChild = getAccountService().getDefaultChild();
            if (defaultChild != null && loginButton instanceof FixDrawableTextView) {
                ((FixDrawableTextView) loginButton).setDrawableLeft(defaultChild.getSex() == Child.Sex.Male ? R.drawable.ic_avatar_logout : R.drawable.ic_avatar_logout_fe);
            }
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected View getInsetView() {
        return null;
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
    protected boolean usesHintLayout() {
        return true;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    /**
     * Built fresh on each call, so the page id tracks the current selectedChild.
     */
    @Override
    public Event.Page getCurPage2() {
        Event.Page page = new Event.Page().setPage("me");
        if (selectedChild != null) {
            page.setPageId(selectedChild.getId());
        }
        return page;
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return getCurPage2();
    }

    /**
     * Undoes each registration made while the view existed, so the account service, BadgeManager
     * and user data service stop calling back into views that are gone.
     */
    @Override
    public void onDestroyView() {
        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
        BadgeManager.INSTANCE.removeBadgeListener("item_punch_300", punchBadgeListener);
        userDataService.unregisterPlayRecordListener(playRecordListener);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the account only when the application reports isInitialized, then calls
        // resetInitialized, so showing the page again does not repeat the refresh until the flag
        // is set again.
        if (!hidden && getTingApplication().isInitialized()) {
            refreshAccount();
            getTingApplication().resetInitialized();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.HOME_ME);
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.HOME_ME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One guarded listener serves every menu entry; onMenuClick passes the view id to
        // MeClickHandler, so a new entry needs both a listener here and a case in handleClick.
        GuardedClickListener listener = new GuardedClickListener(this::onMenuClick);
        findChild(R.id.grp_history).setOnClickListener(listener);
        findChild(R.id.btn_scan_qr_code).setOnClickListener(listener);
        findChild(R.id.grp_subscription).setOnClickListener(listener);
        findChild(R.id.grp_download).setOnClickListener(listener);
        findChild(R.id.grp_my_sounds).setOnClickListener(listener);
        findChild(R.id.btn_vip_convert).setOnClickListener(listener);
        findChild(R.id.btn_settings).setOnClickListener(listener);
        findChild(R.id.btn_paid_album).setOnClickListener(listener);
        findChild(R.id.grp_ort_course).setOnClickListener(listener);
        findChild(R.id.grp_course).setOnClickListener(listener);
        findChild(R.id.view_vip_layout).setOnClickListener(listener);

        // Entries are hidden from AppPreferences flags read once here; their dividers are hidden
        // with them so no empty separator is left in the list.
        findChild(R.id.grp_my_sounds).setVisibility(AppPreferences.getDefault().isOpenRecord() ? View.VISIBLE : View.GONE);
        if (!AppPreferences.getDefault().isShowExchange()) {
            findChild(R.id.btn_vip_convert).setVisibility(View.GONE);
            findChild(R.id.view_vip_convert_divider).setVisibility(View.GONE);
        }

        if(!AppPreferences.getDefault().isShowHomeOrt()){
            findChild(R.id.grp_ort_course).setVisibility(View.GONE);
            findChild(R.id.line_ort_course).setVisibility(View.GONE);
        }

        if(!AppPreferences.getDefault().isOpenDown()){
            findChild(R.id.grp_download).setVisibility(View.GONE);
            // The download divider is checked for null, so layouts without it still work.
            if(findChild(R.id.view_download_divider) != null) {
                findChild(R.id.view_download_divider).setVisibility(View.GONE);
            }
        }

        playRecordWindow = findChild(R.id.grp_window_histories);
        vipTitle = (TextView) findChild(R.id.tv_vip_title);
        vipSubtitle = (TextView) findChild(R.id.tv_vip_subtitle);
        vipBuyText = (TextView) findChild(R.id.tv_vip_buy);

        // Taps on a record go to historyClickListener, which decides between playback and the
        // sold-out toast.
        playRecordWindow.setOnItemClickListener(historyClickListener);

        getAccountService().registerAccountListener(accountListener);
        getAccountService().registerChildrenListener(childrenListener);

        activityGroup = findChild(R.id.grp_interest_activity);
        ImageView imgActivityIcon = findChild(R.id.img_activity_desc);
        TextView txtActivityDesc = findChild(R.id.txt_activity_desc);
        // The group's tag is expected to hold the schema string passed to jump. The group starts
        // hidden.
        activityGroup.setOnClickListener(this::onActivityClick);
        activityGroup.setVisibility(View.GONE);

        punchGroup = findChild(R.id.grp_punch_300);
        punchDesc = findChild(R.id.img_punch_300_desc);
        punchGroup.setOnClickListener(listener);

        walletButton = findChild(R.id.btn_wallet);
        walletButton.setOnClickListener(listener);

        // The joint member entry shares the guarded menu listener, so its tap is routed by
        // MeClickHandler.
        View jointMemberBtn = findChild(R.id.setting_joint_member);
        jointMemberBtn.setOnClickListener(listener);

        loginButton = findChild(R.id.btn_login);
        if (loginButton != null) {
            loginButton.setOnClickListener(listener);
        }

        childPicker = findChild(R.id.child_picker_view);
        childPicker.setOnChildPickListener(childPickListener);

        // All views used by refreshUserState and setupPunchEntrance must be bound above, or these
        // calls fail on null fields.
        refreshUserState();
        setupPunchEntrance();
        SettingsFragment.checkUpdateBadge();
    }

    /**
     * Logs the activity click, then casts the view tag to String and hands it to
     * SchemaController.jump.
     */
    private void onActivityClick(View view) {
        sendClickEvent(new Event.Item().setModule("activity"));
        SchemaController.jump(activity, (String) view.getTag());
    }

    /**
     * Added for the key item_punch_300 only while the punch entrance is visible, and removed when
     * it is hidden and in onDestroyView.
     */
    private OnBadgeChangeListener punchBadgeListener = (key, item, num) -> onPunchBadgeChanged(key, item, num);

    /**
     * Shows the badge dot for any positive count; for example 0 hides it and 3 shows it.
     */
    private void onPunchBadgeChanged(String key, BadgeItem badgeItem, int badgeNum) {
        updatePunchBadge(badgeNum > 0);
    }

    /**
     * The punch group and the wallet button share one visibility taken from the clock activity
     * flag. When visible, the listener is added and the dot is set at once from the current badge
     * state, so it is correct before any callback arrives; when hidden, the listener is removed.
     */
    private void setupPunchEntrance() {
        int visible = AppPreferences.getDefault().isClockActivity() ? View.VISIBLE : View.GONE;
        Log.d("TingMajorTag", "setupPunchEntrance() " + visible);
        punchGroup.setVisibility(visible);

        walletButton.setVisibility(visible);

        BadgeManager badgeManager = BadgeManager.INSTANCE;
        if (visible == View.VISIBLE) {
            badgeManager.addBadgeListener("item_punch_300", punchBadgeListener);
            updatePunchBadge(badgeManager.hasBadge("item_punch_300"));
        } else {
            badgeManager.removeBadgeListener("item_punch_300", punchBadgeListener);
        }
    }

    private void updatePunchBadge(boolean isShow) {
        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift as the
        // badge comes and goes.
        punchDesc.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Parses with the yyyy-MM-dd pattern and formats back with the same pattern; parsing is
     * lenient, so a month of 13 rolls into the next year, and any text after the date is ignored.
     * Unparseable or null input is caught and yields an empty string.
     */
    private String formatDate(String date) {
        try {
            SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date d = originFormat.parse(date);
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
            return outFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onMenuClick(View view) {
        clickHandler.handleClick(view.getId());
    }

    /**
     * Skipped when no account is current, so a logged-out user triggers no refresh.
     */
    private void refreshAccount() {
        if (getAccountService().getCurrentAccount() != null) {
            getAccountService().refreshAccountState(null);
        }
    }

    /**
     * Holds the fragment it serves and does all routing through it: click events via its
     * createClickEvent and navigation via its startFragment.
     */
    public static class MeClickHandler {

        private BaseAnalyticsFragment fragment;

        public MeClickHandler(BaseAnalyticsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Looks up the account service from the application instance on each call instead of
         * caching it.
         */
        protected AccountService getAccountService() {
            return TingApplication.getInstance().getServiceManager().getAccountService();
        }

        /**
         * Reads the activity from the fragment on each call and casts it to BaseActivity.
         * Subscription, my sounds, paid albums, course and joint member log their events first and
         * then send logged-out users to login; VIP exchange sends them to login before logging
         * anything.
         */
        public void handleClick(int viewId) {
            BaseActivity activity = (BaseActivity) fragment.getActivity();

            switch (viewId) {

                case R.id.btn_login:
                    TraceReporter.report(TraceEventId.ME_AVATAR, null);
                    track(new Event.Item().setItem("login"));
                    Navigator.openLogin();
                    break;

                case R.id.btn_vip_convert:
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        // The break inside the if leaves the switch, so a logged-out user never
                        // reaches the fragment start below.
                        break;
                    }
                    track(new Event.Item().setModule("function-bar").setItem("VIP-exchange"));
                    startFragment(new Intent(activity, VipConvertFragment.class));
                    break;

                case R.id.grp_history:
                    TraceReporter.report(TraceEventId.ME_RECORD, null);
                    track(new Event.Item().setModule("function-bar").setItem("history").setItemId("More"));
                    startFragment(new Intent(activity, PlayHistoryFragment.class));
                    break;

                case R.id.grp_subscription:
                    TraceReporter.report(TraceEventId.ME_SUBSCRIBE, null);
                    track(new Event.Item().setModule("function-bar").setItem("subscribe"));
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        break;
                    }
                    startFragment(new Intent(activity, SubscribeTabFragment.class));
                    break;

                case R.id.grp_download:
                    TraceReporter.report(TraceEventId.ME_DOWNLOAD, null);
                    track(new Event.Item().setModule("function-bar").setItem("download"));
                    startFragment(new Intent(activity, DownloadManageFragment.class));
                    break;

                case R.id.grp_my_sounds:
                    TraceReporter.report(TraceEventId.ME_WORKS, null);
                    track(new Event.Item().setModule("function-bar").setItem("record"));
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        break;
                    }
                    startFragment(new Intent(activity, RecordManageFragment.class));
                    break;

                case R.id.btn_scan_qr_code:
                    // Only requests the camera permission; this case opens no page itself.
                    CameraPermissionHelper.INSTANCE.requestCameraPermission(activity);
                    break;

                case R.id.btn_paid_album:
                    TraceReporter.report(TraceEventId.ME_PAID, null);
                    track(new Event.Item().setModule("function-bar").setItem("bought"));
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        break;
                    }
                    startFragment(new Intent(activity, PaidAlbumFragment.class));
                    break;

                case R.id.btn_settings:
                    TraceReporter.report(TraceEventId.ME_SETTING, null);
                    track(new Event.Item().setModule("function-bar").setItem("setting"));
                    startFragment(new Intent(activity, SettingsFragment.class));
                    break;
                case R.id.grp_ort_course:
                    TraceReporter.report(TraceEventId.ME_ORT_COURSE, null);
                    startFragment(new Intent(activity, OrtSaleWebViewFragment.class));
                    break;
                case R.id.grp_punch_300:
                    track(new Event.Item().setModule("function-bar").setItem("sign_300days"));
                    Navigator.openWebUrl(activity, getAccountService().getPunch300HomeUrl());
                    break;
                case R.id.view_vip_layout:
                    // The trace carries the current VIP state as the string extValue, either
                    // "true" or "false".
                    TraceReporter.report(TraceEventId.ME_VIP, null, Pair.create("extValue", String.valueOf(getAccountService().isCurrentAccountVip())));
                    track(new Event.Item().setModule("function-bar").setItem("VIP-card"));
                    SourceInfo sourceInfo = new SourceInfo();
                    // The source "personal" is passed to the purchase call inside SourceInfo.
                    sourceInfo.setSource("personal");
                    Navigator.openVipPurchase(fragment, -1L, sourceInfo);
                    break;
                case R.id.btn_wallet:
                    track(new Event.Item().setModule("function-bar").setItem("wallet"));
                    // The wallet entry only logs the click and shows a long toast; no page opens.
                    ToastUtils.showLongToast(activity,"平板端暂不支持该功能，请在手机端【示例听书】App使用");
                    break;
                case R.id.grp_course:
                    TraceReporter.report(TraceEventId.ME_COURSE,null);
                    track(new Event.Item().setModule("function-bar").setItem("course"));
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        break;
                    }
                    Navigator.openCourseHome(activity);
                    break;
                case R.id.setting_complaint_section:
                    startFragment(new Intent(activity, ComplaintSectionFragment.class));
                    break;
                case R.id.setting_joint_member:
                    track(new Event.Item().setModule("function-bar").setItem("joint_member"));
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        break;
                    }
                    Navigator.openWebUrl(activity, WebUrlProvider.getInstance().joinMemberUrl());
                    break;
                // Ids without a case are ignored.
                default:
                    break;
            }
        }

        /**
         * Sends each item through the owning fragment's createClickEvent.
         */
        protected void track(Event.Item item) {
            fragment.createClickEvent(item).send();
        }

        /**
         * Delegates to the owning fragment and returns the fragment it reports.
         */
        public Fragment startFragment(Intent intent) {
            return fragment.startFragment(intent);
        }
    }
}
