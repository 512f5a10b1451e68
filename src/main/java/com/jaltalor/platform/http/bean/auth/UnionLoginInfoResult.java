/*
 * Wraps a union login reply whose data.user_info holds access and refresh tokens, uid, logo,
 * nickname and cookie; hasSuccess treats code 0 as success.
 */
package com.jaltalor.platform.http.bean.auth;

import com.jaltalor.platform.http.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * UnionLoginInfoResult
 */

public class UnionLoginInfoResult extends BaseResult {
    public Result data;

    /**
     * Returns null when data is absent, and user_info itself may also be null, so callers must
     * check before use.
     */
    public UnionLoginInfo getUserInfo() {
        if (data == null) {
            return null;
        }
        return data.userInfo;
    }

    @Override
    public boolean hasSuccess() {
        return getCode() == 0;
    }

    public static class Result {
        @SerializedName("user_info")
        private UnionLoginInfo userInfo;
    }

    public static class UnionLoginInfo {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("refresh_token")
        private String refreshToken;
        @SerializedName("uid")
        private Integer uid;
        @SerializedName("logo_pic")
        private String logoPic;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("cookie")
        private String cookie;
    }
}
