/*
 * Builds and runs a settings screen. onViewCreated finds the views, sets each toggle from
 * ConfigService, hides rows based on device, SIM, download and debug checks, and sends most clicks
 * through one shared clickListener switch keyed by view id. Account and children listeners call
 * refreshUi through postTask to swap between the logged-in and logged-out layouts; they are
 * registered in onViewCreated and removed in onDestroyView. Dialogs and popups are created on
 * first use, kept in fields and reused, and onDialogClick tells them apart by instance identity to
 * run logout, open the recommend list or clear the cache. Toggle clicks write their new state
 * straight back to ConfigService or the account service.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.adapter.ChildAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.badge.BadgeManager;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.DownloadQualityFragment;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.system.test.TestModeFragment;
import com.ximalaya.ting.kid.util.AppVersion;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.MultiClickListener;
import com.ximalaya.ting.kid.util.MultiLongClickListener;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.widget.InnerListDivider;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.ExitLoginDialog;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog;
import com.ximalaya.ting.kid.widget.dialog.RecommendDialog;
import com.ximalaya.ting.kid.widget.dialog.baby.BabyAddDialog;
import com.ximalaya.ting.kid.widget.popup.LandscapeScreenOrientationPopupWindow;
import com.ximalaya.ting.kid.widget.popup.ScreenOrientationPopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.miroria.pad.tingkid.R;

import media.player.PlayerUtils;

import java.io.File;
import java.util.List;

/**
 * Serves as the BaseDialogFragmentCallback for the dialogs it shows through showDialog2, so their
 * button presses come back to onDialogClick in this class.
 */
public class SettingsFragment extends SlideTitleFragment implements BaseDialogFragmentCallback {

    /**
     * Assigned in onViewCreated before any toggle is read or wired. It supplies the toggles'
     * starting states and receives every toggle change from clickListener.
     */
    private ConfigService configService;

    private TextView versionText;
    private TextView spaceTakeText;

    /**
     * These two groups are shown only while logged in. refreshUi switches them together with
     * logoutButton, and loginGroup always takes the opposite state.
     */
    private View childrenGroup;
    private View accountGroup;

    private ToggleButton allowMobileDataToggle;
    private ToggleButton allowMobileDownloadToggle;
    private ToggleButton launchAutoPlayToggle;
    private ToggleButton continueListenToggle;

    private View addChildButton;
    private View logoutButton;

    private ChildAdapter childAdapter;
    private RecyclerView childrenList;
    private ToggleButton previewModeToggle;
    private View previewModeGroup;
    private View loginButton;
    private View loginGroup;

    /**
     * Each dialog is built on first use and cached here. onDialogClick compares the clicked
     * fragment to these fields by reference, so a button press only takes effect for the exact
     * instance stored in the field.
     */
    private BaseDialogFragment permissionDialog;
    private SharePopupWindow shareDialog;
    private ExitLoginDialog logoutDialog;
    private AlertDialog2 clearCacheDialog;

    /**
     * The landscape or portrait variant is chosen on the first click and then reused, even if the
     * orientation changes later. onDestroyView calls destroy on it.
     */
    private ScreenOrientationPopupWindow orientationPopup;

    /**
     * When the children change, the refresh is handed to postTask instead of touching views inside
     * the callback.
     */
    private ChildrenListener childrenListener = new ChildrenListener() {
        @Override
        public void onChildrenChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    };

