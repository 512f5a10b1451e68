/*
 * Hosts the home screen's tab pages: listen/recommend, learn/course, ort/reading and me, plus a
 * bloom entry that opens a separate page. When the view exists, a TabController is picked by
 * whether the layout has home_tab_layout: a tab strip with a user header, or four bottom buttons.
 * Tab clicks come back through tabClickListener to selectTab, which calls a showXTab method. Each
 * one lazily creates its child fragment, hides the others, shows it, selects the tab and clears
 * the visibility hint of the tab it left. Learn and ort first load a server channel and call
 * themselves again when it completes. The fragment also applies the grey colour filter, reports
 * page views, runs QR scans and reacts to account and login-expiry events.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.common.FloatingBarController;
import com.ximalaya.ting.kid.container.accompany.AccompanyOfflineResHelper;
import com.ximalaya.ting.kid.domain.exception.quota.QuotaException;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.ximalaya.ting.kid.fragment.childinfo.ChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.ChildManagerFragment;
import com.ximalaya.ting.kid.fragment.childinfo.InputDefaultChildFragment;
import com.ximalaya.ting.kid.fragment.course.RecommendCoursesFragment;
import com.ximalaya.ting.kid.fragment.growth.GrowthFragment;
import com.ximalaya.ting.kid.fragment.growth.GrowthLandFragment;
import com.ximalaya.ting.kid.fragment.ort.OrtFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.firework.FireworkDelegate;
import com.ximalaya.ting.kid.firework.FireworkEngine;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPreferences;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPrompts;
import com.ximalaya.ting.kid.listener.IScrollUp;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.service.startup.DictConfigTask;
import com.ximalaya.ting.kid.util.AgeCalculator;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.DeepLinkParser;
import com.ximalaya.ting.kid.util.LogoutReporter;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.PassportUtils;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.UriUtils;
import com.ximalaya.ting.kid.util.tab.NoTabController;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;
import com.ximalaya.ting.kid.vipactivity.VipReceiveDialogActivity;
import com.ximalaya.ting.kid.widget.DrawableTextView;
import com.ximalaya.ting.kid.widget.FloatPageAdLayout;
import com.ximalaya.ting.kid.widget.HomeHeadBgView;
import com.ximalaya.ting.kid.widget.HomeTabLayout;
import com.ximalaya.ting.kid.widget.PunchTipsView;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.LoadingDialog;
import com.ximalaya.ting.kid.widget.popup.PlaceholderPopupWindow;
import com.ximalaya.ting.kid.zxing.OnScannerCallback;
import com.ximalaya.ting.kid.zxing.QrScanLauncher;
import com.ximalaya.ting.kid.util.Navigator.MainTab;
import com.miroria.pad.tingkid.R;
import app.presenter.channel.ChannelLoader;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseAnalyticsFragment implements PunchTipsView.PunchTipsController {

    /**
     * Floating ad bar, bound in initFloatAd during onViewCreated; setFloatAdVisible and the bottom
     * controller's scroll listener both check it for null.
     */
    private FloatPageAdLayout floatPageAdLayout;

    private PlaceholderPopupWindow popupWindow;
    /**
     * Set by startScanner and cleared in onActivityResult once the result has been forwarded, so
     * each launched scan receives at most one result.
     */
    private QrScanLauncher scannerController;

    /**
     * The four tab pages are created lazily on first show and kept afterwards; hideAllFragments
     * hides every one that is non-null.
     */
    private BaseAnalyticsFragment meFragment;
    //听学
    private RecommendBFragment recommendFragment;
    //上学
    private BaseAnalyticsFragment learnFragment;
    /**
     * Either an OrtFragment (when greyState is true) or a channel page; showOrtTab drops it when
     * its type no longer matches greyState.
     */
    private BaseAnalyticsFragment ortFragment;

    /**
     * Filled by the player helper's callback when a player handle is created.
     */
    private PlayerHandle playerHandle;
    /**
     * Name of the page currently started with MobclickAgent, or null when no page is open.
     */
    private String currentPageName;
    /**
     * True between onResumeView and onPauseView; trackPageView only starts pages while this is
     * true.
     */
    private boolean pageActive;
    /**
     * Last page name started while active; setPageActive replays it so that pausing ends the page
     * and resuming starts it again.
     */
    private String pendingPageName;
    /**
     * Starts as a NoTabController placeholder; initTabController swaps in a real controller only
     * while this is still a NoTabController, so views are bound at most once.
     */
    private TabController tabController = new NoTabController();
    /**
     * Built lazily by showScanBlockedDialog and reset in onActivityResult, so the next scan builds
     * a new one.
     */
    private AlertDialog2 blockedDialog;
    /**
     * Loading dialog shown while a channel loads; a new load dismisses the old dialog before
     * showing its own.
     */
    private LoadingDialog channelLoadingDialog;
    /**
     * Guards initFirstTab so that choosing the first tab and loading children happen only once.
     */
    private boolean initialized = false;

    //是否显示首页置灰
    private int greyMode = 0;

    /**
     * Receives a logical tab index: 0 listen, 1 learn, 2 ort, 3 me, 4 bloom. This is not the tab's
     * position on screen.
     */
    private interface TabClickListener {

        void onTabClick(int which);
    }

    /**
     * Routes every click reported by the active controller into selectTab.
     */
    private final TabClickListener tabClickListener = this::selectTab;

    /**
     * Public access to findChild for callers outside this fragment.
     */
    public <T extends View> T findViewByIdCompat(int id) {
        return findChild(id);
    }

    /**
     * Shared contract for both tab layouts; every method takes the logical index described on
     * TabClickListener, and notifyTabClick feeds the registered listener.
     */
    public abstract static class TabController {

        private TabClickListener listener;

        public abstract boolean usesHomeTabLayout();

        public abstract void bindViews(MainFragment owner, View root);

        public abstract boolean isTabSelected(int which);

        public abstract int selectTab(int which);

        public abstract int getSelectedIndex();

        public abstract void refreshHeader();

        public abstract void refreshHeaderLater();

        public abstract void setTabDescription(int which, String tips);

        public abstract void setTabTitleIcon(int which, String title, int iconId);

        public abstract void setTabSubtitle(int which, String title, String subtitle);

        public void setTabClickListener(TabClickListener listener) {
            this.listener = listener;
        }

        /**
         * Does nothing until setTabClickListener has been called, which initTabController does
         * before bindViews.
         */
        public void notifyTabClick(int tabWhich) {
            if (listener != null) {
                listener.onTabClick(tabWhich);
            }
        }

        /**
         * Maps the selected index to an analytics name; -1 and the bloom index 4 both fall to the
         * default, so for example index 4 yields "listen".
         */
        public String getCurrentTabName() {
            int index = getSelectedIndex();
            switch (index) {
                case 0:
                    return "listen";
                case 1:
                    return "course";
                case 2:
                    return "ort";
                case 3:
                    return "me";
                default:
                    return "listen";
            }
        }
    }

    /**
     * Tab-strip layout with a header for avatar, child name, age stage, VIP mark, search and a
     * welcome banner; tab tags hold the logical index.
     */
    static class HomeTabController extends TabController {

        private HomeTabLayout tabLayout;
        private HomeHeadBgView headBgView;
        private MainFragment owner;

        private ImageView newUserBanner;
        private ImageView avatar;
        private TextView usernameText;
        private ImageView childSwitch;
        private TextView stageText;
        private ImageView vipMark;

        @Override
        public boolean usesHomeTabLayout() {
            return true;
        }

        /**
         * Reports the header tag and jumps to the header's click URL, marking the source as
         * "homeCat".
         */
        private void onCategoryWelcomeClick(View view) {
            TraceReporter.report(TraceEventId.HOME_CAT_WELCOME, null, new Pair<>("extValue", headBgView.getClickTag()));
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setSource("homeCat");
            SchemaController.jumpWithHint((BaseActivity) owner.getActivity(), headBgView.getClickUrl(), sourceInfo);
        }

        /**
         * The owner is stored before the header is bound, because bindHeaderViews reads account
         * data through it. Tabs are appended as listen, optional bloom, learn, optional ort, me.
         * With bloom present the positions are 0 listen(0), 1 bloom(4), 2 learn(1), 3 me(3), which
         * is why lookups go by tag.
         */
        @Override
        public void bindViews(MainFragment owner, View root) {
            this.owner = owner;
            bindHeaderViews(root);
            tabLayout = root.findViewById(R.id.home_tab_layout);
            // On a pad with a bloom uuid the bloom tab is added and the ort tab is left out, so
            // index 2 has no tab in that case.
            boolean usesBloom = DeviceUtils.isPad() && !BloomPreferences.isBloomUuidEmpty();
            //听
            HomeTabLayout.Tab listenTab = tabLayout.newTab();
            listenTab.setTag(0);
            listenTab.setIconRes(R.drawable.ic_tab_home_listen_sel);
            listenTab.setText("故事");
            tabLayout.addTab(listenTab);
            //慧读
            if (usesBloom) {
                HomeTabLayout.Tab visionTalkTab = tabLayout.newTab();
                // The bloom tab is added in the disabled state.
                visionTalkTab.setEnabled(false);
                visionTalkTab.setTag(4);
                visionTalkTab.setIconRes(R.drawable.ic_tab_home_vision_talk_sel);
                visionTalkTab.setText("慧读");
                tabLayout.addTab(visionTalkTab);
            }
            // Cached server channels can rename the learn and ort tabs and give them remote
            // images, with local drawables as fallback icons.
            List<Channel> channels = ChannelLoader.getCachedChannelList();
            HomeTabLayout.Tab learnTab = tabLayout.newTab();
            learnTab.setTag(1);
            Channel courseChannel = ChannelLoader.findChannel(channels, "course_");
            // With no "course_" channel the tab keeps its built-in icon and text.
            if (courseChannel == null) {
                learnTab.setIconRes(R.drawable.ic_tab_home_course_sel);
                learnTab.setText("成长");
                tabLayout.addTab(learnTab);
            } else {
                learnTab.setText(ChannelLoader.stripChannelPrefix(courseChannel, "course_"));
                // Growth channels use the growth drawable as fallback image, other course channels
                // use the course drawable.
                boolean isGrowth = ChannelLoader.isGrowthChannel(courseChannel);
                int icon = isGrowth ? R.drawable.ic_tab_home_growth_sel : R.drawable.ic_tab_home_course_sel;
                learnTab.setImage(courseChannel.getChannelImg(), icon);
                tabLayout.addTab(learnTab);
            }
            //读
            if (!usesBloom) {
                HomeTabLayout.Tab ortTab = tabLayout.newTab();
                ortTab.setTag(2);
                Channel channel = ChannelLoader.findChannel(channels, "ort_");
                // greyState forces the built-in ort title and icon even when an "ort_" channel
                // exists; otherwise the missing-channel case uses the picture-book title and icon.
                if (channel != null && !owner.greyState) {
                    ortTab.setText(ChannelLoader.stripChannelPrefix(channel, "ort_"));
                    ortTab.setImage(channel.getChannelImg(), R.drawable.ic_tab_home_picbook_sel);
                } else {
                    String label = owner.getString(owner.greyState ? R.string.title_ort : R.string.title_pic_book);
                    int icon = owner.greyState ? R.drawable.ic_tab_home_ort_sel : R.drawable.ic_tab_home_picbook_sel;
                    ortTab.setText(label);
                    ortTab.setIconRes(icon);
                }
                tabLayout.addTab(ortTab);
            }
            //我
            HomeTabLayout.Tab meTab = tabLayout.newTab();
            meTab.setTag(3);
            meTab.setIconRes(R.drawable.ic_tab_home_me_sel);
            meTab.setText("我的");
            tabLayout.addTab(meTab);
            // Its red dot (badge group_tab3), as the portrait layout's Me button carries it.
            LayoutInflater.from(root.getContext()).inflate(R.layout.view_home_tab_badge,
                    (ViewGroup) tabLayout.getChildAt(meTab.getPosition()), true);

            // Forwards the tag of the newly selected tab to notifyTabClick; reselecting the same
            // tab triggers nothing here.
            tabLayout.addOnTabSelectedListener(new HomeTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(HomeTabLayout.Tab tab) {
                    notifyTabClick((int) tab.getTag());
                }

                @Override
                public void onTabUnselected(HomeTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(HomeTabLayout.Tab tab) {

                }
            });
        }

        @Override
        public void refreshHeader() {
            // Posts the update through owner.postTask instead of running it inline in the account
            // callback.
            owner.postTask(this::updateHeader);
        }

        @Override
        public void refreshHeaderLater() {
            // Refreshes the welcome text and the new-user banner but not the user info.
            owner.postTask(this::updateHeaderAndBg);
        }

        private void updateHeader() {
            updateUserInfo();
            if (headBgView != null) {
                headBgView.updateWelcomeText();
            }
        }

        private void updateHeaderAndBg() {
            if (headBgView != null) {
                headBgView.updateWelcomeText();
            }
            updateNewUserBanner();
        }

        /**
         * Logged in: shows the selected child's avatar through Glide, with AvatarPicker's default
         * as placeholder and error image, or the default directly when the avatar is empty. Logged
         * out: shows the default avatar and the login prompt. The child switch is hidden in both
         * cases.
         */
        private void updateUserInfo() {
            stageText.setText(getStageName());
            stageText.setSelected(owner.getAccountService().hasLogin());
            vipMark.setSelected(owner.getAccountService().isCurrentAccountVip());
            if (owner.getAccountService().hasLogin()) {
                Child child = owner.getAccountService().getSelectedChild();
                int defaultAvatar = AvatarPicker.pickAvatar();
                if (TextUtils.isEmpty(child.getAvatar())) {
                    avatar.setImageResource(defaultAvatar);
                } else {
                    GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(owner);
                    builder.setUrl(child.getAvatar());
                    builder.placeholder(defaultAvatar);
                    builder.error(defaultAvatar);
                    builder.into(avatar);
                }
                usernameText.setText(child.getName());
                childSwitch.setVisibility(View.INVISIBLE);
            } else {
                avatar.setImageResource(R.drawable.ic_me_default_avatar);
                usernameText.setText("点击登录");
                childSwitch.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Changes visibility only when the host is a MainActivity; any other host leaves the
         * banner as it is.
         */
        private void updateNewUserBanner() {
            if (owner.getActivity() instanceof MainActivity) {
                boolean shouldShow = ((MainActivity) owner.getActivity()).shouldShowVipGuide();
                newUserBanner.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Matches on the tag rather than the position, and returns null when no tab carries that
         * index, for example index 2 when bloom replaced ort.
         */
        private HomeTabLayout.Tab findTabByIndex(int whichTabIndex) {
            for (HomeTabLayout.Tab tab : tabLayout.getTabs()) {
                if ((int) tab.getTag() == whichTabIndex) {
                    return tab;
                }
            }
            return null;
        }

        /**
         * Uses the selected child, else the default child; with neither, an empty birthday is
         * formatted by AgeCalculator.
         */
        private String getStageName() {
            if (owner == null) {
                return "未填";
            }
            Child child;
            if (owner.getAccountService().getSelectedChild() != null) {
                child = owner.getAccountService().getSelectedChild();
            } else {
                child = owner.getAccountService().getDefaultChild();
            }
            String birthday = child == null ? "" : child.getBirthday();
            return AgeCalculator.INSTANCE.formatAge(birthday);
        }

        @Override
        public void setTabDescription(int which, String tips) {
            // A null text and a missing tab are both ignored, so the badges keep their previous
            // values.
            if (tips == null) {
                return;
            }
            HomeTabLayout.Tab tab = findTabByIndex(which);
            if (tab != null) {
                tab.setBadge(tips);
            }
        }

        @Override
        public void setTabTitleIcon(int which, String title, int iconId) {
            HomeTabLayout.Tab tab = findTabByIndex(which);
            if (tab != null) {
                tab.setText(title);
                tab.setIconRes(iconId);
            }
        }

        @Override
        public void setTabSubtitle(int which, String title, String subtitle) {
            HomeTabLayout.Tab tab = findTabByIndex(which);
            if (tab != null) {
                // While greyState holds, the ort tab keeps the built-in title and icon set in
                // bindViews.
                if (owner.greyState && which == 2) {
                    return;
                }
                // Fallback icon for the remote image: growth for index 1, picture-book for every
                // other index.
                int defaultIcon = which == 1 ? R.drawable.ic_tab_home_growth_sel : R.drawable.ic_tab_home_picbook_sel;
                tab.setText(title);
                tab.setImage(subtitle, defaultIcon);
            }
        }

        /**
         * Binds header views and listeners, fills them once, then sets the status-bar guideline
         * margin to max(2dp, top inset minus 3dp). At 3x density an inset of 72px gives max(6, 63)
         * = 63px, and an inset of 0 gives 6px.
         */
        private void bindHeaderViews(View root) {
            stageText = root.findViewById(R.id.txt_stage);
            newUserBanner = root.findViewById(R.id.iv_new_user_install_activity);
            avatar = root.findViewById(R.id.img_avatar);
            childSwitch = root.findViewById(R.id.iv_child_switch);
            usernameText = root.findViewById(R.id.tv_username);
            vipMark = root.findViewById(R.id.iv_vip_mark);

            newUserBanner.setOnClickListener(this::onNewUserBannerClick);
            avatar.setOnClickListener(this::onAvatarClick);
            usernameText.setOnClickListener(this::onUsernameClick);
            stageText.setOnClickListener(this::onStageClick);

            updateUserInfo();
            updateNewUserBanner();

            root.findViewById(R.id.iv_search).setOnClickListener(this::onSearchClick);
            headBgView = root.findViewById(R.id.homeHeadBgView);
            headBgView.setOnClickListener(this::onCategoryWelcomeClick);

            View view = root.findViewById(R.id.guideline_status_bar);
            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            p.topMargin = Math.max(DensityUtils.dpToPx(2.0F), owner.getTopInset2() - DensityUtils.dpToPx(3.0F));
            Logger2.debug(owner.logTag, "guidelineStatusBar() topMargin " + p.topMargin);
            view.setLayoutParams(p);
        }

        /**
         * Skips the launch when the fragment is detached from its activity.
         */
        private void onNewUserBannerClick(View view) {
            if (owner.getActivity() != null) {
                owner.getActivity().startActivity(new Intent(owner.getActivity(), VipReceiveDialogActivity.class));
            }

        }

        /**
         * Logged in opens the child manager and logged out opens login.
         */
        private void onAvatarClick(View view) {
            TraceReporter.report(TraceEventId.HOME_AVATAR, null);
            if (owner.getAccountService().hasLogin()) {
                Intent intent = new Intent(owner.activity, ChildManagerFragment.class);
                owner.startFragment(intent);
            } else {
                Navigator.openLogin();
            }
        }

        /**
         * Reports its own event, then reuses the avatar handler through performClick, so one tap
         * reports both HOME_USER_NAME and HOME_AVATAR.
         */
        private void onUsernameClick(View view) {
            TraceReporter.report(TraceEventId.HOME_USER_NAME, null);
            avatar.performClick();
        }

        /**
         * Opens the selected child's info page with its id, shows a toast when no child is
         * selected, and opens login when logged out.
         */
        private void onStageClick(View view) {
            if (owner.getAccountService().hasLogin()) {
                Child child = owner.getAccountService().getSelectedChild();
                if (child != null) {
                    Intent intent = new Intent(owner.activity, ChildInfoFragment.class);
                    intent.putExtra("arg.child_id", child.getId());
                    owner.startFragment(intent);
                } else {
                    owner.showToast2("孩子信息不存在");
                }
            } else {
                Navigator.openLogin();
            }
        }

        /**
         * Reports the search tap and opens SearchFragment.
         */
        private void onSearchClick(View view) {
            TraceReporter.report(TraceEventId.HOME_SEARCH, null);
            Intent intent = new Intent(owner.getActivity(), SearchFragment.class);
            owner.startFragment(intent);
        }

        /**
         * The previous index is read before selecting and returned even when no tab has that
         * index, in which case nothing changes. The float ad is shown only on the listen tab, and
         * the feed cat is always off in this layout.
         */
        @Override
        public int selectTab(int which) {
            HomeTabLayout.Tab tab = findTabByIndex(which);
            int oldTabIndex = getSelectedIndex();
            if (tab != null) {
                tabLayout.selectTab(tab.getPosition());
                owner.setFloatAdVisible(which == 0, false);
            }
            return oldTabIndex;
        }

        @Override
        public int getSelectedIndex() {
            // Returns -1 when no tab is selected yet, which initTabController uses to pick the
            // default tab.
            return tabLayout.getSelectedTab() == null ? -1 : (int) tabLayout.getSelectedTab().getTag();

        }

        @Override
        public boolean isTabSelected(int which) {
            return getSelectedIndex() == which;
        }
    }

    /**
     * Four fixed buttons whose array positions equal logical indexes 0 to 3, so only those indexes
     * are valid here; the selected state lives on each button.
     */
    static class BottomTabController extends TabController {

        private MainFragment owner;

        private DrawableTextView listenTab;
        private DrawableTextView learnTab;
        private DrawableTextView ortTab;
        private DrawableTextView meTab;

        private DrawableTextView[] tabs;

        /**
         * Compares by identity and returns -1 for a view that is not one of the four buttons.
         */
        private int indexOfTab(TextView tab) {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == tab) {
                    return i;
                }
            }
            return -1;
        }

        private View getTabView(int which) {
            return tabs[which];
        }

        private void onListenClick(View view) {
            notifyTabClick(0);
        }

        private void onMeClick(View view) {
            notifyTabClick(3);
        }

        private void onLearnClick(View view) {
            notifyTabClick(1);
        }

        private void onOrtClick(View view) {
            notifyTabClick(2);
        }

        /**
         * Mirrors the selection onto the enclosing FrameLayout, if there is one, so the
         * container's selected state follows the button.
         */
        private void markTabParentSelected(TextView tab) {
            if (tab.getParent() instanceof FrameLayout) {
                ((FrameLayout) tab.getParent()).setSelected(true);
            }
        }

        private void markTabParentUnselected(TextView tab) {
            if (tab.getParent() instanceof FrameLayout) {
                ((FrameLayout) tab.getParent()).setSelected(false);
            }
        }

        @Override
        public boolean usesHomeTabLayout() {
            return false;
        }

        @Override
        public void bindViews(MainFragment owner, View root) {
            this.owner = owner;
            listenTab = root.findViewById(R.id.btn_listen);
            listenTab.setOnClickListener(this::onListenClick);

            meTab = root.findViewById(R.id.btn_me);
            meTab.setOnClickListener(this::onMeClick);

            learnTab = root.findViewById(R.id.btn_learn);
            learnTab.setOnClickListener(this::onLearnClick);

            ortTab = root.findViewById(R.id.btn_ort);
            ortTab.setOnClickListener(this::onOrtClick);
            // Array order fixes the index mapping used by getTabView, indexOfTab and the remote
            // icon list.
            tabs = new DrawableTextView[]{listenTab, learnTab, ortTab, meTab};
            List<Channel> channels = ChannelLoader.getCachedChannelList();
            Channel channel = ChannelLoader.findChannel(channels, "course_");
            String name = ChannelLoader.stripChannelPrefix(channel, "course_");
            // An empty stripped channel name falls back to the title_learn string.
            learnTab.setText(TextUtils.isEmpty(name) ? owner.getString(R.string.title_learn) : name);
            Channel ortChannel = ChannelLoader.findChannel(channels, "ort_");
            // greyState or a missing "ort_" channel gives the built-in label; otherwise the
            // channel name without its prefix is used.
            if (ortChannel == null || owner.greyState) {
                String label = owner.getString(owner.greyState ? R.string.title_ort : R.string.title_pic_book);
                ortTab.setText(label);
            } else {
                ortTab.setText(ChannelLoader.stripChannelPrefix(ortChannel, "ort_"));
            }

            List<Pair<String, String>> icons = AppPreferences.getDefault().getPortraitTabIcons();
            // Remote icon pairs apply only when there are exactly four, one per button in array
            // order; any other count keeps the layout's drawables.
            if (icons.size() == tabs.length) {
                for (int i = 0; i < tabs.length; i++) {
                    Pair<String, String> iconUrls = icons.get(i);
                    tabs[i].setDualDrawableTop(iconUrls.first, iconUrls.second);
                }
            }
            if (owner.getActivity() instanceof MainActivity) {
                ((MainActivity) owner.getActivity()).frameObservableListener = offset -> {
                    if (owner.floatPageAdLayout != null && Math.abs(offset) > 15) {
                        owner.floatPageAdLayout.setAdShown(offset > 0);
                    }
                };
            }
        }

        @Override
        public boolean isTabSelected(int which) {
            return getTabView(which).isSelected();
        }

        @Override
        public int selectTab(int which) {
            // The float ad shows on listen and me, and the feed cat shows only on me.
            owner.setFloatAdVisible(which == 0 || which == 3, which == 3);
            View targetView = getTabView(which);
            int oldIndex = -1;
            // Selects the target and deselects any other selected button. The returned index is
            // that of the deselected button, or -1 when the target was already the only one
            // selected.
            for (DrawableTextView tab : tabs) {
                if (tab == targetView) {
                    markTabParentSelected(tab);
                    tab.setSelected(true);
                } else if (tab.isSelected()) {
                    markTabParentUnselected(tab);
                    tab.setSelected(false);
                    oldIndex = indexOfTab(tab);
                }
            }
            return oldIndex;
        }

        /**
         * The bottom layout has no header or badges, so these overrides do nothing.
         */
        @Override
        public void refreshHeader() {

        }

        @Override
        public void refreshHeaderLater() {

        }

        @Override
        public void setTabDescription(int which, String tips) {

        }

        @Override
        public void setTabTitleIcon(int which, String title, int iconId) {
            View tab = getTabView(which);
            if (tab instanceof TextView) {
                ((TextView) tab).setText(title);
            }
        }

        @Override
        public void setTabSubtitle(int which, String title, String subtitle) {
            // While greyState holds, the ort button keeps its built-in label.
            if (owner.greyState && which == 2) {
                return;
            }
            View tab = getTabView(which);
            if (tab instanceof TextView) {
                ((TextView) tab).setText(title);
            }
        }

        /**
         * Returns the first selected button in array order, or -1 when none is selected.
         */
        @Override
        public int getSelectedIndex() {
            for (TextView tab : tabs) {
                if (tab.isSelected()) {
                    return indexOfTab(tab);
                }
            }
            return -1;
        }
    }

    /**
     * Every account change refreshes the header; a login also refreshes the VIP prompts through
     * refreshVipState.
     */
    private final AccountChangeListener accountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {
            tabController.refreshHeader();
        }

        @Override
        public void onAccountStateChanged() {
            tabController.refreshHeader();
        }

        @Override
        public void onLoginChanged(boolean logged) {
            tabController.refreshHeader();
            if (logged) {
                refreshVipState();
            }
        }
    };
    /**
     * A change to the children list only refreshes the header.
     */
    private final ChildrenListener childrenListener = this::reloadTabs;

    private void reloadTabs() {
        tabController.refreshHeader();
    }

    /**
     * Runs when dictionary data arrives and re-reads the grey flag. Grey is applied only if the
     * flag is 1 and listen is the selected tab; for example, flag 1 while the me tab is selected
     * restores full colour.
     */
    private void applyGreyConfig(SharedPreferencesUtil util, List list) {
        greyMode = DensityUtils.toInt(util.getString("dict_app_is_home_grey"));
        if (greyMode == 1 && tabController != null && tabController.isTabSelected(0)) {
            applyGreyFilter(true);
        } else {
            applyGreyFilter(false);
        }
    }

    /**
     * Refreshes the login status and the banner before opening the VIP receive screen.
     */
    private void onVipReceiveClick() {
        QrCodeLoginViewModel.checkLoginStatus();
        tabController.refreshHeaderLater();
        startActivity(new Intent(getContext(), VipReceiveDialogActivity.class));
    }

    /**
     * Does nothing while the view is stopped. On bloom-supported devices with a uuid it opens the
     * bloom page instead of building tabs; otherwise it shows the first tab and, once privacy is
     * granted, runs the launch tasks a single time.
     */
    private void showDefaultTab() {
        if (!isViewStopped()) {
            if (BloomHelper.INSTANCE.isBloomSupported() && !BloomPreferences.isBloomUuidEmpty()) {
                showBloomTab();
            } else {
                initFirstTab();
                if (PrivacyService.INSTANCE.isGranted()) {
                    if (!launched) {
                        initLaunchTasks();
                    }
                }
            }
        }
    }

    /**
     * Wraps the caller's callback to show a loading dialog on start and dismiss it on completion,
     * and returns ChannelLoader's result. onStart does nothing once the fragment has no context,
     * and onError leaves the dialog for onCompleted to dismiss.
     */
    private boolean loadChannel(String which, ChannelLoader.ChannelCallbackAdapter callback) {
        return ChannelLoader.loadChannels(which,
                new ChannelLoader.ChannelCallback() {
                    @Override
                    public void onStart() {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (channelLoadingDialog != null) {
                            channelLoadingDialog.dismiss();
                        }
                        channelLoadingDialog = new LoadingDialog(context);
                        channelLoadingDialog.show();
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }

                    @Override
                    public void onChannel(Channel channel) {
                        callback.onChannel(channel);
                    }

                    @Override
                    public void onCompleted() {
                        if (channelLoadingDialog != null) {
                            channelLoadingDialog.dismiss();
                            channelLoadingDialog = null;
                        }
                        callback.onCompleted();
                    }
                },
                null,
                getContext()
        );
    }

    /**
     * Refreshes VIP activities with onVipReceiveClick as their action and shows the bloom login
     * prompt, whose throttled click opens login.
     */
    private void registerBloomListeners() {
        VipActivityManager.refreshVipActivity(this::onVipReceiveClick);
        //绑定慧读
        BloomPrompts.showLoginPrompt(activity, new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                Navigator.openLogin();
            }
        });
    }

    /**
     * Run after a login to show the VIP receive dialog and the bloom VIP prompt.
     */
    private void refreshVipState() {
        VipActivityManager.showReceiveDialog(activity);
        BloomPrompts.showVipPrompt(activity);
    }

    /**
     * Set by initLaunchTasks; onResumeView repeats launchMainActivity only after this is true.
     */
    private boolean launched = false;

    /**
     * Publishes the account id, or an empty string when logged out; any exception is swallowed so
     * the launch tasks continue.
     */
    private void updateBaseParams() {
        try {
            AccountService service = getAccountService();
            BaseParamsProvider.setUserId(service.hasLogin() ? String.valueOf(service.getCurrentAccount().getId()) : "");
        } catch (Exception ignored) {

        }
    }

    //app其他功能
    private void initLaunchTasks() {
        // Set first, so later checks of the flag skip the launch tasks.
        launched = true;
        updateBaseParams();
        launchMainActivity();
        registerBloomListeners();
    }

    /**
     * Loaded from isShowHomeOrt. When true, the ort tab uses OrtFragment and the built-in ort
     * title instead of a channel page; it is separate from greyMode's colour filter.
     */
    private boolean greyState = false;

    /**
     * Saturation 0.05 makes the colours nearly grey, and 1 restores them. The paint goes on as a
     * hardware layer on the landscape app bar or the portrait tab bar, and on the float ad. The
     * fragment's view must exist when this runs.
     */
    private void applyGreyFilter(boolean grey) {
        Paint grayPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        if (grey) {
            cm.setSaturation(0.05f);
        } else {
            cm.setSaturation(1);
        }
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        if (tabController != null) {
            if (isLandscape()) {
                View appbarLayout = getView().findViewById(R.id.app_bar_layout);
                if (appbarLayout != null) {
                    appbarLayout.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
                }
            } else {
                View tabLayout = getView().findViewById(R.id.home_tab_portrait);
                if (tabLayout != null) {
                    tabLayout.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
                }
            }
        }
        View floatPageAd = getView().findViewById(R.id.layout_float_page_ad);
        if (floatPageAd != null) {
            floatPageAd.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
        }
    }

    /**
     * Shows the chosen tab, then reports the trace and click events under the same name. The VIP
     * tips window check runs after every index, including unknown ones.
     */
    private void selectTab(int which) {
        switch (which) {
            case 0:
                showListenTab();
                TraceReporter.report(TraceEventId.HOME_TAB, null, new Pair<>("title", "listen"));
                sendClickEvent(new Event.Item()
                        .setModule("function-area")
                        .setItem("listen")
                );
                break;
            case 1:
                showLearnTab();
                TraceReporter.report(TraceEventId.HOME_TAB, null, new Pair<>("title", "learn"));
                sendClickEvent(new Event.Item()
                        .setModule("function-area")
                        .setItem("learn")
                );
                break;
            case 2:
                showOrtTab();
                TraceReporter.report(TraceEventId.HOME_TAB, null, new Pair<>("title", "ort"));
                sendClickEvent(new Event.Item()
                        .setModule("function-area")
                        .setItem("ort")
                );
                break;
            case 3:
                showMeTab();
                TraceReporter.report(TraceEventId.HOME_TAB, null, new Pair<>("title", "me"));
                sendClickEvent(new Event.Item()
                        .setModule("function-area")
                        .setItem("me")
                );
                break;
            case 4:
                showBloomTab();
                TraceReporter.report(TraceEventId.HOME_TAB, null, new Pair<>("title", "bloom"));
                sendClickEvent(new Event.Item()
                        .setModule("function-area")
                        .setItem("bloom")
                );
                break;
            default:
                break;
        }
        TipsWindowManager.getInstance().showVipWindowIfNeeded((BaseActivity) getActivity());
    }

    /**
     * Sets the visibility hint of the page for that index; -1, 4 and pages not created yet are
     * ignored.
     */
    private void setFragmentVisibility(int which, boolean flag) {
        switch (which) {
            case 0:
                if (recommendFragment != null) {
                    recommendFragment.setUserVisibleHint(flag);
                }
                break;
            case 1:
                if (learnFragment != null) {
                    learnFragment.setUserVisibleHint(flag);
                }
                break;
            case 2:
                if (ortFragment != null) {
                    ortFragment.setUserVisibleHint(flag);
                }
                break;
            case 3:
                if (meFragment != null) {
                    meFragment.setUserVisibleHint(flag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no default child on the account, opens the page that asks for one.
     */
    private void ensureChildSelected() {
        if (getAccountService().getDefaultChild() == null) {
            startFragment(new Intent(activity, InputDefaultChildFragment.class));
        }
    }

    /**
     * Sets the visibility hint before showing; commitAllowingStateLoss lets the change go through
     * even after state has been saved.
     */
    private void showFragment(BaseFragment fragment) {
        fragment.setUserVisibleHint(true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Like showFragment, but also sets the grey filter; passing false clears a filter left over
     * from the listen tab.
     */
    private void showFragmentGrey(BaseFragment fragment, boolean grey) {
        fragment.setUserVisibleHint(true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        applyGreyFilter(grey);
    }

    /**
     * Runs only while the placeholder is installed and the view exists. The listener is set before
     * bindViews, titles are reloaded on the real controller, and listen is selected when nothing
     * is.
     */
    private void initTabController() {
        if (!(tabController instanceof NoTabController)) {
            return;
        }
        View root = getView();
        if (root != null) {
            if (root.findViewById(R.id.home_tab_layout) != null) {
                tabController = new HomeTabController();
            } else {
                tabController = new BottomTabController();
            }
            tabController.setTabClickListener(tabClickListener);
            tabController.bindViews(this, root);
            loadTabTitles();
            if (tabController.getSelectedIndex() == -1) {
                tabController.selectTab(0);
            }
        }
    }

    /**
     * Runs once. On bloom devices the controller may not exist yet, because onViewCreated skips it
     * without a default child, so it is created here. The "mainPageSelectIndex" argument picks the
     * tab, and a missing or unknown value shows listen.
     */
    private void initFirstTab() {
        if (initialized) {
            return;
        }
        if (BloomHelper.isBloomDevice()) {
            initTabController();
        }
        BloomPrompts.queryBindVipState(getActivity());
        int defaultTab = getArguments() == null ? -1 : getArguments().getInt("mainPageSelectIndex", -1);
        if (defaultTab == MainTab.Course.code) {
            showLearnTab();
        } else if (defaultTab == MainTab.Me.code) {
            showMeTab();
        } else if (defaultTab == MainTab.Ort.code) {
            showOrtTab();
        } else {
            showListenTab();
        }
        loadChildren();
        initialized = true;
    }

    /**
     * Wires the ad and feed-cat clicks; setFloatAdVisible stays a no-op until this has run.
     */
    private void initFloatAd(View root) {
        floatPageAdLayout = root.findViewById(R.id.layout_float_page_ad);
        floatPageAdLayout.setFloatAdClickListener(this::onFloatAdClick);
        floatPageAdLayout.setFeedCatClickListener(this::onFeedCatClick);

    }

    /**
     * The target URL comes from the "dict_app_home_ad_link_url" preference and is opened with
     * source "homeAd".
     */
    private void onFloatAdClick(View view) {
        TraceReporter.report(TraceEventId.GLOBAL_FLOAT_PAGE_AD_ICON, null);
        String url = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_home_ad_link_url");
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource("homeAd");
        SchemaController.jumpWithHint((BaseActivity) getActivity(), url, sourceInfo);
    }

    private void onFeedCatClick(View view) {
        TraceReporter.report(TraceEventId.GLOBAL_FEED_CAT, null);
        Navigator.openGatekeeperPage((BaseActivity) getActivity(), null);
    }

    //首页-听
    private void showListenTab() {
        // Tapping listen again while it is selected only scrolls its page to the top.
        if (tabController.isTabSelected(0)) {
            if (recommendFragment != null) {
                recommendFragment.scroll2Top();
                return;
            }
        }
        trackPageView(TraceEvent.HOME_RECOMMEND.getLabel());
        hideAllFragments();
        if (recommendFragment == null) {
            recommendFragment = new RecommendBFragment();
            addFragment(recommendFragment);
        }
        // greyMode 1 greys the listen page when it is shown.
        if (greyMode == 1) {
            showFragmentGrey(recommendFragment, true);
        } else {
            showFragment(recommendFragment);
        }
        // The tab is selected after the page is shown, and the previous page's hint is cleared
        // last.
        int oldIndex = tabController.selectTab(0);
        setFragmentVisibility(oldIndex, false);
    }

    //首页-上
    private void showLearnTab() {
        // Tapping learn again scrolls to the top, which requires the learn page to implement
        // IScrollUp.
        if (tabController.isTabSelected(1)) {
            if (learnFragment != null) {
                ((IScrollUp) learnFragment).scroll2Top();
                return;
            }
        }

        if (learnFragment == null) {
            // A null channel or a load error gives RecommendCoursesFragment, and a non-growth
            // channel gives a "course_" ChannelFragment. A growth channel also retitles tab 1 and
            // gives GrowthLandFragment in landscape or GrowthFragment otherwise. onCompleted calls
            // showLearnTab again.
            boolean result = loadChannel("course_", new ChannelLoader.ChannelCallbackAdapter() {

                @Override
                public void onChannel(Channel channel) {
                    if (channel == null) {
                        learnFragment = new RecommendCoursesFragment();
                        return;
                    }
                    boolean isGrowth = ChannelLoader.isGrowthChannel(channel);
                    if (!isGrowth) {
                        learnFragment = ChannelFragment.newInstance("course_");
                    } else {
                        String title = ChannelLoader.stripChannelPrefix(channel, "course_");
                        setTabSubtitle(1, title, channel.getChannelImg());
                        learnFragment = isLandscape() ? new GrowthLandFragment() : new GrowthFragment();
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                    learnFragment = new RecommendCoursesFragment();
                }

                @Override
                public void onCompleted() {
                    showLearnTab();
                }
            });
            // A false result leaves the current tab as it is.
            if (!result) {
                Logger2.warn(logTag, "showFragmentLearn() false");
                return;
            }
            addFragment(learnFragment);
        }
        hideAllFragments();
        trackPageView(TraceEvent.HOME_COURSE.getLabel());
        showFragmentGrey(learnFragment, false);
        int oldIndex = tabController.selectTab(1);
        setFragmentVisibility(oldIndex, false);
    }

    //首页-读
    private void showOrtTab() {
        // Tapping ort again does nothing once its page exists.
        if (tabController.isTabSelected(2) && ortFragment != null) {
            return;
        }

        JaltalorLog.debug(logTag, "showFragmentORT: ", greyState, ortFragment instanceof OrtFragment);
        // The cached page is dropped when its type does not match greyState, so a page of the
        // right type is created below.
        if (!greyState && ortFragment instanceof OrtFragment) {
            ortFragment = null;
        }
        if (greyState && !(ortFragment instanceof OrtFragment)) {
            ortFragment = null;
        }
        if (ortFragment == null) {
            boolean result = loadChannel("ort_", new ChannelLoader.ChannelCallbackAdapter() {

                // A channel is used only when not grey; otherwise this falls into onError. There,
                // grey gives OrtFragment with the ort title and icon, and non-grey gives a
                // ChannelFragment with an empty prefix.
                @Override
                public void onChannel(Channel channel) {
                    if (channel != null && !greyState) {
                        ortFragment = ChannelFragment.newInstance("ort_");
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                    if (greyState) {
                        ortFragment = new OrtFragment();
                        setTabTitleIcon(2, getString(R.string.title_ort), R.drawable.ic_tab_home_ort_sel);
                    } else {
                        ortFragment = ChannelFragment.newInstance("");
                    }

                }

                @Override
                public void onCompleted() {
                    showOrtTab();
                }
            });
            // A false result leaves the current tab as it is.
            if (!result) {
                Logger2.warn(logTag, "showFragmentORT: loadChannel");
                return;
            }
            addFragment(ortFragment);
        }
        hideAllFragments();
        trackPageView(TraceEvent.HOME_ORT.getLabel());
        showFragmentGrey(ortFragment, false);
        int oldIndex = tabController.selectTab(2);
        setFragmentVisibility(oldIndex, false);

    }

    //首页-我
    private void showMeTab() {
        // Tapping me again does nothing.
        if (tabController.isTabSelected(3)) {
            return;
        }
        trackPageView(TraceEvent.HOME_ME.getLabel());
        hideAllFragments();
        if (meFragment == null) {
            // The tab-strip layout uses MeFragment2 and the bottom-button layout uses MeFragment.
            if (tabController.usesHomeTabLayout()) {
                meFragment = new MeFragment2();
            } else {
                meFragment = new MeFragment();
            }
            addFragment(meFragment);
        }
        showFragmentGrey(meFragment, false);
        int oldIndex = tabController.selectTab(3);
        setFragmentVisibility(oldIndex, false);
    }

    //首页-慧读
    private void showBloomTab() {
        // Opens the bloom page on pads with a uuid and shows listen otherwise; the selected tab is
        // not changed here.
        if (DeviceUtils.isPad() && !BloomPreferences.isBloomUuidEmpty()) {
            Navigator.openBloomPage(activity);
        } else {
            showListenTab();
        }
    }

    /**
     * Reuses the built dialog until a scan result resets it.
     */
    private void showScanBlockedDialog() {
        if (blockedDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.scan_blocked_tips);
            builder.setLayoutId(R.layout.dlg_single_button);
            builder.setPositiveButton(R.string.user_confirm);
            blockedDialog = builder.build();
        }
        showDialog2(blockedDialog, 1281);
    }

    /**
     * When inactive, ends and clears the current page and ignores name. When active, ends a
     * different current page and starts name. For example, current "A" and name "B" ends A and
     * starts B, while name "A" starts A again without ending it.
     */
    private void trackPageView(String name) {
        if (!pageActive) {
            if (currentPageName != null) {
                MobclickAgent.onPageEnd(currentPageName);
                currentPageName = null;
            }
        } else {
            if (currentPageName != null && !currentPageName.equals(name)) {
                MobclickAgent.onPageEnd(currentPageName);
            }
            MobclickAgent.onPageStart(name);
            currentPageName = name;
            pendingPageName = name;
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Page views are reported by trackPageView instead.
     */
    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_tabs;
    }

    /**
     * Grey state is loaded before the tab titles; initTabController repeats loadTabTitles once a
     * real controller is bound.
     */
    protected void initData() {
        loadGreyState();
        loadTabTitles();
    }

    private void loadGreyState() {
        greyState = AppPreferences.getDefault().isShowHomeOrt();
    }

    /**
     * Each findFirstValue call tries two keys in turn: the English key, then the localized
     * resource string. If neither key is in the map the text is null, and HomeTabController
     * ignores it. Nothing happens with an empty map or no context.
     */
    private void loadTabTitles() {
        Map<String, String> mainTabMap = ProjectDictConfig.getInstance().getTabMap();
        if (mainTabMap.isEmpty() || getContext() == null) {
            return;
        }
        tabController.setTabDescription(0, findFirstValue(mainTabMap, "learn", getContext().getString(R.string.title_learn)));
        tabController.setTabDescription(4, findFirstValue(mainTabMap, "bloom", getContext().getString(R.string.title_bloom)));
        tabController.setTabDescription(2, findFirstValue(mainTabMap, "ort", getContext().getString(R.string.title_ort)));
        tabController.setTabDescription(1, findFirstValue(mainTabMap, "course", getContext().getString(R.string.title_listen)));
        tabController.setTabDescription(3, findFirstValue(mainTabMap, "me", getContext().getString(R.string.title_me)));
    }

    public void setTabTitleIcon(int which, String title, int iconId) {
        tabController.setTabTitleIcon(which, title, iconId);
    }

    public void setTabSubtitle(int which, String title, String subtitle) {
        tabController.setTabSubtitle(which, title, subtitle);
    }

    /**
     * Returns the value of the first key present with a non-null value, or null when no key
     * matches.
     */
    private String findFirstValue(Map<String, String> map, String... keys) {
        for (String key : keys) {
            String str = map.get(key);
            if (str != null) {
                return str;
            }
        }
        return null;
    }

    @Override
    public int getPunchTipsMarginBottom() {
        return 120;
    }

    @Override
    public int getPunchTipsMarginRight() {
        return 10;
    }

    @Override
    public boolean isPunchTipsEnabled() {
        return true;
    }


    /**
     * Bloom devices with a uuid skip this. Otherwise, when the view becomes visible, the first tab
     * is set up once and the launch tasks run once after privacy is granted.
     */
    @Override
    protected void onViewStoppedChanged(boolean stopped) {
        super.onViewStoppedChanged(stopped);
        if (BloomHelper.INSTANCE.isBloomSupported() && !BloomPreferences.isBloomUuidEmpty()) {
            return;
        }
        if (!stopped) {
            initFirstTab();
            if (PrivacyService.INSTANCE.isGranted()) {
                if (!launched) {
                    initLaunchTasks();
                }
            }
        }
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        super.handleNewIntent(intent);
        if (activity == null) {
            return true;
        }
        // Always returns true. The first matching flag, checked in order listen, learn, me, ort,
        // bloom, chooses the tab.
        if (!initialized && !BloomHelper.INSTANCE.isBloomSupported() && !BloomPreferences.isBloomUuidEmpty()) {
            return true;
        }

        if (intent.getBooleanExtra("key.show_listen_fragment", false)) {
            showListenTab();
        } else if (intent.getBooleanExtra("key.show_learn_fragment", false)) {
            showLearnTab();
        } else if (intent.getBooleanExtra("key.show_me_fragment", false)) {
            showMeTab();
        } else if (intent.getBooleanExtra("key.show_ort_fragment", false)) {
            showOrtTab();
        } else if (intent.getBooleanExtra("key.show_bloom_fragment", false)) {
            showBloomTab();
        }
        return true;
    }

    @Override
    protected View getInsetView() {
        return null;
    }

    /**
     * Replays the last page: becoming active starts it again and becoming inactive ends it.
     */
    public void setPageActive(boolean active) {
        this.pageActive = active;
        if (pendingPageName != null) {
            trackPageView(pendingPageName);
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space when it is hidden.
     */
    private void setFloatAdVisible(boolean visible, boolean isShowFeedCat) {
        if (floatPageAdLayout == null) {
            return;
        }
        floatPageAdLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        floatPageAdLayout.setShowFeedCat(isShowFeedCat);
    }

    /**
     * Hides every created page in one transaction before the target page is shown.
     */
    private void hideAllFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
        if (learnFragment != null) {
            transaction.hide(learnFragment);
        }
        if (ortFragment != null) {
            transaction.hide(ortFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the page to grp_real_content, tagged with its simple class name.
     */
    private void addFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.grp_real_content, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Delegates to the current page; it returns null for the ort tab or when no page is selected.
     */
    @Override
    public Event.Page getCurPage2() {
        BaseAnalyticsFragment fragment = currentFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getCurPage2();
    }

    @Override
    public Event.Page getDefaultRootPage() {
        BaseAnalyticsFragment fragment = currentFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getDefaultRootPage();
    }

    /**
     * Only the listen, me and learn pages are reported, so the ort tab gives null.
     */
    private BaseAnalyticsFragment currentFragment() {
        if (tabController == null) {
            return null;
        }
        if (tabController.isTabSelected(0)) {
            return recommendFragment;
        }
        if (tabController.isTabSelected(3)) {
            return meFragment;
        }
        if (tabController.isTabSelected(1)) {
            return learnFragment;
        }
        return null;
    }

    private void launchMainActivity() {
        // Tablets never run the launch update check from here (theirs is Settings' entry, shown on
        // pads only); the launch counts as checked, so the last track loads.
        if (DeviceUtils.isTablet()) {
            MainActivity.markUpdateChecked(activity);
            return;
        }
        // On non-tablets the launch update check runs here.
        MainActivity.checkUpdate(activity, true);
    }

    /**
     * Scan results are routed in this order: firework previews; auth URLs, which need a login and
     * then handleScanUrl; deep links, opened once logged in; everything else jumps through
     * SchemaController with source "scan". An UnsupportedOperationException while routing shows
     * the scan error toast.
     */
    public void startScanner() {
        scannerController = QrScanLauncher.launch(this, getWhiteListService(), new OnScannerCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    processScanResult(result);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    showToastFromRes(R.string.xzxing_scan_error);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String result) {
                showToastFromRes(R.string.xzxing_scan_error);
            }

            @Override
            public void onBlocked(String result) {
                showScanBlockedDialog();
            }

            private void processScanResult(String result) {
                if (FireworkDelegate.isPreviewUrl(getWhiteListService(), result)) {
                    FireworkDelegate.showPreview(result);
                    return;
                }
                //授权页面
                if (UriUtils.INSTANCE.isAuthUrl(result)) {
                    if (!getAccountService().hasLogin()) {
                        Navigator.openLogin();
                        return;
                    }
                    handleScanUrl(result);
                    return;
                }
                if (DeepLinkParser.parseDeepLink(result) != null) {
                    PassportUtils.runWhenLoggedIn(() -> openUrlPage(result));
                    return;
                }
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setSource("scan");
                SchemaController.jumpWithHint(activity, result, sourceInfo);
            }

            private void openUrlPage(String result) {
                Navigator.openUrlPage(MainFragment.this, result);
            }
        });
    }

    /**
     * Takes the "k" query parameter and strips the query from the URL; for example, "a/b?k=7&x=2"
     * gives the path "a/b" and the parameter "7".
     */
    private void handleScanUrl(String rawUrl) {
        Uri scanUri = Uri.parse(rawUrl);
        String scanQrCodeParam = scanUri.getQueryParameter("k");

        int queryStart = rawUrl.indexOf("?");
        String fullUrl = queryStart < 0 ? rawUrl : rawUrl.substring(0, queryStart);
        Navigator.openPlaceholder(this, fullUrl, scanQrCodeParam);
    }

    public ImageView getWelcomeHeader() {
        return findChild(R.id.iv_story_welcome_header);
    }

    /**
     * With an account, loads its children and posts ensureChildSelected on success or failure,
     * then refreshes the account state. Without an account it checks immediately.
     */
    private void loadChildren() {
        if (getAccountService().getCurrentAccount() != null) {
            getAccountService().loadChildren(new TingService.CallbackAdapter<List<Child>>() {

                @Override
                public void onSuccess(List<Child> result) {
                    postTask(this::onRetryLoaded);
                }

                @Override
                public void onError(Throwable t) {
                    postTask(this::onRetryFailed);
                }

                private void onRetryLoaded() {
                    ensureChildSelected();

                }

                private void onRetryFailed() {
                    ensureChildSelected();
                }
            });
            getAccountService().refreshAccountState(null);
        } else {
            ensureChildSelected();
        }
    }

    /**
     * Offline companion resources are initialised only after privacy is granted.
     */
    private void initAccompany() {
        if (PrivacyService.INSTANCE.isGranted()) {
            //初始化伴学资源
            AccompanyOfflineResHelper.INSTANCE.init();
        }
    }

    /**
     * The float ad is bound before the controller because tab selection toggles it. Bloom devices
     * without a default child defer the controller to initFirstTab. The listeners registered here
     * are removed in onDestroyView, and the default tab is chosen in a posted task.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initFloatAd(view);
        if (!BloomHelper.isBloomDevice() || getAccountService().getDefaultChild() != null) {
            initTabController();
        }
        getTingApplication().getPlayerHelper().addListener(new PlayerHelper.OnPlayerHandleCreatedListener() {
            @Override
            public void onPlayerHandleCreated(PlayerHandle handle) {
                playerHandle = handle;
            }
        });
        getAccountService().registerChildrenListener(childrenListener);
        getAccountService().registerAccountListener(accountListener);
        ensureChildSelected();
        postTask(this::showDefaultTab);
        initAccompany();
    }

    /**
     * Unregisters the two account listeners added in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.destroy();
        }
        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
    }

    private final TingService.CallbackAdapter logoutCallback = new TingService.CallbackAdapter() {
    };

    /**
     * Delivered on the main thread. When logged in, it reports the expiry, shows a toast, ends the
     * QR login and logs out; when logged out the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QuotaException e) {
        if (getAccountService().hasLogin()) {
            LogoutReporter.reportMainApiLogout();
            showToastFromRes(R.string.t_login_expired);
            QrCodeLoginViewModel.logoutQrCodeLogin(false);
            getAccountService().logout(logoutCallback);
        }
    }

    /**
     * Clears the visible page's hint before the base pause, then ends the analytics page.
     */
    @Override
    public void onPauseView() {
        int oldIndex = tabController.getSelectedIndex();
        setFragmentVisibility(oldIndex, false);
        super.onPauseView();
        setPageActive(false);
    }

    /**
     * Repeats the launch check only after the launch tasks have run and the application asks for
     * it. It then refreshes the header, marks the selected page visible, resets the player bar
     * gravity and restarts page tracking.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        if (launched && getTingApplication().shouldLaunchMain()) {
            launchMainActivity();
        }
        tabController.refreshHeaderLater();
        int oldIndex = tabController.getSelectedIndex();
        setFragmentVisibility(oldIndex, true);
        if (activity instanceof FloatingBarController) {
            ((FloatingBarController) activity).setPlayerGravity(0);
        }
        setPageActive(true);
    }

    @Override
    public void onStopView() {
        super.onStopView();

        // Syncs firework data whenever the view stops.
        FireworkEngine.syncFireworkData();
    }

    /**
     * The bottom layout gives 1 and the tab strip gives 2, unless a created listen page reports a
     * different strategy, which gives 0. The placeholder controller gives 0.
     */
    public int getRecommendTabType() {
        if (tabController instanceof BottomTabController) {
            if (recommendFragment == null || recommendFragment.getStrategyType() == 1) {
                return 1;
            }
            return 0;
        } else if (tabController instanceof HomeTabController) {
            if (recommendFragment == null || recommendFragment.getStrategyType() == 2) {
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Forwards results only while a scan is pending, then clears the scanner and the blocked
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (scannerController != null) {
            scannerController.handleActivityResult(requestCode, resultCode, data);
            blockedDialog = null;
            scannerController = null;
        }
    }

    public String getCurrentTabName() {
        return tabController.getCurrentTabName();
    }

    /**
     * Registered here and unregistered in onDestroy so QuotaException events reach onMessageEvent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * When the dictionary has not loaded yet, grey handling is re-run when it arrives; greyMode is
     * read from the current preferences in any case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(getContext());
        if (!DictConfigTask.isDictLoaded()) {
            DictConfigTask.getDictLiveData().observe(getViewLifecycleOwner(), list -> applyGreyConfig(preferences, list));
        }
        greyMode = DensityUtils.toInt(preferences.getString("dict_app_is_home_grey"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
