/*
 * Drives the in-app update flow: ask for a new version, show dialogs, download the APK and install
 * it. One shared instance holds the two config builders, the last NewVersionInfo found and one
 * reusable download listener. checkUpdate goes through requestVersionInfo, which records the
 * result, then showNewVersionDialog, which applies the silent-install, throttle and interceptor
 * rules before showing the dialog. Confirming calls installOrDownload, which installs a file
 * already on disk or hands the download to ApkUpdateManager, whose success callback leads back to
 * installApk.
 */
package com.jaltalor.updater.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jaltalor.updater.apk.net.ApkDownloader;
import com.jaltalor.updater.apk.check.UpdateChecker;
import com.jaltalor.updater.apk.entity.AppInfoConfig;
import com.jaltalor.updater.apk.entity.NewVersionInfo;
import com.jaltalor.updater.apk.entity.UpdateConfig;
import com.jaltalor.updater.apk.ui.DownloadListener;
import com.jaltalor.updater.apk.ui.InstallPermissionPrompt;
import com.jaltalor.updater.apk.ui.NewVersionView;
import com.jaltalor.updater.apk.ui.UpdateCheckView;
import com.jaltalor.updater.apk.util.ApkInstaller;
import com.jaltalor.updater.apk.util.ApkVersions;
import com.jaltalor.updater.apk.util.UpdateUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * App更新辅助类。
 * <p>
 * 1、调用 {@link #getAppInfoConfigBuilder(Context)} 设置App信息。<br />
 * 2、调用 {@link #getUpdateConfigBuilder(Context)} 设置更新配置项，可不调用，将使用默认配置。<br />
 * 3、调用 {@link #checkUpdate(Context, boolean)} 来检查版本信息。<br />
 * </p>
 */
public class ApkUpdateHelper {
    /**
     * Built afresh on each check, so edits made through getAppInfoConfigBuilder apply to the next
     * request.
     */
    private final AppInfoConfig.Builder appInfoConfigBuilder;
    /**
     * Built around the same updateConfig object that the rest of this class reads.
     */
    private final UpdateConfig.Builder updateConfigBuilder;
    private final Context context;
    private UpdateConfig updateConfig;
    private ApkDownloader.DownloadListener downloadCallback;
    private static volatile ApkUpdateHelper instance;
    /**
     * Set when a version is found and cleared on no update; a failed check leaves it unchanged.
     * Install and download read it to locate the APK file.
     */
    private NewVersionInfo newVersionInfo;

    private ApkUpdateHelper(Context context){
        // The application context is kept rather than the caller's, so the singleton holds no
        // Activity; it is used for cache dirs and for installing after a download.
        this.context = context.getApplicationContext();
        appInfoConfigBuilder = new AppInfoConfig.Builder();
        updateConfig = new UpdateConfig();
        updateConfigBuilder = new UpdateConfig.Builder(updateConfig);
    }

    /**
     * The context of the first call creates the instance; while it exists, later calls ignore
     * their context argument.
     */
    public static ApkUpdateHelper getInstance(Context context){
        if(instance == null){
            synchronized (ApkUpdateHelper.class){
                instance = new ApkUpdateHelper(context);
            }
        }
        return instance;
    }

    /**
     * 设置App信息。
     *
     * @param context 上下文。
     * @return App信息配置构造器。
     */
    public static AppInfoConfig.Builder getAppInfoConfigBuilder(Context context){
        return getInstance(context).appInfoConfigBuilder;
    }

    /**
     * 获取更新配置。
     * 可选配置，可以使用默认的配置。
     *
     * @param context 上下文。
     * @return 更新配置构造器。
     */
    public static UpdateConfig.Builder getUpdateConfigBuilder(Context context){
        return getInstance(context).updateConfigBuilder;
    }

    /**
     * 检查版本更新。
     * @see AppInfoConfig
     * @see UpdateConfig
     * @param isUserClick 是否由用户点击触发检查。
     */
    public static void checkUpdate(Context context, boolean isUserClick){
        getInstance(context).checkUpdateInternal(context, isUserClick);
    }

    private void checkUpdateInternal(final Context context, final boolean userClick) {
        // A loading view appears only for a user-triggered check from a live Activity; background
        // checks give no feedback on no update or failure.
        final UpdateCheckView checkView =
                userClick && context instanceof Activity && !((Activity) context).isFinishing() ?
                        updateConfig.getLoadingDialog(context) : null;
        if (checkView != null) {
            checkView.showLoading();
        }
        requestVersionInfo(context, userClick, new UpdateChecker.UpdateCallback() {
            @Override
            public void onVersionFound(NewVersionInfo versionInfo) {
                if (checkView != null) {
                    checkView.showCheckResult(true);
                }
                showNewVersionDialog(context, versionInfo, userClick);
            }

            @Override
            public void onNoUpdate() {
                if (checkView != null) {
                    checkView.showCheckResult(false);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (checkView != null) {
                    checkView.showCheckFailed(error);
                }
            }
        });
    }

    private void showNewVersionDialog(final Context context, NewVersionInfo versionInfo, boolean userClick) {
        // A background check with silent install skips every dialog and passes userClick false, so
        // no download progress dialog is shown either.
        if (!userClick && getInstance(context).updateConfig.isSilentInstall()) { //静默升级。
            installOrDownload(context, false, null);
            return;
        }
        // Dialogs need a live Activity; from any other context the found version is dropped here.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Log.d("ApkUpdateTAG", "showNewVersionDialog Activity destroy " + context);
            return;
        }

        //检查是否可以继续弹出更新窗口。
        final SharedPreferences prefs = context.getSharedPreferences("JaltalorVersionUpdater", Context.MODE_PRIVATE);
        long lastCancelTime = prefs.getLong("lastCancelDialogTime", 0);
        // The throttle applies only to background checks. Example: delayTipMinute 30 and a stored
        // time 10 minutes ago gives 600000 < 1800000 ms, so nothing is shown. Math.abs also
        // catches a clock moved backwards; with no stored time the default 0 makes the gap far
        // larger than any normal delay.
        if(!userClick && Math.abs(System.currentTimeMillis() - lastCancelTime)
                < TimeUnit.MINUTES.toMillis(versionInfo.getDelayTipMinute())){ //任意取消时间小于间隔时间。
            Log.v("ApkUpdateTAG", "checkNeedShowDialog() true.");
            return;
        }
        // Stamped before the interceptor runs, so even a dialog the interceptor suppresses starts
        // a new wait period.
        prefs.edit().putLong("lastCancelDialogTime", System.currentTimeMillis()).apply();

        //询问是否要更新。
        if (!userClick) {
            // Only background checks consult this interceptor; a true result suppresses the
            // dialog.
            UpdateConfig.NewVersionInterceptor interceptor = updateConfig.getNewVersionInterceptor();
            if (interceptor != null && interceptor.onPrepareShowDialog(context)) {
                Log.d("ApkUpdateTAG", "checkNeedShowDialog() versionInterceptor.onPrepareShowDialog().");
                return;
            }
        }

        final NewVersionView newVersionView = updateConfig.getNewVersionDialog(context);
        // canDismiss clears the stored time so the next background check is not throttled, and
        // returns installOrDownload's result, which is false only while install permission must
        // first be granted.
        newVersionView.setDismissChecker(new NewVersionView.DismissChecker() {
            @Override
            public boolean canDismiss() {
                prefs.edit().remove("lastCancelDialogTime").apply();
                //更新版本
                return installOrDownload(context, true, newVersionView);
            }
        });
        newVersionView.showNewVersion(versionInfo);
    }

    /**
     * 是否已获取到新版本信息。
     */
    public static boolean hasNewVersion(){
        return instance != null && instance.newVersionInfo != null;
    }

    /**
     * Returns false only when the unknown-sources permission is needed and the prompt is shown
     * instead; otherwise it installs or starts a download and returns true, even if the install
     * fails later.
     */
    private boolean installOrDownload(Context context, boolean userClick, NewVersionView newVersionView) {
        //检测是否可安装未知来源应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && updateConfig.isRequireInstallPermission()
                && !context.getPackageManager().canRequestPackageInstalls()) {
            openInstallPermissionDialog(context);
            return false;
        }

        //下载安装包。
        File saveFile = getExistingApkFile(newVersionInfo);
        if (saveFile != null) {
            // A file with the expected name counts as already downloaded; installApk then checks
            // its version before installing.
            installApk(context);
            return true;
        }

        startDownloadFlow(context, newVersionInfo, userClick, newVersionView);
        return true;
    }

    /**
     * 安装已下载的APK文件。
     * @return 是否已开始安装。
     */
    private boolean installApk(Context context) {
        //尝试拦截。
        UpdateConfig.InstallInterceptor interceptor = updateConfig.getInstallInterceptor();
        if (interceptor != null && interceptor.intercept()) {
            Log.d("ApkUpdateTAG", "installApk() installInterceptor true.");
            return false; //拦截，安装失败。
        }

        //安装新版本。
        File saveFile = getExistingApkFile(newVersionInfo);
        Log.d("ApkUpdateTAG", "installApk() start " + saveFile);
        if (saveFile == null || !saveFile.exists()) {
            showTip(context, R.string.jaltalor_updater_tip_install_package_not_exist);
            return false;
        }

        String apkFilePath = saveFile.getAbsolutePath();
        long t = System.nanoTime();
        // The version code is read from the archive itself; a value of 0 or less is treated below
        // as an unreadable package.
        int apkVersion = ApkVersions.getApkVersionCode(context, apkFilePath);
        Log.i("ApkUpdateTAG", "installApk() version time " + (System.nanoTime() - t));

        // Example: the app at 12 and the file at 11 shows the version-low tip, and an unreadable
        // file at 0 shows the package-error tip; either way the file is deleted so the next
        // attempt downloads again. An equal version goes on to install.
        if (apkVersion < ApkVersions.getVersionCode(context)) { //当前应用版本高于安装包版本，安装安装包，必须安装失败。
            if (apkVersion <= 0)
                showTip(context, R.string.jaltalor_updater_tip_install_package_error);
            else
                showTip(context, R.string.jaltalor_updater_tip_install_version_low);
            UpdateUtils.deleteFile(apkFilePath);
            return false; //版本更新信息错误或版本号不正确
        }

        // Silent install is tried first when enabled; if it reports failure, the normal installer
        // path follows.
        if (updateConfig.isSilentInstall() && ApkInstaller.installApkSilently(context, apkFilePath))
            return true;

        // Checked again because a finished download reaches installApk directly, and
        // installOrDownload only checks when isRequireInstallPermission is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()){
            showTip(context, R.string.jaltalor_updater_tip_install_not_permission);
            return false;
        }

        boolean installSuccess = ApkInstaller.installApk(context, saveFile);
        if(!installSuccess) {
            showTip(context, R.string.jaltalor_updater_tip_install_failure);
        }
        return installSuccess;
    }

    private void startDownloadFlow(Context context, NewVersionInfo versionInfo, boolean userClick, NewVersionView newVersionView){
        ApkUpdateManager updateManager = ApkUpdateManager.getInstance();
        // The download dialog is only created for a user click from a live Activity; the manager
        // forwards progress to it and releases it when the download ends.
        if(userClick && context instanceof Activity && !((Activity) context).isFinishing()){
            DownloadListener downloadDialog = updateConfig.getDownloadDialog(context, newVersionView);
            downloadDialog.showProgress();
            updateManager.setDialog(downloadDialog);
        }
        // Created once and reused, so the manager's duplicate check keeps it registered only once.
        // It installs with the application context, so no Activity is kept.
        if(downloadCallback == null){
            downloadCallback = new ApkDownloader.DownloadListener(){

                @Override
                public void onProgress(int currentSize, int totalSize) {
                }

                @Override
                public void onSuccess() {
                    // Runs for every successful download the manager reports, whether or not a
                    // dialog was shown.
                    installApk(ApkUpdateHelper.this.context);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            };
        }
        updateManager.addCallback(downloadCallback);
        // If a download is already running, the manager ignores this call, but the listener above
        // stays registered.
        updateManager.download(context, versionInfo, getDownloadFile(versionInfo));
    }

    /**
     * 获取已存在的APK安装包。
     * @param versionInfo new version info.
     * @return apk file or null.
     */
    private File getExistingApkFile(NewVersionInfo versionInfo) {
        File saveFile = getDownloadFile(versionInfo);
        if(!saveFile.exists())
            return null;
        return saveFile;
    }

    private File getDownloadFile(NewVersionInfo versionInfo) {
        // The name uses the APK's MD5 when present, else the configured package prefix. Example:
        // prefix app, version 2.1.0, code 21 gives app_2.1.0[21].apk; Locale.ENGLISH keeps the
        // digits ASCII.
        String appName = !versionInfo.isAppMd5Empty() ? versionInfo.getAppMd5() : updateConfig.getPackagePrefix();
        String saveFileName = String.format(Locale.ENGLISH, "%s_%s[%d].apk",
                appName, versionInfo.getVersionName(), versionInfo.getVersionCode());
        File saveDir = getDownloadDir();
        if(!saveDir.exists()){
            saveDir.mkdirs();
            Log.d("ApkUpdateTAG", "getDownloadFile() mkdirs " + saveDir);
        }
        return new File(saveDir, saveFileName);
    }

    private File getDownloadDir() {
        // External cache is used only up to API 23 with storage mounted; newer versions use the
        // internal cache dir.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File externalCacheDir = context.getExternalCacheDir();
            // When the platform gives no external cache dir, the same app-specific path is built
            // by hand.
            if(externalCacheDir == null) {
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "Android" + File.separator + "data"
                        + File.separator + context.getPackageName() + File.separator + "cache"
                        + File.separator + "FmXDownload";
                Log.w("ApkUpdateTAG", "getDownloadFileDir() external cache dir is empty! " + externalPath);
                return new File(externalPath);
            }
            return new File(externalCacheDir, "FmXDownload");
        }
        return new File(context.getCacheDir(), "FmXDownload");
    }

    private void requestVersionInfo(Context context, boolean isUserClick, final UpdateChecker.UpdateCallback callback) {
        // Built on each check, with fromUserClick added to the extra params as the string true or
        // false.
        AppInfoConfig appInfoConfig = appInfoConfigBuilder.build(context);
        appInfoConfig.extraParams.put("fromUserClick", String.valueOf(isUserClick));
        // Wraps the caller's callback so the result is recorded in newVersionInfo before the UI
        // reacts.
        UpdateChecker.UpdateCallback versionCallback = new UpdateChecker.UpdateCallback() {
            @Override
            public void onVersionFound(NewVersionInfo versionInfo) {
                newVersionInfo = versionInfo;
                callback.onVersionFound(versionInfo);
            }

            @Override
            public void onNoUpdate() {
                newVersionInfo = null;
                callback.onNoUpdate();
            }

            @Override
            public void onFailure(int code, String error) {
                callback.onFailure(code, error);
            }
        };
        new UpdateChecker().checkUpdate(appInfoConfig, versionCallback);
    }

    private void openInstallPermissionDialog(final Context context) {
        InstallPermissionPrompt promptDialog = updateConfig.getInstallPermissionDialog(context);
        promptDialog.setCallback(new InstallPermissionPrompt.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Any failure to open the settings screen is only logged, and the prompt does
                // nothing below Android 8.0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android 8.0+
                    try {
                        Uri packageUri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.w("ApkUpdateTAG", "openPermissionSetting()", e);
                    }
                }
            }
        });
        promptDialog.showPrompt();
    }

    /**
     * Does nothing before the singleton exists, since the toast presenter comes from its config.
     */
    public static void showToast(Context context, String message){
        if(instance == null){
            return;
        }
        instance.updateConfig.getToastPresenter().showToast(context, message);
    }

    public static void showTip(Context context, int textId){
        if(context == null){
            return;
        }
        showToast(context, context.getString(textId));
    }
}
