/*
 * Sends a logout trace event for the signed-in account. The event carries the user id, the device
 * token, whole days since login, and a JSON detail. The detail holds login and logout times, which
 * credentials were present, and the API that triggered the logout. The two public entry points
 * differ only in the label they pass.
 */
package com.ximalaya.ting.kid.util;

import android.util.Pair;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppContext;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReporter {

    private static void report(String logoutApi) {
        Account account = AccountManager.getInstance().getAccount();
        long userId;
        // A missing account is treated like id 0, and either case ends the report without sending
        // anything.
        if (account == null) {
            userId = 0L;
        } else {
            userId = account.getId();
        }
        if (userId == 0L) {
            return;
        }
        Account.BasicInfo basicInfo = account.getBasicInfo();
        // Nothing is sent without an access token, because the login time is read from it.
        if (basicInfo != null && basicInfo.accessToken != null) {
            Pair<String, String> userPair = new Pair<>("extValue", String.valueOf(userId));
            Pair<String, String> devicePair = new Pair<>("extVal2", DeviceUtil.getDeviceToken(AppContext.getContext()));
            long loginTime = basicInfo.accessToken.getLoginTime();
            // For a login 36 hours ago the difference is 129,600,000 ms, and the integer division
            // below turns that into 1 day.
            long currentTimeMillis = System.currentTimeMillis();
            // whole days elapsed since login
            int days = (int) ((currentTimeMillis - loginTime) / 1000L / 60L / 60L / 24L);
            Pair<String, String> daysPair = new Pair<>("extVal3", String.valueOf(days));
            // Both timestamps are formatted in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject detail = new JSONObject();
            try {
                detail.put("loginTime", format.format(Long.valueOf(loginTime)));
                detail.put("logoutTime", format.format(Long.valueOf(currentTimeMillis)));
                // Each credential is recorded only as a presence boolean; its value never enters
                // the detail.
                detail.put("accessToken", basicInfo.accessToken.getAccessToken() != null);
                detail.put("refreshToken", basicInfo.accessToken.getRefreshToken() != null);
                detail.put("cookie", basicInfo.cookie != null);
                detail.put("logoutApi", logoutApi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Pair<String, String> detailPair = new Pair<>("extVal4", detail.toString());
            TraceReporter.report(TraceEventId.STATISTICAL_API_LOGOUT, null, userPair, devicePair, daysPair, detailPair);
        }
    }

    public static void reportMainApiLogout() {
        report("MainApiLogout");
    }

    public static void reportAuthFailure(boolean isRefreshAccessToken, int httpCode) {
        // For example, (true, 401) gives "oauth2/refresh_token ; httpCode = 401", with the space
        // before the semicolon kept, and (false, 0) gives "oauth2/v2/authorize; httpCode = 0".
        report((isRefreshAccessToken ? "oauth2/refresh_token " : "oauth2/v2/authorize") + "; httpCode = " + httpCode);
    }

}
