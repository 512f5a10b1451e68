/*
 * Serializable model of a signed-in user, holding identity, VIP state, feature flags and nested
 * login data (basic profile, third-party bindings, access token). Most setters return the Account
 * so calls can be chained. The id follows BasicInfo.uid whenever non-null basic info is set. VIP
 * checks read vipType and status bits packed into profile. The expiry string becomes milliseconds
 * through AccountUtil.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;
import java.util.List;

public class Account implements Serializable {
    /**
     * Same value as the literal 2 that hasGained7DaysVip tests against profile.
     */
    private static final long MASK_7_DAYS_VIP = 2;
    /**
     * Same value as the literal 4 that hasSigned tests against profile.
     */
    private static final long MASK_HAS_SIGNED = 4;
    private static final long serialVersionUID = -4447187526498528114L;
    private BasicInfo basicInfo;
    /**
     * Text in the "yyyy-MM-dd HH:mm:ss" form that AccountUtil.parseTime reads; null or malformed
     * text gives 0 ms.
     */
    private String expiryTime;
    /**
     * Stored as an int flag, and any nonzero value counts as true in hasFirstMonthDiscount.
     */
    private int hasFirstMonthDiscount;
    /**
     * Overwritten with basicInfo.uid whenever setBasicInfo receives non-null info, so a setId call
     * made earlier is lost.
     */
    private long id;
    private boolean isAlbumSignCashBackUser;
    private boolean isOperator;
    private boolean isPreviewModeEnabled;
    private boolean isPunch300Account;
    private boolean isUnicomFreeFlowAccount;
    private String phone;
    /**
     * Bit field of account states, where bit value 2 means the 7-day VIP was gained and 4 means
     * signed.
     */
    private long profile;
    private int vipRank;
    /**
     * Zero means not VIP; any other value makes isVip true.
     */
    private int vipType;

    /**
     * Plain data holder with public mutable fields and no behaviour; it does not override
     * toString, so Account.toString prints its default object form.
     */
    public static class BasicInfo implements Serializable {
        private static final long serialVersionUID = -8294480634148402241L;
        public AccessToken accessToken;
        public String avatarUrl;
        public boolean bindMPhone;
        public List<ThirdPartyUserInfo> bindStatus;
        public String checkKey;
        public String city;
        public String cookie;
        public String country;
        public String email;
        public boolean forceBindMPhone;
        public String gender;
        public boolean gotoBindMPhone;
        public boolean isFirst;
        public String largeLogo;
        public String mPhone;
        public String nickname;
        public String province;
        public boolean setPwd;
        public String smallLogo;
        public String thirdpartyIdentity;
        public String thirdpartyName;
        public String token;
        public long uid;
        public boolean verified;
        public long zoneId;
    }

    /**
     * Pairs a third-party name string with its numeric id; the name strings and the id constants
     * are separate sets of values.
     */
    public static class ThirdPartyUserInfo implements Serializable {
        public static final String _3RD_HUAWEI = "huawei";
        public static final String _3RD_QQ = "qzone";
        public static final String _3RD_SINA = "tSina";
        public static final String _3RD_WEIXIN = "weixin";
        public static final int THIRDPARTY_ID_QQ = 2;
        public static final int THIRDPARTY_ID_SINA = 1;
        public static final int THIRDPARTY_ID_WEIXIN = 4;
        private static final long serialVersionUID = -1754083961064778341L;
        public int thirdpartyId;
        public String thirdpartyName;
        public String thirdpartyNickname;
    }

    /**
     * Keeps two forms of expiry: expiresIn as given, and an absolute mExpiresAtMillis worked out
     * at the moment addExpiresIn is called.
     */
    public static class AccessToken implements Serializable {
        private static final long serialVersionUID = -1754083961064585341L;
        private String accessToken;
        private long expiresIn;
        private long loginTime;
        private String refreshToken;
        private long mExpiresAtMillis;

        /**
         * Treats j as seconds from now and sets only the absolute expiry, leaving expiresIn
         * unchanged; for example j = 7200 gives now + 7,200,000 ms.
         */
        public void addExpiresIn(long j) {
            setExpiresAt(System.currentTimeMillis() + (j * 1000));
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public long getExpiresAt() {
            return this.mExpiresAtMillis;
        }

        public long getExpiresIn() {
            return this.expiresIn;
        }

        public long getLoginTime() {
            return this.loginTime;
        }

        public String getRefreshToken() {
            return this.refreshToken;
        }

        // login is considered expired after 30 days
        public boolean hasExpireLogin() {
            // The comparison is strict, and a loginTime left at its default 0 always counts as
            // expired.
            return System.currentTimeMillis() - this.loginTime > 2592000000L;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpiresAt(long j) {
            this.mExpiresAtMillis = j;
        }

        public void setExpiresIn(long j) {
            this.expiresIn = j;
        }

        public void setLoginTime(long j) {
            this.loginTime = j;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }

    public BasicInfo getBasicInfo() {
        return this.basicInfo;
    }

    public String getExpiryTime() {
        return this.expiryTime;
    }

    /**
     * Returns 0 when expiryTime is null or cannot be parsed, so callers cannot tell a missing
     * expiry from epoch zero.
     */
    public long getExpiryTimeMs() {
        return AccountUtil.parseTime(this.expiryTime);
    }

    public long getId() {
        return this.id;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getVipRank() {
        return this.vipRank;
    }

    public int getVipType() {
        return this.vipType;
    }

    public boolean hasFirstMonthDiscount() {
        // Nonzero means true; for example 1 or -1 both report a discount.
        return this.hasFirstMonthDiscount != 0;
    }

    /**
     * Example: with profile 6 (binary 110), bits 2 and 4 are both set, so this method and
     * hasSigned both return true.
     */
    public boolean hasGained7DaysVip() {
        return (this.profile & 2) != 0;
    }

    public boolean hasSigned() {
        return (this.profile & 4) != 0;
    }

    public boolean isAlbumSignCashBackUser() {
        return this.isAlbumSignCashBackUser;
    }

    public boolean isOperator() {
        return this.isOperator;
    }

    public boolean isPreviewModeEnabled() {
        return this.isPreviewModeEnabled;
    }

    public boolean isPunch300Account() {
        return this.isPunch300Account;
    }

    public boolean isUnicomFreeFlowAccount() {
        return this.isUnicomFreeFlowAccount;
    }

    public boolean isVip() {
        // Checks only vipType, not expiryTime, so an expired plan with a nonzero type still
        // reports VIP.
        return this.vipType != 0;
    }

    public Account setAlbumSignCashBackUser(boolean albumSignCashBackUser) {
        this.isAlbumSignCashBackUser = albumSignCashBackUser;
        return this;
    }

    /**
     * With null, the previous id is kept; otherwise id is replaced with the uid.
     */
    public Account setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
        if (basicInfo != null) {
            setId(basicInfo.uid);
        }
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained.
     */
    public void setExpiryTime(String str) {
        this.expiryTime = str;
    }

    public void setHasFirstMonthDiscount(int i) {
        this.hasFirstMonthDiscount = i;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Account setOperator(boolean operator) {
        this.isOperator = operator;
        return this;
    }

    public Account setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public Account setPreviewModeEnabled(boolean z) {
        this.isPreviewModeEnabled = z;
        return this;
    }

    /**
     * Replaces every status bit at once; callers wanting to change one flag must combine bits
     * themselves.
     */
    public Account setProfile(long profile) {
        this.profile = profile;
        return this;
    }

    public Account setPunch300Account(boolean punch300Account) {
        this.isPunch300Account = punch300Account;
        return this;
    }

    public Account setUnicomFreeFlowAccount(boolean unicomFreeFlowAccount) {
        this.isUnicomFreeFlowAccount = unicomFreeFlowAccount;
        return this;
    }

    public Account setVipRank(int i) {
        this.vipRank = i;
        return this;
    }

    public Account setVipType(int i) {
        this.vipType = i;
        return this;
    }

    public String toString() {
        return "Account{id=" + this.id + ", basicInfo=" + this.basicInfo + '}';
    }
}
