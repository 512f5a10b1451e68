/*
 * Interprets status replies for a QR code. BaseResult supplies the code, and data lists pending
 * commands in wait_cmds with their URLs in cmd_data. Code 0 is success and 41001 marks the code
 * invalid. needsUserLogin and needsPay match a pending command to a non-empty URL. getUserLoginUrl
 * and getPayUrl return that URL or an empty string. isCmdDataMissing flags a pending command that
 * lacks its URL.
 */
package com.jaltalor.platform.http.bean.auth;

import android.text.TextUtils;

import com.jaltalor.platform.http.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * QRCodeStatusResult（二维码状态结果）
 */

public class QRCodeStatusResult extends BaseResult {
    private QRCodeStatus data;

    public String getPayUrl() {
        // Returns an empty string rather than null when any step of the chain is missing, so
        // callers can test it with isEmpty.
        if (data == null || data.cmdData == null || TextUtils.isEmpty(data.cmdData.pay)) {
            return "";
        }
        return data.cmdData.pay;
    }

    public String getUserLoginUrl() {
        if (data == null || data.cmdData == null || TextUtils.isEmpty(data.cmdData.userLogin)) {
            return "";
        }
        return data.cmdData.userLogin;
    }

    @Override
    public boolean hasSuccess() {
        return getCode() == 0;
    }

    public boolean isQrCodeInvalid() {
        return getCode() == 41001;
    }

    public boolean needsUserLogin() {
        return data != null
                && data.waitCmd != null
                && Arrays.asList(data.waitCmd).contains("user_login")
                && data.cmdData != null
                && !TextUtils.isEmpty(data.cmdData.userLogin);
    }

    public boolean needsPay() {
        return data != null
                && data.waitCmd != null
                && Arrays.asList(data.waitCmd).contains("pay")
                && data.cmdData != null
                && !TextUtils.isEmpty(data.cmdData.pay);
    }

    public boolean isCmdDataMissing() {
        // No data, or no pending commands, counts as nothing missing.
        if (data == null || data.waitCmd == null || data.waitCmd.length == 0) {
            return false;
        }
        boolean missing = false;
        for (String cmd : data.waitCmd) {
            CmdData cmdData = data.cmdData;
            // && binds tighter than ||, so this reads as user_login without a URL, or pay without
            // a URL; other command names are ignored. Example: wait_cmds ["pay"] with cmd_data
            // null sets missing to true.
            if (("user_login".equals(cmd)) && (cmdData == null || TextUtils.isEmpty(cmdData.userLogin))
                    || "pay".equals(cmd) && (cmdData == null || TextUtils.isEmpty(cmdData.pay))) {
                missing = true;
            }
        }
        return missing;
    }

    public boolean hasNonZeroStatus() {
        // status is separate from the top-level code; any non-zero value gives true, and absent
        // data gives false.
        return data != null && data.status != 0;
    }

    public static class QRCodeStatus {
        private String text;
        @SerializedName("wait_cmds")
        private String[] waitCmd;
        @SerializedName("cmd_data")
        private CmdData cmdData;
        private int status;
    }

    public static class CmdData {
        @SerializedName("user_login")
        private String userLogin;
        private String pay;
    }
}
