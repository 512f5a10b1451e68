/*
 * Keeps a locally installed resource bundle up to date. doUpdate posts a check request to an
 * environment-specific URL through the network interface; the response is searched for the
 * configured bundle, and its version is compared with the one stored in SharedPreferences. A newer
 * bundle is downloaded, unzipped into a temp directory and copied over the destination, with the
 * old contents moved to a backup while the copy runs. Every outcome ends in updateFinish, which
 * posts the final progress, an optional tip and the listener's result code onto the Handler's
 * thread. Progress climbs from 0.20 after the check to 0.95 at the end.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCManagerInternal;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.android.xmccmanager.utils.XMFileUtils;
import com.ximalaya.ting.android.xmccmanager.utils.XMHelperUtils;
import com.ximalaya.ting.android.xmccmanager.utils.XMZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XMCCHotUpdate {

    /**
     * Prefix of the SharedPreferences key; getVersionKey appends "_" and the bundle name, so each
     * bundle keeps its own version.
     */
    public static final String CC_RES_VERSION_KEY = "ccresversion";
    private static final String CC_CHECKUPDATE_URL = "https://mobile.sample-vendor.example/dog-portal/check/14/";
    private static final String CC_CHECKUPDATE_TEST_URL = "https://mobile.test.sample-vendor.example/dog-portal/check/14/";
    private static final String CC_CHECKUPDATE_UAT_URL = "https://mobile.uat.sample-vendor.example/dog-portal/check/14/";
    private static final String CC_TEMP_DIR = "cctemp";
    /**
     * Progress budget: 0.20 once the check returns, then download progress scaled by 0.75 on top
     * of it. A full download therefore reaches 0.20 + 1.0 * 0.75 = 0.95, the same value
     * updateFinishInner sets.
     */
    private static final float MAGIC_REQUEST_PROGRESS = 0.20f;
    private static final float MAGIC_PROGRESS_FACTOR = 0.75f;
    private static final float MAGIC_PROGRESS_TOTAL = 0.95f;
    private static final String TAG = "XMCCHotUpdate";
    private Context mContext;
    private HotUpdateListener mListener;
    private int env = 0;//0-release，1-test，2-uat
    private boolean hotUpdateEnable = true;
    /**
     * Chosen in doWithResponse but written to preferences only after a successful install, so a
     * failed install keeps the old recorded version.
     */
    private String mNewestVersion;
    private String mDeviceId;
    private String bundleName;
    /**
     * Null means the default location: the app files directory plus getDefaultSearchPath().
     */
    private String mDestDirectory = null;
    private String mPackageName = null;
    /**
     * All progress and finish callbacks are posted here, so they run on the thread that
     * constructed this object rather than on network threads.
     */
    private Handler mHandler;
    private XMCCNetworkInterface mNetworkInterface;
    private XMCCLoadingInterface mLoadingInterface;

    public static final int ERROR_CODE_NO_ERROR = 0;
    public static final int ERROR_CODE_CHECKUPDATE = 1;
    public static final int ERROR_CODE_DOWNLOAD = 2;
    public static final int ERROR_CODE_UNZIP = 3;
    public static final int ERROR_CODE_UNKNOWN = 99;


    /**
     * new Handler() binds to the calling thread's Looper, so construct this on a thread that has
     * one, typically the main thread; env and the enable flag start at release and enabled.
     */
    public XMCCHotUpdate(@NonNull Context context, @NonNull String bundleName,
                         @Nullable XMCCNetworkInterface network, @Nullable XMCCLoadingInterface loading,
                         @Nullable HotUpdateListener listener) {
        this.mContext = context;
        this.bundleName = bundleName;
        this.mNetworkInterface = network;
        this.mLoadingInterface = loading;
        this.mListener = listener;
        this.hotUpdateEnable = true;
        this.env = 0;
        this.mNewestVersion = null;
        this.mHandler = new Handler();
    }

    /**
     * 取消
     */
    public void cancel() {
        Log.d(TAG, "HotUpdate Cancel");
        // In-flight network callbacks still run, but with these cleared they no longer reach the
        // loading UI or the listener, and a later doUpdate finishes with ERROR_CODE_CHECKUPDATE
        // because no network interface remains.
        this.mNetworkInterface = null;
        this.mLoadingInterface = null;
        this.mListener = null;
    }

    public void doUpdate() {
        // When disabled, no request is made; the run finishes with ERROR_CODE_UNKNOWN, which still
        // reaches the listener.
        if (!hotUpdateEnable) {
            updateFinish(ERROR_CODE_UNKNOWN);
            return;
        }

        checkUpdate();
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setDestDirectory(String path) {
        this.mDestDirectory = path;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setHotUpdateEnable(boolean enable) {
        this.hotUpdateEnable = enable;
    }

    public void setListener(@Nullable HotUpdateListener listener) {
        this.mListener = listener;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * Both a missing network interface and an exception thrown while building or sending the
     * request finish with ERROR_CODE_CHECKUPDATE; an actual response is handled in the callback.
     */
    private void checkUpdate() {
        try {
            if (this.mNetworkInterface == null) {
                writeLog("checkUpdate fail: network interface not implement");
                updateFinish(ERROR_CODE_CHECKUPDATE);
                return;
            }

            String requestUrl = getCheckUpdateUrl();
            Map<String, Object> params = getCheckUpdateParams();

            this.mNetworkInterface.requestWithUrl(requestUrl, "POST", params,
                    null, new XMCCNetworkInterface.RequestListener() {
                        @Override
                        public void onRequestFinish(boolean success, String response, String errMsg) {
                            // Reported whether or not the request succeeded, so the bar moves to
                            // 0.20 before any failure is shown.
                            updateProgress(MAGIC_REQUEST_PROGRESS);
                            if (success) {
                                doWithResponse(response);
                            } else {
                                writeLog("check update fail, " + errMsg);
                                updateFinish(ERROR_CODE_CHECKUPDATE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("doUpdate fail with exception: " + e.getMessage());
            updateFinish(ERROR_CODE_CHECKUPDATE);
        }
    }

    /**
     * Builds the request body. If the package lookup throws, the app version and device fields
     * stay unset and the request is still sent.
     */
    private Map<String, Object> getCheckUpdateParams() {

        XMCheckUpdateParam.AppInfo appInfo = new XMCheckUpdateParam.AppInfo();
        appInfo.setChannel("cocos");
        XMCheckUpdateParam.DeviceInfo deviceInfo = new XMCheckUpdateParam.DeviceInfo();
        deviceInfo.setOs("android");

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // An explicit setPackageName overrides the installed package name in the request.
            String pkg = this.mPackageName == null ? packageInfo.packageName : this.mPackageName;
            String version = packageInfo.versionName;
            String osVersion = Build.VERSION.RELEASE;
            String deviceType = Build.MODEL;

            appInfo.setPackageName(pkg);
            appInfo.setVersion(version);
            deviceInfo.setOsVersion(osVersion);
            deviceInfo.setDeviceType(deviceType);
            // Without a configured device id, each call sends a fresh random UUID.
            deviceInfo.setDeviceId(mDeviceId == null ? UUID.randomUUID().toString() : mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("getCheckUpdateParams fail with exception: " + e.getMessage());
        }

        List<String> bundles = new ArrayList<>();
        XMCheckUpdateParam param = new XMCheckUpdateParam();
        param.setAppKey("");
        param.setAppInfo(appInfo);
        param.setDeviceInfo(deviceInfo);
        param.setBundleList(bundles);

        return param.toMap();
    }

    /**
     * Any env other than 1 or 2 uses the release URL; the current epoch milliseconds are appended
     * to whichever base is chosen.
     */
    private String getCheckUpdateUrl() {
        long time = System.currentTimeMillis();
        String url;
        if (this.env == 1) {
            url = CC_CHECKUPDATE_TEST_URL;
        } else if (this.env == 2) {
            url = CC_CHECKUPDATE_UAT_URL;
        } else {
            url = CC_CHECKUPDATE_URL;
        }
        url = url + time;
        return url;
    }

    /**
     * There are three outcomes. A matching bundle that needs no update finishes with no error. A
     * matching bundle that does need one starts a download. No match, an empty list, a needed
     * update with a null URL, or a parse exception all finish with ERROR_CODE_CHECKUPDATE.
     */
    private void doWithResponse(String responseString) {
        if (responseString == null) {
            writeLog("doWithResponseString: response string empty");
            updateFinish(ERROR_CODE_CHECKUPDATE);
            return;
        }

        try {
            String downloadUrl = null;
            XMCheckUpdateResponse response = XMCheckUpdateResponse.fromResponseString(responseString);
            if (response.getData() != null && response.getData().size() > 0) {
                XMCheckUpdateResponse.BundleDetailInfo bundleInfo = getCocosBundle(response.getData());
                if (bundleInfo != null) {
                    if (shouldUpdate(bundleInfo.getVersion())) {
                        downloadUrl = bundleInfo.getUrl();
                        mNewestVersion = bundleInfo.getVersion();
                    } else {
                        updateFinish(ERROR_CODE_NO_ERROR);
                        return;
                    }
                }
            }
            if (downloadUrl == null) {
                writeLog("fileUrl empty, cocos bundle not found");
                updateFinish(ERROR_CODE_CHECKUPDATE);
                return;
            }

            downloadFile(downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("doWithResponse fail with exception: " + e.getMessage());
            updateFinish(ERROR_CODE_CHECKUPDATE);
        }
    }

    /**
     * Returns the first entry whose bundle name equals the configured one; a null bundle name
     * never matches.
     */
    private XMCheckUpdateResponse.BundleDetailInfo getCocosBundle(List<XMCheckUpdateResponse.BundleDetailInfo> list) {
        if (bundleName == null) {
            return null;
        }

        for (XMCheckUpdateResponse.BundleDetailInfo info : list) {
            if (bundleName.equals(info.getBundleName())) {
                return info;
            }
        }
        return null;
    }

    private String getVersionKey() {
        return CC_RES_VERSION_KEY + "_" + bundleName;
    }

    /**
     * Null when this bundle has never been installed through this class.
     */
    private String currentVersion() {
        SharedPreferences sp = mContext.getSharedPreferences("ccspdata", Context.MODE_PRIVATE);
        String versionKey = getVersionKey();
        return sp.getString(versionKey, null);
    }

    /**
     * A missing main.js forces an update even if the versions match. Otherwise a missing stored
     * version means update, a null remote version means keep, and any other difference, even a
     * lower remote version, means update.
     */
    private boolean shouldUpdate(String newVersion) {
        if (!isResourceValid()) {
            return true;
        }

        String current = currentVersion();
        if (current == null) {
            return true;
        }

        if (newVersion == null) {
            return false;
        }
        return !current.equals(newVersion);
    }

    /**
     * The bundle counts as present when main.js exists in the destination directory; with no
     * custom directory the static default-path check is used.
     */
    private boolean isResourceValid() {
        if (this.mDestDirectory == null) {
            return isResourceValid(mContext);
        }
        return XMFileUtils.isFileExist(this.mDestDirectory + File.separator + "main.js");
    }

    /**
     * Success unzips and installs inside the download callback, then finishes with either no error
     * or ERROR_CODE_UNZIP. Failure, a missing interface or an exception finishes with
     * ERROR_CODE_DOWNLOAD.
     */
    private void downloadFile(String url) {
        try {
            if (this.mNetworkInterface == null) {
                writeLog("downloadFile fail: network interface not implement");
                updateFinish(ERROR_CODE_DOWNLOAD);
                return;
            }

            this.mNetworkInterface.downloadWithUrl(url, new XMCCNetworkInterface.DownloadListener() {
                @Override
                public void onDownloadFinish(boolean success, String filePath, String errMsg) {
                    if (success) {
                        boolean bFinish = doWithZipFile(filePath);
                        updateFinish(bFinish ? ERROR_CODE_NO_ERROR : ERROR_CODE_UNZIP);
                    } else {
                        writeLog("download file fail, " + errMsg);
                        updateFinish(ERROR_CODE_DOWNLOAD);
                    }
                }

                @Override
                public void onProgressChange(float percent) {
                    Log.d("Download", "downloading = " + percent);
                    // Scales the download fraction into the 0.20–0.95 band; for example, 0.5 maps
                    // to 0.20 + 0.5 * 0.75 = 0.575.
                    updateProgress(MAGIC_REQUEST_PROGRESS + percent * MAGIC_PROGRESS_FACTOR);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("downloadFile fail with exception: " + e.getMessage());
            updateFinish(ERROR_CODE_DOWNLOAD);
        }
    }

    /**
     * Returns true only when unzip and copy both succeed and the version has been recorded;
     * callers map false to ERROR_CODE_UNZIP even when the copy step failed.
     */
    private boolean doWithZipFile(String zipFilePath) {
        String rootDirectory = mContext.getFilesDir().getAbsolutePath() + File.separator;
        String tempDirectory = rootDirectory + CC_TEMP_DIR;
        // Clears leftovers from an earlier run so only this archive's files are copied.
        XMFileUtils.deleteDir(tempDirectory);

        // 1.解压
        boolean bUnZip = unzip(zipFilePath, tempDirectory);
        if (!bUnZip) {
            return false;
        }

        // 2.合并
        String destDirectory = this.mDestDirectory == null ? rootDirectory + XMCCManagerInternal.getDefaultSearchPath() : this.mDestDirectory;
        File destDir = new File(destDirectory);
        File backupDir = new File(destDir.getPath() + "_bak");
        XMFileUtils.deleteDir(backupDir.getAbsolutePath());
        // Any stale backup has just been removed, so the rename can succeed. If the rename fails,
        // the old contents are deleted instead; either way, the copy starts into an absent
        // destination.
        if (destDir.exists() && !destDir.renameTo(backupDir)) {
            XMFileUtils.deleteDir(destDirectory);
        }
        boolean bMerge = mergeContents(tempDirectory, destDirectory);
        if (!bMerge) {
            writeLog("merge contents fail");
            // The backup is restored only if the rename had produced one; otherwise the
            // destination is left as the failed copy left it.
            if (backupDir.exists()) {
                XMFileUtils.deleteDir(destDirectory);
                backupDir.renameTo(destDir);
            }
            return false;
        }
        // The backup is dropped only after the copy succeeded.
        XMFileUtils.deleteDir(backupDir.getAbsolutePath());

        // 3.同步版本号
        updateVersion(mNewestVersion);
        return true;
    }

    /**
     * Any exception from the unzip is logged and turned into false.
     */
    private boolean unzip(String zipFilePath, String destDirectory) {
        try {
            XMZipUtils.unZip(zipFilePath, destDirectory);
            return true;
        } catch (Exception e) {
            writeLog("unzip fail, " + zipFilePath + " to " + destDirectory + ", " + e.getMessage());
        }

        return false;
    }

    /**
     * Copies the unpacked temp tree into the destination; an exception yields false, which
     * triggers the backup restore.
     */
    private boolean mergeContents(String fromDirectory, String toDirectory) {
        try {
            XMFileUtils.copyDir(fromDirectory, toDirectory);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null version is not stored, so shouldUpdate will see the old value, or null, on the next
     * check. commit writes synchronously.
     */
    private void updateVersion(String newVersion) {
        if (newVersion == null) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("ccspdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String versionKey = getVersionKey();
        edit.putString(versionKey, newVersion);
        edit.commit();
    }

    private void writeLog(String msg) {
        XMHelperUtils.writeLog("XMCCHotUpdate", msg);
    }

    /**
     * Posting keeps the listener and loading UI on the Handler thread no matter which network
     * thread reported the result.
     */
    private void updateFinish(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateFinishInner(code);
            }
        });
    }

    /**
     * Sets progress to 0.95 whatever the code, then shows a tip before notifying the listener.
     * Exceptions from either callback are caught so they do not escape the Handler.
     */
    private void updateFinishInner(int code) {
        try {
            if (mLoadingInterface != null) {
                mLoadingInterface.setProgress(MAGIC_PROGRESS_TOTAL);
            }
            doShowTips(code);
            if (mListener != null) {
                mListener.finish(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tip is shown only on failure, when a loading interface exists, and when no usable bundle
     * is installed. Codes without their own text, such as ERROR_CODE_UNKNOWN, get the default
     * message.
     */
    private void doShowTips(int code) {
        if (mLoadingInterface == null) {
            return;
        }

        if (code == ERROR_CODE_NO_ERROR) {
            return;
        }

        try {
            // An older bundle is still on disk and can be used, so the failure is not shown to the
            // user.
            if (isResourceValid()) {
                return;
            }

            String tips = "资源包加载失败，请点击左上角，退出后再试一次吧～";
            switch (code) {
                case ERROR_CODE_CHECKUPDATE:
                    tips = "检查更新失败，请点击左上角，退出后再试一次吧～";
                    break;
                case ERROR_CODE_DOWNLOAD:
                    tips = "资源包下载失败，请点击左上角，退出后再试一次吧～";
                    break;
                case ERROR_CODE_UNZIP:
                    tips = "资源包解压失败，请点击左上角，退出后再试一次吧～～";
                    break;
                default:
                    break;
            }
            mLoadingInterface.setTips(tips);
        } catch (Exception e) {
            writeLog("showTips fail: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posted like updateFinish, so progress is only ever set on the Handler thread.
     */
    private void updateProgress(final float progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgressInner(progress);
            }
        });
    }

    private void updateProgressInner(float progress) {
        if (mLoadingInterface != null) {
            mLoadingInterface.setProgress(progress);
        }
    }

    public interface HotUpdateListener {
        void finish(int code);
    }

    /**
     * Checks for main.js under the files directory plus the default search path; an exception
     * while resolving the path counts as not present.
     */
    public static boolean isResourceValid(Context context) {
        try {
            String path = XMCCManagerInternal.getDefaultSearchPath() + File.separator + "main.js";
            String rootDirectory = context.getFilesDir().getAbsolutePath() + File.separator;
            return XMFileUtils.isFileExist(rootDirectory + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
