/*
 * Parses the update-check response JSON into a version record and exposes getters and status
 * checks on it. parse first reads the top-level code: any non-zero value, with a missing code read
 * as -1, stores code and msg and returns without reading data; a zero code reads the package,
 * patch, version and prompt fields from the data object. hasError, isSuccess and hasPatch
 * interpret the parsed result for UpdateChecker and its callers.
 */
package com.jaltalor.updater.apk.entity;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionInfo {
    private String appMD5;
    private String appUrl;
    /**
     * Stays 0 when the response code is 0, which is the only path that fills the version fields.
     */
    private int code = 0;
    private int delayTipMinute;
    private String desc;
    private String errorMsg;
    private boolean forceUpdate;
    private String patchMD5;
    private String patchReferMD5;
    private String patchUrl;
    private int versionCode;
    private String versionName;

    public static NewVersionInfo parse(String json) {
        try {
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            JSONObject jsonObject = new JSONObject(json);
            // Examples: a missing code gives -1, so hasError is true; {"code":200,"msg":"..."}
            // stores 200, so hasError is false and isSuccess is true.
            if (jsonObject.optInt("code", -1) != 0) {
                newVersionInfo.code = jsonObject.optInt("code", -1);
                newVersionInfo.errorMsg = jsonObject.optString("msg");
                return newVersionInfo;
            }
            // A missing or non-object data entry throws JSONException, and so does malformed input
            // above; both make parse return null.
            JSONObject data = jsonObject.getJSONObject("data");
            newVersionInfo.appUrl = optStringOrNull(data, "pkg_url");
            newVersionInfo.appMD5 = optStringOrNull(data, "pkg_md5");
            newVersionInfo.patchUrl = optStringOrNull(data, "increment_pkg_url");
            newVersionInfo.patchMD5 = optStringOrNull(data, "increment_pkg_md5");
            newVersionInfo.patchReferMD5 = optStringOrNull(data, "previous_pkg_md5");
            // A missing version_num reads as 0.
            newVersionInfo.versionCode = data.optInt("version_num");
            newVersionInfo.versionName = optStringOrNull(data, "version");
            newVersionInfo.desc = optStringOrNull(data, "version_record");
            // Only the exact value 1 marks a forced update; a missing key or any other number
            // means optional.
            newVersionInfo.forceUpdate = data.optInt("is_forced", 0) == 1;
            // Days become minutes, for example 2 days gives 2880; the long result is narrowed to
            // int by the cast.
            newVersionInfo.delayTipMinute = (int) TimeUnit.DAYS.toMinutes(data.optInt("alert_day_num", 0));
            return newVersionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case yields a
     * Java null instead of a string value.
     */
    private static String optStringOrNull(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    public String getAppMd5() {
        return this.appMD5;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    public int getDelayTipMinute() {
        return this.delayTipMinute;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getPatchMd5() {
        return this.patchMD5;
    }

    public String getPatchReferMd5() {
        return this.patchReferMD5;
    }

    public String getPatchUrl() {
        return this.patchUrl;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isAppMd5Empty() {
        return this.appMD5 == null || this.appMD5.isEmpty();
    }

    /**
     * Both 0 (data returned) and 200 (no update) count as non-error codes.
     */
    public boolean hasError() {
        return (this.code == 0 || this.code == 200) ? false : true;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public boolean isSuccess() {
        return this.code == 200;
    }

    /**
     * A null or empty patch URL both mean no patch is available.
     */
    public boolean hasPatch() {
        return (this.patchUrl == null || this.patchUrl.isEmpty()) ? false : true;
    }

    @Override
    public String toString() {
        return this.versionName + ", " + this.code + ", " + this.errorMsg;
    }
}
