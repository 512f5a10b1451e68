/*
 * Turns the current account and child into JSON strings for an H5 page. getXmlyToken and
 * getXmlyTokenWithUserInfo share one token shape but pair it with different user views. Both
 * return an empty string when there is no account, basic info or access token. getChildInfoJson
 * serializes the selected child, falling back to the default child. getAppVersionInfo2 builds an
 * app-info JSON and caches it per instance.
 */
package com.ximalaya.ting.kid.util.webview;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.google.gson.Gson;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XimaTokenProvider {

    /**
     * Stays unset after a failed build, so the next call tries again.
     */
    private String cachedAppInfo;

    /**
     * Gson writes these holders by field name, so the field names are the JSON keys the page
     * receives; renaming a field changes the output.
     */
    @Keep
    public static class XmlyToken {
        public H5Token token;
        public H5Profile userInfo;
    }

    @Keep
    public static class XmlyTokenWithUserInfo {
        public H5Token token;
        public H5UserInfo userInfo;
    }

    @Keep
    public static class H5Token {
        public String access_token;
        public long expires_in;
        public String scope;
        public String uid;
    }

    /**
     * Private fields are still serialized, because Gson reads fields by reflection.
     */
    @Keep
    public static class H5Profile {
        private boolean is_vip;
        private String avatar_url;
        private long id;
        private boolean is_verified;
        private long vip_expired_at;
        private String nickname;
        private String kind;
    }

    @Keep
    public static class H5UserInfo {
        private int ret;

        private boolean gotoBindMPhone;
        private boolean verified;
        private String smallLogo;
        private String largeLogo;
        private String token;
        private boolean isFirst;
        private long uid;
        private boolean success;
        private boolean isVEmail;
        private String nickname;
        private String mPhone;
        private String msg;
        private boolean setPwd;
        private String middleLogo;
        private long realUid;
        private int loginFromId;
        private boolean gotoValidateMobile;
    }

    /**
     * The kind is fixed to "user", and vip_expired_at is taken from the account's expiry time in
     * milliseconds.
     */
    private H5Profile toH5Profile(Account account) {
        Account.BasicInfo basicInfo = account.getBasicInfo();
        H5Profile o = new H5Profile();
        o.avatar_url = basicInfo.avatarUrl;
        o.id = basicInfo.uid;
        o.is_verified = basicInfo.verified;
        o.is_vip = account.isVip();
        o.kind = "user";
        o.nickname = basicInfo.nickname;
        o.vip_expired_at = account.getExpiryTimeMs();
        return o;
    }

    /**
     * Sends the account id as a string uid, with an empty scope.
     */
    private H5Token toH5Token(Account account) {
        Account.AccessToken accessToken = account.getBasicInfo().accessToken;
        H5Token token = new H5Token();
        token.access_token = accessToken.getAccessToken();
        token.expires_in = accessToken.getExpiresIn();
        token.scope = "";
        token.uid = String.valueOf(account.getId());
        return token;
    }

    /**
     * Fills the user-info view with fixed values: ret is 0, success is true, and the remaining
     * flags are false except setPwd. realUid repeats uid.
     */
    private H5UserInfo toH5UserInfo(Account account) {
        Account.BasicInfo basicInfo = account.getBasicInfo();
        H5UserInfo info = new H5UserInfo();
        info.ret = 0;
        info.gotoBindMPhone = false;
        info.verified = false;
        info.smallLogo = basicInfo.smallLogo;
        info.largeLogo = basicInfo.largeLogo;
        info.token = basicInfo.token;
        info.isFirst = false;
        info.uid = basicInfo.uid;
        info.success = true;
        info.isVEmail = false;
        info.nickname = basicInfo.nickname;
        info.mPhone = basicInfo.mPhone;
        info.setPwd = basicInfo.setPwd;
        info.middleLogo = basicInfo.largeLogo;
        info.realUid = basicInfo.uid;
        info.loginFromId = 0;
        info.gotoValidateMobile = false;
        return info;
    }

    /**
     * On any exception it logs and returns "{}" without caching, so the build is retried on the
     * next call.
     */
    public String getAppVersionInfo2() {
        if (!TextUtils.isEmpty(cachedAppInfo)) {
            return cachedAppInfo;
        }
        try {
            WebServiceEnv webServiceEnv = EnvManager.getInstance(TingApplication.getAppContext()).getWebServiceEnv();
            JSONObject payload = new JSONObject();
            payload.put("versionName", "3.16.5");
            payload.put("versionCode", BaseParamsProvider.getVersionCode());
            payload.put("channel", webServiceEnv.getClientInfo().getChannel());
            payload.put("appKey", BaseParamsProvider.getAppKey());
            payload.put("packageName", "com.miroria.pad.tingkid");
            cachedAppInfo = payload.toString();
            return cachedAppInfo;
        } catch (Exception e) {
            Log.w("XiaoyaH5", "getAppVersionInfo(1) ", e);
        }
        return "{}";
    }

    /**
     * Both null checks are needed, because toH5Token dereferences basicInfo.accessToken.
     */
    public String getXmlyToken() {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        if (account != null) {
            Account.BasicInfo basicInfo = account.getBasicInfo();
            if (basicInfo != null && basicInfo.accessToken != null) {
                XmlyToken o = new XmlyToken();
                o.token = toH5Token(account);
                o.userInfo = toH5Profile(account);
                return new Gson().toJson(o);
            }
        }
        return "";
    }

    /**
     * Uses the same guards as getXmlyToken; only the user view differs.
     */
    public String getXmlyTokenWithUserInfo() {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        if (account != null) {
            Account.BasicInfo basicInfo = account.getBasicInfo();
            if (basicInfo != null && basicInfo.accessToken != null) {
                XmlyTokenWithUserInfo o = new XmlyTokenWithUserInfo();
                o.token = toH5Token(account);
                o.userInfo = toH5UserInfo(account);
                return new Gson().toJson(o);
            }
        }
        return "";
    }

    public String getChildInfoJson() {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();

        Child child = accountService.getSelectedChild();
        if (child == null) {
            child = accountService.getDefaultChild();
        }
        if (child == null) {
            return "";
        }

        Map<String, Object> map = new HashMap<>();
        // The id and ageGroupId are sent as strings rather than numbers.
        map.put("id", String.valueOf(child.getId()));
        map.put("name", child.getName());
        map.put("avatar", child.getAvatar());
        map.put("birthday", child.getBirthday());
        // Sex is encoded as a string code: Male gives "1", Female gives "2", and anything else
        // gives "0". A female child therefore yields sex "2".
        map.put("sex", child.getSex() == Child.Sex.Male ? "1"
                : (child.getSex() == Child.Sex.Female ? "2" : "0"));
        map.put("ageGroupId", String.valueOf(child.getAgeGroup().id));
        return new Gson().toJson(map);
    }
}