    /**
     * An account switch triggers the same posted refresh. onAccountStateChanged is empty, so
     * changes that only affect state leave the screen as it is.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * Rebuilds all login-dependent visibility from the account service each time it runs, so it
     * can be called any number of times without tracking earlier state. When logged in, the
     * children group, account group and logout button are shown, the login group is hidden and the
     * adapter gets the children list. When logged out, the reverse applies and the adapter keeps
     * whatever list it already had.
     */
    private void refreshUi() {
        List<Child> children = getAccountService().getChildren();

        if (getAccountService().hasLogin()) {
            childrenGroup.setVisibility(View.VISIBLE);
            accountGroup.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            loginGroup.setVisibility(View.GONE);

            childAdapter.setChildren(children);

        } else {
            childrenGroup.setVisibility(View.GONE);
            accountGroup.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            loginGroup.setVisibility(View.VISIBLE);
        }

        // Preview mode is offered only to operator accounts. The toggle is set from
        // isPreviewModeEnabled on every refresh, so it matches the service value.
        if (getAccountService().isCurrentAccountOperator()) {
            previewModeGroup.setVisibility(View.VISIBLE);
            previewModeToggle.setChecked(getAccountService().isPreviewModeEnabled());
        } else {
            previewModeGroup.setVisibility(View.GONE);
        }

        // The add button hides once the child count reaches the configured maximum, and INVISIBLE
        // keeps its layout space. Example: with a maximum of 3, three children give INVISIBLE and
        // two give VISIBLE. A null list leaves the button's visibility unchanged.
        if (children != null) {
            addChildButton.setVisibility(children.size() >= getTingApplication().getConfigService().getMaxChildCount() ?
                    View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Because it is static, it needs no fragment instance. It sets the item_apk_update badge only
     * when a newer APK exists and the last manual check is more than a week old. If no time was
     * ever saved, the default of 0 makes the elapsed time the whole current epoch time, so
     * hasNewVersion alone decides. After a check-update click saves the current time, the badge
     * stays off for the next 604800000 ms.
     */
    public static void checkUpdateBadge() {
        long lastTriggerTime = SharedPreferencesUtil.getInstance(AppContext.getContext())
                .getLong("update_apk_last_trigger_time", 0L);
        // one week in milliseconds
        boolean triggerIntervalOk = System.currentTimeMillis() - lastTriggerTime > 604800000L;
        BadgeManager.INSTANCE.setBadgeFlag("item_apk_update", ApkUpdateHelper.hasNewVersion() && triggerIntervalOk);
    }

    /**
     * Logs the kid_information click with the child's id, then opens ChildInfoFragment with that
     * id passed under arg.child_id.
     */
    private OnItemClickListener<Child> childClickListener =
            new OnItemClickListener.GuardedItemClickListener<Child>() {
                @Override
                public void handleItemClick(Child child) {
                    sendClickEvent(new Event.Item()
                            .setModule("kid_information")
                            .setItemId(child.getId())
                    );

                    Intent intent = new Intent(activity, ChildInfoFragment.class);
                    intent.putExtra("arg.child_id", child.getId());
                    startFragment(intent);
                }
            };

    /**
     * One switch serves every view wired with GuardedClickListener(clickListener), and ids not
     * listed fall through to default and do nothing. For toggles, isChecked already returns the
     * new state, because a ToggleButton flips itself before its click listener runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tgl_preview_mode:
                    // Stores the new state in the account service. refreshUi later reads it back
                    // through isPreviewModeEnabled.
                    getAccountService().setPreviewModeEnabled(previewModeToggle.isChecked());
                    break;
                case R.id.btn_add_child:
                    sendClickEvent(new Event.Item()
                            .setModule("kid_information")
                            .setItem("add")
                    );
                    // openFeedback is passed as the dialog's callback, so the add-child dialog can
                    // open the feedback page.
                    BabyAddDialog.Factory.show(activity, SettingsFragment.this::openFeedback);
                    break;
                case R.id.btn_account_setting:
                    TraceReporter.report(TraceEventId.ME_SETTING_ACCOUNT_CONFIG, null);
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("account")
                    );
                    startFragment(new Intent(activity, AccountSettingsFragment.class));
                    break;
                case R.id.btn_download_quality:
                    TraceReporter.report(TraceEventId.ME_SETTING_DOWNLOAD_QUALITY, null);
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("quality")
                    );
                    startFragment(new Intent(activity, DownloadQualityFragment.class));
                    break;
                // The two mobile-data toggles get this listener only when a SIM is ready, so these
                // two cases are reached only in that situation.
                case R.id.tgl_allow_mobile_data:
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("traffic-play")
                            .setItemId(allowMobileDataToggle.isChecked() ? "on" : "off")
                    );
                    configService.setAllowMobileData(allowMobileDataToggle.isChecked());
                    break;
                case R.id.tgl_allow_mobile_download:
                    configService.setAllowDownloadData(allowMobileDownloadToggle.isChecked());
                    break;
                case R.id.tgl_launch_auto_play:
                    configService.setLaunchAutoPlay(launchAutoPlayToggle.isChecked());
                    // The trace value is "on" or "off", taken from the same toggle state that was
                    // just saved.
                    TraceReporter.report(TraceEventId.ME_SETTING_LAUNCH_AUTO_PLAY, launchAutoPlayToggle.isChecked() ? "on" : "off");
                    break;
                case R.id.tgl_continue_to_listen:
                    TraceReporter.report(TraceEventId.ME_SETTING_CONTINUE_TO_LISTEN, null, Pair.create("extValue", continueListenToggle.isChecked() ? "on" : "off"));
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("continue-play")
                            .setItemId(continueListenToggle.isChecked() ? "on" : "off")
                    );
                    configService.setContinueBreakingListening(continueListenToggle.isChecked());
                    break;
                case R.id.btn_recommend_to_friends:
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("recommend")
                    );
                    shareApp();
                    break;
                case R.id.btn_customer_care:
                    TraceReporter.report(TraceEventId.ME_SETTING_CUSTOMER_CARE, null);
                    sendClickEvent(new Event.Item()
                            .setModule("function-bar")
                            .setItem("help and feedback")
                    );
                    Navigator.openLaunchPage(activity);
                    break;
                case R.id.btn_clear_cache:
                    TraceReporter.report(TraceEventId.ME_SETTING_CLEAR_CACHE, null);
                    showClearCacheDialog();
                    break;
                case R.id.btn_agreement:
                    TraceReporter.report(TraceEventId.ME_SETTING_AGREEMENT, null);
                    Navigator.openUserProtocol((BaseActivity) getActivity());
                    break;
                case R.id.btn_privacy:
                    TraceReporter.report(TraceEventId.ME_SETTING_PRIVACY, null);
                    Navigator.openPrivacyPolicy((BaseActivity) getActivity());
                    break;
                case R.id.btn_third_share_list:
                    Navigator.openThirdPartySdkList((BaseActivity) getActivity());
                    break;
                case R.id.btn_privacy_summary:
                    Navigator.openPrivacySummary((BaseActivity) getActivity());
                    break;
                case R.id.btn_user_privacy_list:
                    Navigator.openPersonalInfoList((BaseActivity) getActivity());
                    break;
                case R.id.btn_check_update:
                    // Acts only on pads. On a non-pad in landscape the button stays visible but a
                    // click does nothing; in portrait it is hidden in onViewCreated. Saving the
                    // trigger time before calling checkUpdateBadge turns the badge off for a week.
                    if (DeviceUtils.isPad()) {
                        TraceReporter.report(TraceEventId.ME_SETTING_UPDATER, null);
                        MainActivity.checkUpdate(activity, false);
                        SharedPreferencesUtil.getInstance(getContext()).saveLong("update_apk_last_trigger_time", System.currentTimeMillis());
                        checkUpdateBadge();
                    }
                    break;
                case R.id.btn_logout:
                    TraceReporter.report(TraceEventId.ME_SETTING_LOGOUT, null);
                    sendClickEvent(new Event.Item()
                            .setModule("logout-popup")
                            .setItem("logout")
                    );
                    // This only opens the confirmation dialog. The logout itself starts in
                    // onDialogClick when that dialog reports position -1.
                    showLogoutDialog();
                    break;
                case R.id.btn_app_icp:
                    Navigator.openWebUrl((BaseActivity) getActivity(), WebUrlProvider.getInstance().icpRecordUrl());
                    break;
                case R.id.btn_screen_orientation:
                    TraceReporter.report(TraceEventId.ME_SETTING_SCREEN_ORIENTATION, null);
                    // The popup type is fixed by the orientation at the first click; later clicks
                    // reuse the same instance.
                    if (orientationPopup == null) {
                        if (isLandscape()) {
                            orientationPopup = new LandscapeScreenOrientationPopupWindow(activity);
                        } else {
                            orientationPopup = new ScreenOrientationPopupWindow(activity);
                        }
                    }
                    orientationPopup.showAtBottom();
                    break;

                case R.id.btn_login:
                    // goToLogin may refuse to open the login page, depending on the fragment's
                    // arguments.
                    goToLogin();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Success and error both re-enable the logout button, which onDialogClick disabled when the
     * logout started. Both go through postTask, and neither does anything else.
     */
    private TingService.Callback<Void> logoutCallback = new TingService.CallbackAdapter<Void>() {
        @Override
        protected void handleError(Throwable error) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    logoutButton.setEnabled(true);
                }
            });
        }

