/*
 * Chooses which upload engine receives sync logs, LogUploader or SyncLogUploader2, from settings
 * stored as JSON under the "dispatcher_settings" preference. The constructor loads the settings
 * into a static field shared by all dispatchers and builds only the engine they select.
 * dispatchUpload applies a pending switch before delegating, creating the other engine on first
 * use. canUpload and stopUploader forward to whichever engine is current.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;

import org.json.JSONObject;

/**
 *
 * 上报内核调度器，根据配置控制内核上报。
 */
public class UploadDispatcher {

    /**
     * 当前使用的上报器.
     */
    private UploadSchedulerBase uploader;

    /**
     * 新内核上报器.
     */
    private LogUploader newUploader;

    /**
     * 老内核上报器.
     */
    private SyncLogUploader2 legacyUploader;

    private UploadConfig host;
    private Context context;
    private Handler handler;

    /**
     * Static, so a later dispatcher's constructor replaces the settings that earlier dispatchers
     * read in dispatchUpload.
     */
    private static DispatchSettings settings;

    public UploadDispatcher(Context context, UploadConfig host, Handler handler) {
        this.context = context;

        settings = loadSettings(context);

        this.host = host;

        this.handler = handler;

        // Set even when the legacy engine is chosen and even for values of zero or below, unlike
        // the guarded update in dispatchUpload.
        LogUploader.baseDelayMs = settings.internalNewLimit;

        if (settings.enableNew) {
            newUploader = new LogUploader(context, host, handler);
            uploader = newUploader;
        }else{
            legacyUploader = new SyncLogUploader2(context, host, handler);
            uploader = legacyUploader;
        }
    }

    /**
     * Reads enableNew (default true) and internalNew (default 2000) from the stored JSON. A
     * missing, empty or unparsable value yields the same defaults through a fresh
     * DispatchSettings.
     */
    public static DispatchSettings loadSettings(Context context) {
        String settingsJson = PrefsStore.getInstance(context).getString("dispatcher_settings");
        DispatchSettings settings = null;
        if(!TextUtils.isEmpty(settingsJson)) {
            try {
                JSONObject json = new JSONObject(settingsJson);
                boolean enableNew = json.optBoolean("enableNew", true);
                int internalNew = json.optInt("internalNew", 2000);
                settings = new DispatchSettings();
                settings.enableNew = enableNew;
                settings.internalNewLimit = internalNew;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings == null) {
            settings = new DispatchSettings();
        }
        return settings;
    }

    protected boolean canUpload() {
        if (uploader == null) {
            return false;
        }
        return uploader.canUploadSyncLog();
    }

    protected void stopUploader() {
        if(uploader!=null) {
            uploader.triggerFlush();
        }
    }

    /**
     * When pendingSwitch is set, moves to the engine named by enableNew, reusing an existing one,
     * and clears the flag so the switch runs once. The LogUploader delay changes only for a
     * positive limit; for example, 0 leaves the previous baseDelayMs in place.
     */
    protected void dispatchUpload(final XmLogger.Builder builder) {
        if (settings.pendingSwitch) {
            if (settings.enableNew) {
                if (newUploader == null) {
                    newUploader = new LogUploader(context, host, handler);
                }
                uploader = newUploader;

                int longLimit = settings.internalNewLimit;
                if (longLimit > 0) {
                    LogUploader.baseDelayMs = longLimit;
                }
            } else {
                if (legacyUploader == null) {
                    legacyUploader = new SyncLogUploader2(context, host, handler);
                }
                uploader = legacyUploader;
            }
            settings.pendingSwitch = false;
        }
        if (uploader != null) {
            uploader.uploadSyncLog(builder);
        }
    }

    /**
     * These defaults match loadSettings: new engine on, a limit of 2000 and no switch pending.
     */
    private static class DispatchSettings {
        public boolean enableNew = true;

        public int internalNewLimit = 2000;

        public boolean pendingSwitch = false;
    }

}
