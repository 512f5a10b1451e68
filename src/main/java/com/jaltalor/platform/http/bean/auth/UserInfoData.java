/*
 * Holds a user's kind, id, nickname, avatar URL, verified and VIP flags and VIP expiry, with no
 * accessors.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * UserInfoData
 */

public class UserInfoData {
    private String kind;
    private long id;
    private String nickname;
    private String avatar_url;
    private boolean is_verified;
    private boolean is_vip;
    private long vip_expired_at;
}
