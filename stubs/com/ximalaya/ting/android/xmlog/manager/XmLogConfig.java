/* Stand-in for the in-house log library's configuration, built with XmLogConfig.Builder and given to XmLogger.init. */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

public class XmLogConfig {

    /** Receives the log library's own diagnostic messages. */
    public interface LogDebugListener {
        void onDebugLog(String message);
    }

    private static final long NEW_USER_WINDOW_MS = 24L * 60 * 60 * 1000;

    private final boolean syncEnable;
    private final boolean writeFileEnable;
    private final boolean encryptEnable;
    private final String appVersion;
    private final IExpendInquiry expendInquiry;
    private final IUploadHandler uploadHandler;
    private final LogDebugListener logDebugListener;
    private Boolean newUser;

    private XmLogConfig(Builder b) {
        syncEnable = b.syncEnable;
        writeFileEnable = b.writeFileEnable;
        encryptEnable = b.encryptEnable;
        appVersion = b.appVersion;
        expendInquiry = b.expendInquiry;
        uploadHandler = b.uploadHandler;
        logDebugListener = b.logDebugListener;
    }

    public boolean isSyncEnable() {
        return syncEnable;
    }

    public boolean isWriteFileEnable() {
        return writeFileEnable;
    }

    /** Encryption is not supported by this stand-in; log files are always plain text. */
    public boolean isEncryptEnable() {
        return encryptEnable;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public IExpendInquiry getExpendInquiry() {
        return expendInquiry;
    }

    public IUploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public LogDebugListener getLogDebugListener() {
        return logDebugListener;
    }

    /** True when the app was first installed less than 24 hours ago. */
    public synchronized boolean isNewUser() {
        if (newUser == null) {
            boolean result = false;
            Context context = AppContextHolder.getContext();
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    result = System.currentTimeMillis() - info.firstInstallTime < NEW_USER_WINDOW_MS;
                } catch (Exception ignored) {
                }
                newUser = result;
            }
            return result;
        }
        return newUser;
    }

    public static class Builder {
        private boolean syncEnable;
        private boolean writeFileEnable = true;
        private boolean encryptEnable;
        private String appVersion = "";
        private IExpendInquiry expendInquiry;
        private IUploadHandler uploadHandler;
        private LogDebugListener logDebugListener;

        /** Allow real-time (sync) logs to be sent through the upload handler. */
        public Builder setSyncEnable(boolean enable) {
            syncEnable = enable;
            return this;
        }

        /** Allow logs to be written to files for later upload. */
        public Builder setWritFileEnable(boolean enable) {
            writeFileEnable = enable;
            return this;
        }

        public Builder setEncryptEnable(boolean enable) {
            encryptEnable = enable;
            return this;
        }

        public Builder setAppVersion(String version) {
            appVersion = version;
            return this;
        }

        public Builder setExpendInquiry(IExpendInquiry inquiry) {
            expendInquiry = inquiry;
            return this;
        }

        public Builder setUploadHandler(IUploadHandler handler) {
            uploadHandler = handler;
            return this;
        }

        public Builder setLogDebugListener(LogDebugListener listener) {
            logDebugListener = listener;
            return this;
        }

        public XmLogConfig build() {
            return new XmLogConfig(this);
        }
    }
}
