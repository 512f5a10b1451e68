/*
 * Adds trace reporting and an update-success check to the updater's new-version dialog.
 * showNewVersion keeps the NewVersionInfo in a field, so the show, OK and cancel handlers can
 * report events that name the version and say whether the update is forced. An OK click also
 * writes a JSON VersionRecord to SharedPreferences, and each creation of the dialog erases any
 * such record. reportRecordedUpdate later reads that record back and clears it. It reports success
 * only when the running app's version code matches the recorded one, adding the seconds since the
 * click.
 */
package com.ximalaya.ting.kid.update;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.updater.apk.entity.NewVersionInfo;
import com.jaltalor.updater.apk.ui.NewVersionDialog;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

public class KidNewVersionDialog extends NewVersionDialog {

    /**
     * Null until showNewVersion runs; every handler below skips reporting while it is null.
     */
    private NewVersionInfo versionInfo;

    public KidNewVersionDialog(Context context) {
        super(context);
    }

    @Override
    public void showNewVersion(NewVersionInfo info) {
        // Stored before the super call: show() runs onCreate, which reports the show event.
        versionInfo = info;
        super.showNewVersion(info);
    }

    /**
     * Shared extra for all three dialog events: extValue is "force" for a forced update and
     * "normal" otherwise. The parameter shadows the field of the same name.
     */
    private Pair<String, String> buildExtraPair(NewVersionInfo versionInfo) {
        return new Pair<>("extValue", versionInfo.isForceUpdate() ? "force" : "normal");
    }

    @Override
    protected void onCancelClick(View view) {
        super.onCancelClick(view);

        if (versionInfo == null) {
            return;
        }

        TraceReporter.report(
                TraceEventId.ALERT_VERSION_UPDATE_CLOSE,
                versionInfo.getVersionName(),
                buildExtraPair(versionInfo)
        );

    }

    @Override
    protected void onOkClick(View view) {
        super.onOkClick(view);

        if (versionInfo == null) {
            return;
        }

        TraceReporter.report(
                TraceEventId.ALERT_VERSION_UPDATE_OK,
                versionInfo.getVersionName(),
                buildExtraPair(versionInfo)
        );
        // Only the OK path stores a record, so a later launch can tell whether the accepted update
        // was installed.
        saveVersionRecord(getContext(), versionInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (versionInfo != null) {
            TraceReporter.reportWithItem(
                    TraceEventId.ALERT_VERSION_UPDATE_SHOW, versionInfo.getVersionName(),
                    buildExtraPair(versionInfo)
            );
        }
        // Runs even when versionInfo is null, so showing the dialog again discards any record left
        // by an earlier OK click.
        clearVersionRecord(getContext());
    }

    /**
     * Persisted form of an accepted update; the SerializedName values are the JSON keys written to
     * preferences.
     */
    public static class VersionRecord {
        @SerializedName("time")
        public long recordTime;

        @SerializedName("versionCode")
        public int versionCode;

        @SerializedName("title")
        public String title;

        @SerializedName("method")
        public String updateMethod;
    }

    /**
     * Stamps the current wall-clock millis; a later save overwrites the earlier one under the same
     * key.
     */
    public static void saveVersionRecord(Context context, NewVersionInfo info) {
        VersionRecord record = new VersionRecord();
        record.recordTime = System.currentTimeMillis();
        record.versionCode = info.getVersionCode();
        record.title = info.getVersionName();
        record.updateMethod = info.isForceUpdate() ? "force" : "normal";
        SharedPreferencesUtil.getInstance(context).saveString(KEY_VERSION_UPDATE_RECORD, GsonHelper.toJson(record));
    }

    public static void clearVersionRecord(Context context) {
        // An empty string, not a removed key, marks that there is no record; reportRecordedUpdate
        // treats it as absent through TextUtils.isEmpty.
        SharedPreferencesUtil.getInstance(context).saveString(KEY_VERSION_UPDATE_RECORD, "");
        JaltalorLog.verbose("UpdateImpl", "clearUpdateRecord. ");
    }

    private static final String KEY_VERSION_UPDATE_RECORD = "key_version_update_record";

    public static void reportRecordedUpdate(Context context) {
        String recordJson = SharedPreferencesUtil.getInstance(context).getString(KEY_VERSION_UPDATE_RECORD);
        if (TextUtils.isEmpty(recordJson)) {
            return;
        }
        // Cleared before parsing, so a stored record is examined at most once, whatever the parse
        // or the version check below decides.
        clearVersionRecord(context);
        VersionRecord record = GsonHelper.fromJson(recordJson, VersionRecord.class);
        JaltalorLog.verbose("UpdateImpl", "VersionRecord record ", record, record == null ? 0L : record.recordTime);
        // A null parse result, a recordTime of 0 or less, or a version code other than the running
        // app's drops the record silently; a record with versionCode 120 is reported only when
        // getAppVersionCode() returns 120.
        if (record != null && record.recordTime > 0
                && BaseParamsProvider.getAppVersionCode() == record.versionCode) {
            // Whole seconds from the OK click to now: a record saved at 1,000,000 ms and read at
            // 1,095,500 ms gives 95.
            long differenceSeconds = (System.currentTimeMillis() - record.recordTime) / 1000;
            JaltalorLog.verbose("UpdateImpl", "version code equal. ", record.versionCode, record.updateMethod, differenceSeconds);
            // the record saved before the update is reported once the new version runs
            TraceReporter.report(
                    TraceEventId.ALERT_VERSION_UPDATE_SUCCESS,
                    record.title,
                    new Pair<>("extValue", record.updateMethod),
                    new Pair<>("extVal2", String.valueOf(differenceSeconds))
            );
        }
    }

}
