/*
 * Drives a debug screen that shows build, version, account, credential, device and system details.
 * It also lets the user switch the stored environment, toggle a mini-program preview flag and flip
 * a mode-time setting. onViewCreated fills the labels first, then sets the environment radio, then
 * syncs the toggle, and only then attaches the listeners, so restoring saved state never looks
 * like a user change. Choosing an environment writes it through TestModeConfig and saves matching
 * channel values through ChannelConfigUtil. It then opens a restart dialog whose button kills the
 * player process and then this one.
 */
package com.ximalaya.ting.kid.system.test;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.talreto.common.android.lib.util.LogUtil;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.ChannelConfigUtil;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.util.AppNavigator;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class TestModeFragment extends SlideTitleFragment implements BaseDialogFragmentCallback {

    @BindView(R.id.txt_build_time)
    TextView mTxtBuildTime;
    @BindView(R.id.txt_version)
    TextView mTxtVersion;
    @BindView(R.id.txt_user_info)
    TextView mTxtUserInfo;
    @BindView(R.id.txt_other)
    TextView mTxtOther;
    @BindView(R.id.txt_system)
    TextView mTxtSystem;
    @BindView(R.id.grp_prod_env)
    RadioGroup mRadioGroup;
    @BindView(R.id.radioProd)
    RadioButton radioProd;
    @BindView(R.id.radioDebug)
    RadioButton radioDebug;
    @BindView(R.id.tgl_xm_mini_program_preview)
    ToggleButton miniProgramBtn;
    @BindView(R.id.channelSetting)
    LinearLayout channelSetting;

    private TestModeConfig modeConfig;

    private AlertDialog2 restartDialog;

    /**
     * Reads the package's first-install time and formats it on a new line; on any failure it
     * prints the stack trace and returns an empty string, so the label keeps only its fixed
     * prefix.
     */
    private String buildTimeText() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            return "\n" + sdf.format(packageInfo.firstInstallTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The radio is checked before the listener is attached; reversing this would fire onEnvChecked
     * at startup, rewriting the environment and popping the restart dialog.
     */
    private void initEnvRadio() {
        switch (modeConfig.getEnv()) {
            case PROD:
                radioProd.setChecked(true);
                break;
            case DEV:
                radioDebug.setChecked(true);
                break;
            default:
                break;
        }

        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onEnvChecked(group, checkedId));
    }

    private void bindListeners() {
        mTxtBuildTime.setOnLongClickListener(v -> onBuildTimeLongClick(v));
        ChannelConfigUtil.bindChannelSetting(requireActivity(), channelSetting,
                "hdQQyyb", v -> onChannelSettingClick(v));
        // ToggleButton has already flipped its checked state when the click listener runs, so the
        // handler stores the new state.
        miniProgramBtn.setOnClickListener(view -> onMiniProgramToggled(view));
    }

    private void syncMiniProgramToggle() {
        miniProgramBtn.setChecked(
                TestModeConfig.getInstance().isMiniProgramPreviewDebugOn());
    }

    private void onEnvChecked(RadioGroup group, int checkedId) {
        // Any checked id other than the production radio is treated as DEV.
        if (checkedId == R.id.radioProd) {
            modeConfig.setEnv(TestModeConfig.Env.PROD);
            switchChannel("prod", "YOUR_PROD_APP_ID", "YOUR_PROD_APP_KEY", "YOUR_PROD_APP_SECRET");
        } else {
            modeConfig.setEnv(TestModeConfig.Env.DEV);
            switchChannel("dev",  "YOUR_DEV_APP_ID", "YOUR_DEV_APP_KEY", "YOUR_DEV_APP_SECRET");
        }

        // The new environment is already stored; the dialog only prompts a restart so that it
        // takes effect.
        showRestartDialog();
    }

    private boolean onBuildTimeLongClick(View v) {
        ConfigService configService = TingApplication.getInstance().getConfigService();
        // Inverts the stored validity. For example, valid (true) becomes false, which is saved,
        // shown as "mode 0" and passed to DensityUtils.
        boolean modeTimeValid = !configService.isModeTimeValid();
        configService.updateModeTimeStamp(modeTimeValid);
        ToastUtils.showShortToast(getContext(), "mode " + (modeTimeValid ? 1 : 0));
        AppNavigator.init();
        DensityUtils.setTestMode(modeTimeValid);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    private void onChannelSettingClick(View v) {
        LogUtil.INSTANCE.debug(logTag, "------click");
        // Stores PROD and applies it through setEnv, without touching the radio group or showing
        // the restart dialog.
        TestModeConfig.getInstance().setEnv(TestModeConfig.Env.PROD);
    }

    private void onMiniProgramToggled(View v) {
        TestModeConfig.getInstance().setMiniProgramPreviewDebug(miniProgramBtn.isChecked());
    }

    private void showRestartDialog() {
        // Built once and reused on later environment changes; it cannot be cancelled, so it closes
        // only through its button.
        if (restartDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.tips_restart_app);
            builder.setLayoutId(R.layout.dlg_single_button);
            builder.setPositiveButton(R.string.restart_app_confirm);
            builder.setCancelable(false);
            restartDialog = builder.build();
        }
        // The value 1 is passed straight to showDialog2 as stated.
        showDialog2(restartDialog, 1);
    }

    private void switchChannel(String env, String key, String secret, String keySecret){
        // Forwards the environment label and the three values unchanged to
        // ChannelConfigUtil.saveChannelConfig.
        ChannelConfigUtil.saveChannelConfig(requireContext(), env, key, secret, keySecret);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_test_mode;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_test_mode;
    }

    @Override
    protected View getInsetView() {
        // Needs the fragment's view to exist, since getView() is used directly.
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("test_mode");
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
        // do nothing.
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
        // do nothing.
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
        // do nothing.
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Matched by identity, so clicks from any other dialog are ignored.
        if (dialog == restartDialog) {
            // Kill the player process and then this process so the app restarts with the new environment
            ProcessUtils.killProcess(ProcessUtils.getPlayerProcessPid(activity));
            // The player is killed first because nothing in this process runs after its own kill.
            ProcessUtils.killProcess(Process.myPid());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        modeConfig = TestModeConfig.getInstance();

        WebServiceEnv webServiceEnv = EnvManager
                .getInstance(TingApplication.getAppContext()).getWebServiceEnv();

        String channel = "release_" + webServiceEnv.getClientInfo().getChannel() + "_v3.16.5";
        // When the client channel differs from the fixed channel, an arrow and that fixed channel
        // are appended to the version label.
        if(!"hdQQyyb".equals(webServiceEnv.getClientInfo().getChannel())){
            channel += String.format(" ->(%s)", "hdQQyyb");
        }

        mTxtBuildTime.setText("2026/06/23 18:59:38" + buildTimeText());
        mTxtVersion.setText(channel);

        AccountManager manager = AccountManager.getInstance();
        String userInfo;
        if (manager.isLoggedIn()) {
            Account account = manager.getAccount();
            Account.BasicInfo basicInfo = account.getBasicInfo();
            // A logged-in user shows as id, underscore, nickname, a newline, then VIP state and
            // expiry time joined by underscores; missing basic info gives id followed by "_null".
            userInfo = account.getId() + "_";
            if (basicInfo != null) {
                userInfo += basicInfo.nickname + "\n" + "_" + account.isVip() + "_" + account.getExpiryTime();
            } else {
                userInfo += "null";
            }
        } else {
            // Shown as a fixed label when no one is logged in.
            userInfo = "未登录";
        }
        mTxtUserInfo.setText(userInfo);

        // Joins the package and build names, the app credentials from BaseParamsProvider, and the
        // device id, Android id and UUID, separated by underscores and newlines.
        String other = "com.miroria.pad.tingkid_\n" + "miroria-android-pad-tingkid-appStore_\n" + BaseParamsProvider.getAppKey()
                + "_\n" + BaseParamsProvider.getAppSecret() + "_\n" + DeviceIdUtil.getInstance(getContext()).getDeviceId() + "_"
                + DeviceIdUtil.getInstance(getContext()).getAndroidId() + "_\n" + DeviceIdUtil.getInstance(getContext()).getUuid();
        mTxtOther.setText(other);
        // Deliberate crash for testing crash reporting
        mTxtOther.setOnClickListener(v -> {
            int i = 10 / 0;
        });
        String systemInfo = Build.MANUFACTURER + ", "
                + Build.BRAND + ", "
                + Build.MODEL + ", "
                + Build.VERSION.SDK_INT + ", "
                + Build.VERSION.RELEASE + ", "
                + Build.PRODUCT + ", "
                + Build.HARDWARE + ", " + "\n"
                + Build.DISPLAY + ", "
                + Build.DEVICE + ", "
                + (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? Arrays.toString(Build.SUPPORTED_ABIS) : Build.CPU_ABI) + ", "
                + DensityUtils.formatTime(Build.TIME);
        mTxtSystem.setText(systemInfo);

        // Runs last among the setup steps, once every label is filled, so the listeners never see
        // a half-built screen.
        initEnvRadio();

        syncMiniProgramToggle();

        bindListeners();
    }
}
