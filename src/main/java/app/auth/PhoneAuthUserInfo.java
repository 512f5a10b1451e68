/*
 * Gson-mapped phone-login user record holding uid, mobile number and an sso_code, from which the
 * text after the first "&" is derived and cached on demand.
 */
package app.auth;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PhoneAuthUserInfo {

    @SerializedName("uid")
    private Integer uid;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("sso_code")
    private String ssoCode;

    // 缓存 sso_code 中 "&" 之后的部分
    private String ssoToken;

    public String getMobile() {
        return mobile;
    }

    public String getSsoToken() {
        if (!TextUtils.isEmpty(ssoCode) && ssoCode.contains("&")) {
            if (TextUtils.isEmpty(ssoToken)) {
                // The split is at the first "&": for example, "a&b&c" yields "b&c". An empty
                // suffix is not kept, so it is recomputed on each call.
                return ssoToken = ssoCode.substring(ssoCode.indexOf("&") + 1);
            }
            return ssoToken;
        }
        return  "";
    }

    public Integer getUid() {
        return uid;
    }
}