        @Override
        protected void handleSuccess(Void result) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    logoutButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * If the fragment was opened with key_from_error_page set to true, the login page is not
     * opened and only a warning is logged. Missing arguments or a false flag open the login page.
     */
    private void goToLogin() {
        if (getArguments() != null && getArguments().getBoolean("key_from_error_page")) {
            JaltalorLog.warn("toLoginPage() KEY_FROM_ERROR_PAGE");
            return;
        }
        Navigator.openLogin();
    }

    /**
     * 打开家长反馈入口
     */
    private void openFeedback(View view) {
        Navigator.openFeedbackPage(activity);
    }

    /**
     * 进入测试模式,{@link TestModeFragment}
     */
    private void openTestMode(View view) {
        // Reached only from the btn_test_mode click. The version text and footer open the same
        // fragment through their own multi-click listener.
        Intent testIntent = new Intent(activity, TestModeFragment.class);
        startFragment(testIntent);
    }

    /**
     * Any exception while measuring the cache is printed and swallowed, leaving the earlier text
     * in place. Called once during setup and again after each cache clear.
     */
    private void updateSpaceText() {
        try {
            String s = CacheUtils.getCacheSize(activity);
            spaceTakeText.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once with confirm and cancel buttons, no close button and setCancelable(false). The 2
     * passed to showDialog2 is a request id; onDialogClick itself matches the dialog by reference.
     */
    private void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            AlertDialog2.AlertDialogBuilder alertDialogBuilder = new AlertDialog2.AlertDialogBuilder();
            alertDialogBuilder.setMessage(R.string.tips_clear_caches);
            alertDialogBuilder.setShowClose(false);
            alertDialogBuilder.setPositiveButton(R.string.confirm);
            alertDialogBuilder.setNegativeButton(R.string.cancel);
            alertDialogBuilder.setCancelable(false);
            clearCacheDialog = alertDialogBuilder.build();
        }

        showDialog2(clearCacheDialog, 2);
    }

