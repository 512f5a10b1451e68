/*
 * Serializable record of one login: the method used (one of the LOGIN_ constants), the moment it
 * happened, and the account details filled in afterwards through setters. Only type and time are
 * fixed at construction; uid, avatarUrl, nickname, phoneNum and isVip start at zero, null or
 * false.
 */
package com.ximalaya.ting.kid.domain.model.login;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    public static final int LOGIN_PHONE = 1;
    public static final int LOGIN_QQ = 2;
    public static final int LOGIN_WECHAT = 3;
    public static final int LOGIN_SINA = 4;
    public static final int LOGIN_QR_CODE = 10;
    public static final int LOGIN_HUAWEI = 11;
    public static final int LOGIN_YXP = 12;
    public static final int LOGIN_DU_SHU_LANG = 13;
    public static final int LOGIN_ACCOUNT = 100;

    public final int type;
    public final long time;
    public long uid;
    public String avatarUrl;
    public String nickname;
    public String phoneNum;
    public boolean isVip;

    public LoginInfo(int type) {
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    /**
     * Empty when no method was given or no uid has been set yet, so a fresh object stays empty
     * until setUid stores a nonzero value.
     */
    public boolean isEmpty() {
        return type == 0 || uid == 0;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
