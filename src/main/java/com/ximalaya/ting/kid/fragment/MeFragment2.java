/*
 * Builds the analytics page "me": a header with the selected child's avatar and name and a VIP
 * card, a window of recent play records, and a set of function and setting entries whose clicks go
 * through MenuClickListener to MeFragment.MeClickHandler. onViewCreated wires the clicks, hides
 * entries according to AppPreferences flags and DeviceUtils, registers the account and children
 * listeners, then binds the selected child. Account and children events are posted as tasks that
 * rebind the child. Rebinding moves the play record listener to that child's UserDataService and
 * redraws the header. Record updates are stored in playRecords and applied to the window by a
 * posted task, and onDestroyView removes every listener added here.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.android.xmutil.XmLogger;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.badge.BadgeItem;
import com.ximalaya.ting.kid.badge.BadgeManager;
import com.ximalaya.ting.kid.badge.OnBadgeChangeListener;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;
import com.ximalaya.ting.kid.fragment.childinfo.ChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.PlayRecordShopWindow;
import com.ximalaya.ting.kid.widget.itemview.MeSettingItemView;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MeFragment2 extends BaseAnalyticsFragment {

    /**
     * Set in onViewCreated before any listener is registered, and read only by refreshWindowTask.
     */
    private PlayRecordShopWindow playRecordWindow;
    /**
     * Service of the child currently bound by bindSelectedChild. It is null until the first bind
     * in onViewCreated, and each rebind replaces it so record updates follow the selected child.
     */
    private UserDataService userDataService;
    /**
     * Latest list from playRecordListener. It is written in the callback and read later, when the
     * posted refreshWindowTask runs.
     */
    private List<PlayRecord> playRecords;

    /**
     * Defers the rebind through postTask so the header and listener changes run as a posted task,
     * not inside the service callback.
     */
    private ChildrenListener childrenListener = new ChildrenListener() {

        @Override
        public void onChildrenChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        private void refresh() {
            bindSelectedChild();
        }
    };

    /**
     * Both callbacks do the same work: rebind the child, which redraws the header, and refresh the
     * punch entry, because login state and VIP state both feed the header.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshOnAccountChanged();
                }
            });
        }

        @Override
        public void onAccountStateChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshOnAccountStateChanged();
                }
            });
        }

        void refreshOnAccountChanged() {
            bindSelectedChild();
            refreshPunchSetting();
        }

        void refreshOnAccountStateChanged() {
            bindSelectedChild();
            refreshPunchSetting();
        }
    };

    /**
     * Receives the translated ids from MenuClickListener and performs the navigation for each
     * entry.
     */
    private final MeFragment.MeClickHandler navigator = new MeFragment.MeClickHandler(this);

    private OnItemClickListener<PlayRecord> itemClickListener = record -> onPlayRecordClick(record);

    /**
     * The list must be non-null because toString is called on it. The list is stored first, so the
     * posted task sees it.
     */
    private PlayRecordListener playRecordListener = new PlayRecordListener() {
        @Override
        public void onPlayRecordChanged(List<PlayRecord> records) {
            XmLogger.log(logTag, records.toString());
            playRecords = records;
            postTask(refreshWindowTask);
        }
    };

    /**
     * Reads the field when it runs, not when it is posted. If several updates arrive before it
     * runs, the window shows only the newest list.
     */
    private Runnable refreshWindowTask = new Runnable() {
        @Override
        public void run() {
            playRecordWindow.setData(playRecords);
        }
    };

    /**
     * Registered and removed under the key "item_punch_300" by refreshPunchSetting and
     * onDestroyView.
     */
    private OnBadgeChangeListener punchBadgeListener =
            (bizId, item, unreadCount) -> onBadgeChanged(bizId, item, unreadCount);


    /**
     * Shared by the avatar, name and VIP state views, so a tap on any of them opens the profile or
     * the login.
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onProfileClick(v);
        }
    };

    /**
     * Base fragment switches: treated as a child fragment, with no divider and no title bar, and
     * the hint layout is used.
     */
    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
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
    protected int getContentLayoutId() {
        return R.layout.fragment_me_land;
    }


    /**
     * Unregisters from the previous child's service before switching, so the old child's record
     * changes stop reaching this page. Registering on the new service and redrawing the header
     * follow.
     */
    private void bindSelectedChild() {
        Child child = getAccountService().getSelectedChild();
        if (userDataService != null) {
            userDataService.unregisterPlayRecordListener(playRecordListener);
        }
        userDataService = getUserDataService2(child);
        userDataService.registerPlayRecordListener(playRecordListener);
        refreshHeader();
    }

    private void refreshHeader() {
        // Returns early when the fragment has no context, since getString and the image loader
        // below need one.
        if (getContext() == null) return;
        ImageView avatarView = findChild(R.id.img_avatar);
        ImageView crownView = findChild(R.id.iv_vip_crown);
        TextView nameView = findChild(R.id.tv_username);
        TextView vipStateView = findChild(R.id.tv_vip_state);
        TextView vipBuyView = findChild(R.id.tv_vip_buy);
        ImageView vipBgView = findChild(R.id.iv_bg_vip_card);
        avatarView.setOnClickListener(entryClickListener);
        nameView.setOnClickListener(entryClickListener);
        vipStateView.setOnClickListener(entryClickListener);
        if (null == avatarView) {
            return;
        }
        // Four header states. Logged in and VIP: selected crown, subtitle with expiry, renew
        // label. Logged in, not VIP, expiry above zero: expired subtitle with the date. Logged in,
        // expiry zero: plain no-VIP subtitle. Logged out: default avatar and login prompt. For
        // example, an account that is not VIP with getExpiryTimeMs() of 0 takes the third branch
        // and shows no date.
        if (getAccountService().hasLogin()) {
            Account account = getAccountService().getCurrentAccount();
            Child child = getAccountService().getSelectedChild();
            // The picked default is set directly when the child has no avatar URL. Otherwise it
            // serves as both placeholder and error image while Glide loads the URL.
            int defaultAvatar = AvatarPicker.pickAvatar();
            if (TextUtils.isEmpty(child.getAvatar())) {
                avatarView.setImageResource(defaultAvatar);
            } else {
                GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
                builder.setUrl(child.getAvatar());
                builder.placeholder(defaultAvatar);
                builder.error(defaultAvatar);
                builder.into(avatarView);
            }
            nameView.setText(child.getName());
            if (account.isVip()) {
                crownView.setSelected(true);
                // The expiry string goes through formatExpiryDate first, so an unparseable value
                // yields an empty date in the subtitle.
                vipStateView.setText(String.format(getString(R.string.vip_subtitle), formatExpiryDate(account.getExpiryTime())));
                vipBuyView.setText(R.string.vip_renew);
                vipBuyView.setBackgroundResource(R.mipmap.btn_me_vip_buy);
                vipBgView.setImageResource(R.mipmap.bg_me_vip_card);
            } else {
                // An expiry above zero on an account that is not VIP means it held VIP before, so
                // the expired text with that date is shown instead of the plain no-VIP text.
                if (account.getExpiryTimeMs() > 0) {
                    crownView.setSelected(false);
                    vipStateView.setText(String.format(getString(R.string.vip_subtitle_vip_expire), formatExpiryDate(account.getExpiryTime())));
                    vipBuyView.setText(R.string.vip_buy);
                    vipBuyView.setBackgroundResource(R.mipmap.btn_me_vip_buy_nor);
                    vipBgView.setImageResource(R.mipmap.bg_me_vip_card_not);
                } else {
                    crownView.setSelected(false);
                    vipStateView.setText(R.string.no_vip_subtitle);
                    vipBuyView.setText(R.string.vip_buy);
                    vipBuyView.setBackgroundResource(R.mipmap.btn_me_vip_buy_nor);
                    vipBgView.setImageResource(R.mipmap.bg_me_vip_card_not);
                }
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_me_default_avatar);
            crownView.setSelected(false);
            nameView.setText("请登录");
            vipStateView.setText(R.string.no_vip_title);
            vipBuyView.setText(R.string.vip_buy);
            vipBuyView.setBackgroundResource(R.mipmap.btn_me_vip_buy_nor);
            vipBgView.setImageResource(R.mipmap.bg_me_vip_card_not);
        }
    }

    private void onPlayRecordClick(PlayRecord record) {
        // Reports the tap under module "function-bar", item "history" with the album id before
        // checking the shelf state, so off-shelf taps are counted too.
        sendClickEvent(new Event.Item()
                .setModule("function-bar")
                .setItem("history")
                .setItemId(record.albumId)
        );
        // Off-shelf albums get a toast and no navigation.
        if (!record.isOnShelf) {
            showToastFromRes(R.string.t_album_sold_out);
        } else {
            Navigator.playRecord(this, record);
        }
    }

    private void onProfileClick(View v) {
        // The trace is reported for every tap, whether the user is logged in or not.
        TraceReporter.report(TraceEventId.ME_AVATAR, null);
        if (getAccountService().hasLogin()) {
            // Opens the child info page for the selected child, passing its id under
            // "arg.child_id".
            Intent intent = new Intent(activity, ChildInfoFragment.class);
            intent.putExtra("arg.child_id", getAccountService().getSelectedChild().getId());
            startFragment(intent);
        } else {
            Navigator.openLogin();
        }
    }

    @Override
    public Event.Page getCurPage2() {
        // The page id is the selected child's id and is left unset when no child is selected.
        Event.Page page = new Event.Page().setPage("me");
        Child selectedChild = getAccountService().getSelectedChild();
        if (selectedChild != null) {
            page.setPageId(selectedChild.getId());
        }
        return page;
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return getCurPage2();
    }

    @Override
    public void onDestroyView() {
        // Removes all four listeners added by onViewCreated, bindSelectedChild and
        // refreshPunchSetting, so no callback or posted refresh is driven after the view is gone.
        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
        userDataService.unregisterPlayRecordListener(playRecordListener);
        BadgeManager.INSTANCE.removeBadgeListener("item_punch_300", punchBadgeListener);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page becomes visible and the application marked the account state dirty, the
        // state is refreshed and the mark cleared, so the next show does not refresh again.
        if (!hidden) {
            if (getTingApplication().isAccountStateDirty()) {
                refreshAccount();
                getTingApplication().clearAccountStateDirty();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pause reports the trace event and resume reports the event code, both for HOME_ME.
        TraceReporter.reportTraceEvent(TraceEvent.HOME_ME);
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.HOME_ME);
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
    protected View getInsetView() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One GuardedClickListener wraps MenuClickListener for every entry below, so all entries
        // share the same guard and the same id translation.
        GuardedClickListener clickListener = new GuardedClickListener(new MenuClickListener());
        findChild(R.id.grp_history).setOnClickListener(clickListener);
        findChild(R.id.function_subscription).setOnClickListener(clickListener);
        findChild(R.id.function_course).setOnClickListener(clickListener);
        findChild(R.id.function_paid_album).setOnClickListener(clickListener);
        findChild(R.id.function_my_sounds).setOnClickListener(clickListener);
        findChild(R.id.function_download).setOnClickListener(clickListener);
        // My sounds and download become INVISIBLE, keeping their slot in the function row, while
        // the setting entries further down use GONE and collapse.
        if (!AppPreferences.getDefault().isOpenRecord()) {
            findChild(R.id.function_my_sounds).setVisibility(View.INVISIBLE);
        }

        if (!AppPreferences.getDefault().isOpenDown()) {
            findChild(R.id.function_download).setVisibility(View.INVISIBLE);
        }

        findChild(R.id.setting_punch_300).setOnClickListener(clickListener);
        findChild(R.id.setting_joint_member).setOnClickListener(clickListener);
        findChild(R.id.setting_ort_course).setOnClickListener(clickListener);
        findChild(R.id.setting_vip_convert).setOnClickListener(clickListener);
        findChild(R.id.setting_wallet).setOnClickListener(clickListener);
        findChild(R.id.setting_scan_qr_code).setOnClickListener(clickListener);
        findChild(R.id.setting_settings).setOnClickListener(clickListener);
        findChild(R.id.tv_vip_buy).setOnClickListener(clickListener);

        if ("hdQQyyb".toLowerCase().contains("huawei")) {
            findChild(R.id.setting_complaint_section).setVisibility(View.VISIBLE);
            findChild(R.id.setting_complaint_section).setOnClickListener(clickListener);
        }

        if (!AppPreferences.getDefault().isShowExchange()) {
            findChild(R.id.setting_vip_convert).setVisibility(View.GONE);
        }

        if (!AppPreferences.getDefault().isShowHomeOrt()) {
            findChild(R.id.setting_ort_course).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isScanQrCodeSupported()) {
            findChild(R.id.setting_scan_qr_code).setVisibility(View.GONE);
        }

        // The window is looked up and given its click listener before bindSelectedChild registers
        // the record listener, so it exists whenever refreshWindowTask runs.
        playRecordWindow = findChild(R.id.grp_window_histories);
        playRecordWindow.setOnItemClickListener(itemClickListener);

        // Listeners are registered before the first bind, then the punch entry is set up once here
        // and again on every account event.
        getAccountService().registerAccountListener(accountListener);
        getAccountService().registerChildrenListener(childrenListener);
        bindSelectedChild();
        refreshPunchSetting();
        // Refreshes the update badge the settings entry shows.
        SettingsFragment.checkUpdateBadge();
    }

    /**
     * Translates the clickable ids in this layout into the ids navigator.handleClick handles.
     * grp_history, setting_joint_member and setting_complaint_section already match and pass
     * through unchanged, as does any unlisted id.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // For example, a tap on function_course reaches handleClick as grp_course, and
            // tv_vip_buy is sent as view_vip_layout.
            int id = v.getId();
            if (id == R.id.grp_history) {
                id = R.id.grp_history;
            } else if (id == R.id.function_subscription) {
                id = R.id.grp_subscription;
            } else if (id == R.id.function_course) {
                id = R.id.grp_course;
            } else if (id == R.id.function_paid_album) {
                id = R.id.btn_paid_album;
            } else if (id == R.id.function_my_sounds) {
                id = R.id.grp_my_sounds;
            } else if (id == R.id.function_download) {
                id = R.id.grp_download;
            } else if (id == R.id.setting_punch_300) {
                id = R.id.grp_punch_300;
            } else if (id == R.id.setting_joint_member) {
                id = R.id.setting_joint_member;
            } else if (id == R.id.setting_ort_course) {
                id = R.id.grp_ort_course;
            } else if (id == R.id.setting_vip_convert) {
                id = R.id.btn_vip_convert;
            } else if (id == R.id.setting_wallet) {
                id = R.id.btn_wallet;
            } else if (id == R.id.setting_scan_qr_code) {
                id = R.id.btn_scan_qr_code;
            } else if (id == R.id.setting_settings) {
                id = R.id.btn_settings;
            } else if (id == R.id.tv_vip_buy) {
                id = R.id.view_vip_layout;
            } else if (id == R.id.setting_complaint_section) {
                id = R.id.setting_complaint_section;
            }
            navigator.handleClick(id);
        }
    }

    /**
     * 刷新打卡Badge
     */
    private void refreshPunchSetting() {
        // One flag, isClockActivity, drives both the punch entry and the wallet entry. When shown,
        // the badge listener is added and the current badge state applied at once; when hidden,
        // the listener is removed.
        int vis;
        if (AppPreferences.getDefault().isClockActivity()) {
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        findChild(R.id.setting_punch_300).setVisibility(vis);
        findChild(R.id.setting_wallet).setVisibility(vis);
        if (vis == View.VISIBLE) {
            BadgeManager playManager = BadgeManager.INSTANCE;
            playManager.addBadgeListener("item_punch_300", punchBadgeListener);
            boolean visible = playManager.hasBadge("item_punch_300");
            updatePunchDesc(visible);
        } else {
            BadgeManager.INSTANCE.removeBadgeListener("item_punch_300", punchBadgeListener);
        }
    }

    private void onBadgeChanged(String bizId, BadgeItem item, int unreadCount) {
        // A badge counts as present when the unread count is above zero.
        updatePunchDesc(unreadCount > 0);
    }

    private void updatePunchDesc(boolean visible) {
        // The description is set to a single space whatever the flag is.
        MeSettingItemView itemView = findChild(R.id.setting_punch_300);
        itemView.setDesc(" ");
    }

    private String formatExpiryDate(String expiryDate) {
        // Parsing and formatting with the same pattern normalises the string to yyyy-MM-dd.
        // parse(String) reads from the start and ignores trailing text such as a time part. Null
        // or unparseable input lands in the catch, prints the stack trace and returns an empty
        // string.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(format.parse(expiryDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 刷新会员状态
     */
    private void refreshAccount() {
        // Only refreshes when a current account exists, calling refreshAccountState with a null
        // argument.
        if (getAccountService().getCurrentAccount() != null) {
            getAccountService().refreshAccountState(null);
        }
    }
}
