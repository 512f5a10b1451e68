/*
 * A plain data holder for a login reply, extending BaseResponse with verification keys, masked and
 * ciphered mobile values, profile fields, VIP state and the session token. Each field is reached
 * through a getter and setter pair that stores and returns the value unchanged. getMobileSmallLogo
 * is the one exception: it falls back across the three logo sizes.
 */
package com.ximalaya.ting.android.host.manager.login.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.loginservice.BaseResponse;

public class LoginInfoModelNew extends BaseResponse {

    private String captchaInfo;
    private String bizKey;
    private String fakeToken;
    private String smsKey;
    private String mobileMask;
    private String mobileCipher;

    /**
     * The three logo sizes are stored separately, but getMobileSmallLogo reads all three to pick a
     * non-empty one.
     */
    private String mMobileSmallLogo;
    private String mMobileMiddleLogo;
    private String mMobileLargeLogo;
    private String mNickname;
    private boolean mVerified;
    private boolean mHasCreateGroupPermission;
    /**
     * The getter is isFirst() and the setter is setFirst(boolean), so bean-style tools see the
     * property as "first".
     */
    private boolean isFirst;
    private boolean toSetPwd;
    private long uid;
    private int userType;
    private String token;
    private boolean isVip;
    private int vipLevel;
    private int vipStatus;
    private String mobile;
    private String email;

    private String loginType;

    public String getCaptchaInfo() {
        return captchaInfo;
    }

    public void setCaptchaInfo(String captchaInfo) {
        this.captchaInfo = captchaInfo;
    }

    public String getBizKey() {
        return bizKey;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    public String getFakeToken() {
        return fakeToken;
    }

    public void setFakeToken(String fakeToken) {
        this.fakeToken = fakeToken;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getMobileMask() {
        return mobileMask;
    }

    public void setMobileMask(String mobileMask) {
        this.mobileMask = mobileMask;
    }


    public String getMobileCipher() {
        return mobileCipher;
    }

    public void setMobileCipher(String mobileCipher) {
        this.mobileCipher = mobileCipher;
    }
    /**
     * Returns the first non-empty logo, trying small, then middle, then large. TextUtils.isEmpty
     * treats null and "" alike. For example, small "" and middle "m.png" returns "m.png". When all
     * three are empty, the large value is returned as stored, which may be null or "".
     */
    public String getMobileSmallLogo() {
        if (!TextUtils.isEmpty(mMobileSmallLogo)) {
            return mMobileSmallLogo;
        } else if (!TextUtils.isEmpty(mMobileMiddleLogo)) {
            return mMobileMiddleLogo;
        } else {
            return mMobileLargeLogo;
        }
    }
    public void setMobileSmallLogo(String mobileSmallLogo) {
        mMobileSmallLogo = mobileSmallLogo;
    }

    /**
     * Unlike getMobileSmallLogo, this returns the stored middle logo with no fallback, so it can
     * be empty even when another size is set.
     */
    public String getMobileMiddleLogo() {
        return mMobileMiddleLogo;
    }

    public void setMobileMiddleLogo(String mobileMiddleLogo) {
        mMobileMiddleLogo = mobileMiddleLogo;
    }

    public String getMobileLargeLogo() {
        return mMobileLargeLogo;
    }

    public void setMobileLargeLogo(String mobileLargeLogo) {
        mMobileLargeLogo = mobileLargeLogo;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        mVerified = verified;
    }

    /**
     * Uses a get prefix for a boolean, so callers must use this name rather than an is-style
     * accessor.
     */
    public boolean getHasCreateGroupPermission() {
        return mHasCreateGroupPermission;
    }

    public void setHasCreateGroupPermission(boolean hasCreateGroupPermission) {
        mHasCreateGroupPermission = hasCreateGroupPermission;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Boolean getter with a get prefix, paired with setToSetPwd.
     */
    public boolean getToSetPwd() {
        return toSetPwd;
    }

    public void setToSetPwd(boolean toSetPwd) {
        this.toSetPwd = toSetPwd;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }




    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * getVip and isVip read the same field, so either name gives the same result.
     */
    public boolean getVip() {
        return isVip;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    /**
     * The value is stored and returned as given, with no range check against vipLevel or isVip.
     */
    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }


}