    /**
     * The same ExitLoginDialog instance is reused, which lets onDialogClick match it and read its
     * isNonVip flag.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new ExitLoginDialog();
        }
        showDialog2(logoutDialog, 1);
    }

    /**
     * The field holds a RecommendDialog. In onDialogClick, position -1 on it opens the recommend
     * list.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new RecommendDialog();
        }
        showDialog2(permissionDialog, 3);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_settings;
    }

    @Override
    public com.ximalaya.ting.kid.analytics.Event.Page getCurPage2() {
        return new com.ximalaya.ting.kid.analytics.Event.Page().setPage("me-setting");
    }

    /**
     * The order of setup matters. configService must be set before the toggles read their starting
     * values, and refreshUi runs only after every view it touches has been found.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configService = getTingApplication().getConfigService();
        getAccountService().registerAccountListener(accountListener);
        getAccountService().registerChildrenListener(childrenListener);

        childrenGroup = findChild(R.id.grp_children);
        accountGroup = findChild(R.id.grp_account);

        addChildButton = findChild(R.id.btn_add_child);
        addChildButton.setOnClickListener(new GuardedClickListener(clickListener));

        childrenList = findChild(R.id.recycler_view);
        // Nested scrolling is turned off so the list scrolls with the surrounding page. The
        // adapter starts empty and is filled by refreshUi.
        childrenList.setNestedScrollingEnabled(false);
        childrenList.setLayoutManager(new LinearLayoutManager(activity));
        childrenList.addItemDecoration(new InnerListDivider(activity));
        childAdapter = new ChildAdapter(activity);
        childAdapter.setOnItemClickListener(childClickListener);
        childrenList.setAdapter(childAdapter);

        previewModeGroup = findChild(R.id.grp_preview_mode);
        previewModeToggle = findChild(R.id.tgl_preview_mode);
        previewModeToggle.setOnClickListener(new GuardedClickListener(clickListener));

        allowMobileDataToggle = findChild(R.id.tgl_allow_mobile_data);
        allowMobileDownloadToggle = findChild(R.id.tgl_allow_mobile_download);
        // Without a ready SIM, the mobile-data row and its divider are hidden, and neither toggle
        // gets a starting state or a click listener.
        if (DeviceUtil.isSimReady()) {
            allowMobileDataToggle.setChecked(configService.isAllowMobileData());
            allowMobileDataToggle.setOnClickListener(new GuardedClickListener(clickListener));

            allowMobileDownloadToggle.setChecked(configService.isAllowDownloadData());
            allowMobileDownloadToggle.setOnClickListener(new GuardedClickListener(clickListener));
        } else {
            findChild(R.id.ll_allow_mobile_data).setVisibility(View.GONE);
            findChild(R.id.line_allow_mobile_data).setVisibility(View.GONE);
        }
        boolean openDown = AppPreferences.getDefault().isOpenDown();
        // The mobile-download row needs both a ready SIM and openDown, while download quality and
        // its divider depend on openDown alone. Example: a ready SIM with openDown false hides the
        // download row even though its toggle was wired above.
        findChild(R.id.line_allow_mobile_download).setVisibility(DeviceUtil.isSimReady() && openDown ? View.VISIBLE : View.GONE);
        findChild(R.id.ll_allow_mobile_download).setVisibility(DeviceUtil.isSimReady() && openDown ? View.VISIBLE : View.GONE);

        findChild(R.id.btn_download_quality).setVisibility(openDown ? View.VISIBLE : View.GONE);
        findChild(R.id.view_download_quality_divider).setVisibility(openDown ? View.VISIBLE : View.GONE);

        launchAutoPlayToggle = findChild(R.id.tgl_launch_auto_play);
        launchAutoPlayToggle.setChecked(configService.isLaunchAutoPlay());
        launchAutoPlayToggle.setOnClickListener(new GuardedClickListener(clickListener));

        // The auto-play row is shown only in debug mode. Its toggle is still given a starting
        // state and a listener either way.
        if (!configService.isDebugMode()) {
            findChild(R.id.layout_launch_auto_play).setVisibility(View.GONE);
            findChild(R.id.line_launch_auto_play).setVisibility(View.GONE);
        }

        continueListenToggle = findChild(R.id.tgl_continue_to_listen);
        continueListenToggle.setChecked(configService.isContinueBreakingListening());
        continueListenToggle.setOnClickListener(new GuardedClickListener(clickListener));

        findChild(R.id.btn_account_setting).setOnClickListener(new GuardedClickListener(clickListener));
        // The recommend row is wired only when ShareUtils.isKidAppActive is true; otherwise the
        // row and its line are hidden.
        if (!ShareUtils.isKidAppActive()) {
            findChild(R.id.btn_recommend_to_friends).setVisibility(View.GONE);
            findChild(R.id.line_recommend_to_friends).setVisibility(View.GONE);
        } else {
            findChild(R.id.btn_recommend_to_friends).setOnClickListener(new GuardedClickListener(clickListener));
        }

        findChild(R.id.btn_customer_care).setOnClickListener(new GuardedClickListener(clickListener));
        // The listener is attached either way, but the row is visible only when
        // DeviceUtils.isCustomerCareVisible is true.
        findChild(R.id.btn_customer_care).setVisibility(DeviceUtils.isCustomerCareVisible() ? View.VISIBLE : View.GONE);
        findChild(R.id.btn_clear_cache).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_download_quality).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_agreement).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_privacy).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_third_share_list).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_privacy_summary).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_user_privacy_list).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_check_update).setOnClickListener(new GuardedClickListener(clickListener));
        findChild(R.id.btn_app_icp).setOnClickListener(new GuardedClickListener(clickListener));

        logoutButton = findChild(R.id.btn_logout);
        logoutButton.setOnClickListener(new GuardedClickListener(clickListener));

        loginButton = findChild(R.id.btn_login);
        loginButton.setOnClickListener(new GuardedClickListener(clickListener));
        loginGroup = findChild(R.id.grp_login);

        versionText = findChild(R.id.tv_version);
        spaceTakeText = findChild(R.id.tv_space_take);

        // The orientation row is shown only when the DeviceUtils device check passes and
        // BloomHelper.isBloomDevice is false; otherwise the row and its line are hidden.
        if (DeviceUtils.isHuaweiDevice() && !BloomHelper.isBloomDevice()) {
            findChild(R.id.btn_screen_orientation).setOnClickListener(new GuardedClickListener(clickListener));
        } else {
            findChild(R.id.btn_screen_orientation).setVisibility(View.GONE);
            findChild(R.id.line_screen_orientation).setVisibility(View.GONE);
        }

        updateSpaceText();
        // Example: version name 1.2.0 with build number 45 gives the text "v1.2.0_45".
        versionText.setText("v" + AppVersion.getVersionName(activity) + "_" + BaseParamsProvider.getBuildNumber());

        refreshUi();

        // On non-pads, landscape replaces the version title and hides the arrow, and portrait
        // hides the check-update button entirely. Pads keep the layout as it is.
        if (!DeviceUtils.isPad()) {
            if (isLandscape()) {
                ((TextView) findChild(R.id.tv_version_title)).setText("版本名");
                findChild(R.id.iv_version_more).setVisibility(View.INVISIBLE);
            } else {
                findChild(R.id.btn_check_update).setVisibility(View.GONE);
            }
        }
        // The version text and the footer share this single listener instance. Once its
        // multi-click condition is met, it opens TestModeFragment.
        MultiClickListener multiClickListener = new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // 进入测试模式
                Intent testIntent = new Intent(activity, TestModeFragment.class);
                startFragment(testIntent);
            }
        };
        findChild(R.id.tv_version).setOnClickListener(multiClickListener);
        findChild(R.id.view_click_footer).setOnClickListener(multiClickListener);
        findChild(R.id.btn_test_mode).setOnClickListener(this::openTestMode);
        // 测试环境显示 测试模式 按钮
        if (TingApplication.getInstance().isDebugEnvironment()) {
            // Visibility is only ever set to VISIBLE here; outside the debug environment the
            // button keeps the layout's value.
            findChild(R.id.btn_test_mode).setVisibility(View.VISIBLE);
        }
        // The multi-long-press shows the privacy policy dialog only while the fragment is attached
        // to an activity and the account is logged in; otherwise the gesture is ignored.
        findChild(R.id.btn_privacy).setOnLongClickListener(new MultiLongClickListener() {
            @Override
            public void onMultiLongClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && getAccountService().hasLogin()) {
                    new PrivacyPolicyDialog(activity).show();
                }
            }
        });
        // Recomputes the update badge each time the view is created, so the seven-day window is
        // checked against the current time.
        checkUpdateBadge();
    }

    @Override
    public void onDestroyView() {
        // Removing both listeners stops account changes from posting refreshUi after the views are
        // gone.
        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
        if (shareDialog != null) {
            // shareDialog is destroyed and set to null, so shareApp builds a new popup and new
            // share content the next time it runs.
            shareDialog.destroy();
            shareDialog = null;
        }
        if (orientationPopup != null){
            orientationPopup.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogClick(BaseDialogFragment fragment, int position) {
        // Dialogs are matched by reference, so only the cached instances trigger these branches;
        // any other dialog or button position does nothing.
        if (fragment == logoutDialog) {
            if (position == -1) {
                // QR login is ended first, then the passport logout starts. The button stays
                // disabled until logoutCallback re-enables it, which prevents a second logout
                // while one is pending.
                QrCodeLoginViewModel.logoutQrCodeLogin(true);
                getPassportService().logout(logoutCallback);
                logoutButton.setEnabled(false);
                //如果是登出登录，则重置记录显示消息的flag
                TipsWindowManager.getInstance().resetRecords();
            } else if (position == -2) {
                // For position -2, when the dialog is not non-VIP, TipsWindowManager gets the
                // first chance to show its exit dialog, and the recommend dialog appears only if
                // that returns false. A non-VIP dialog goes straight to the recommend dialog.
                if (!logoutDialog.isNonVip()) {
                    if (!TipsWindowManager.getInstance().showExitDialog((BaseActivity) getActivity())) {
                        showPermissionDialog();
                    }
                } else {
                    showPermissionDialog();
                }
            }
        } else if (fragment == permissionDialog) {
            if (position == -1) {
                Navigator.openRecommendList((BaseActivity) getActivity());
            }
        } else if (fragment == clearCacheDialog) {
            // Clears the general cache, then empties the player cache directory if it exists. Any
            // exception inside the try is printed, and the size text is refreshed afterwards in
            // every case.
            if (position == -1) {
                sendClickEvent(new Event.Item().setModule("function-bar").setItem("clear"));
                CacheUtils.clearCache(activity);
                try {
                    CacheUtils.clearCache(activity);
                    String cachePath = PlayerUtils.getCachePath(activity);
                    File file = new File(cachePath);
                    if (file.exists()) {
                        CacheUtils.deleteContents(file);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSpaceText();
            }
        }
    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {

    }

    /**
     * The share content is built only when the popup is first created, so the share URL from the
     * account service is captured then and reused until onDestroyView clears shareDialog. Every
     * call shows the popup and sends a share click event.
     */
    private void shareApp() {
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(activity);

            ShareContent shareContent = new ShareContent();
            shareContent.setShareType(3);
            shareContent.setUrl(getAccountService().getAppShareUrl());
            shareContent.setTitle(getString(R.string.share_app_title));
            shareContent.setContent(getString(R.string.share_app_desc));
            shareContent.setThumbData(BitmapUtils.compressToPngSize(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_icon), 32)
            );
            shareDialog.setShareContent(shareContent);
        }

        shareDialog.showAtBottom();

        createClickEvent("share").send();
    }

    /**
     * Handles only request code 0 with at least one result, and checks just the first entry. A
     * grant opens the launch page and a denial shows the read-storage denial toast. Empty results
     * are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Navigator.openLaunchPage(activity);
            } else {
                showToastFromRes(R.string.permission_deny_perm_read_sdcard);
            }
        }
    }

}
