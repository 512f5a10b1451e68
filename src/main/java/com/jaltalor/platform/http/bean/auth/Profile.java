/*
 * Maps a user profile from the JSON keys named in SerializedName and exposes the avatar, id,
 * nickname and VIP expiry. equals and hashCode let profiles be compared by value or used as hash
 * keys.
 */
package com.jaltalor.platform.http.bean.auth;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Profile
 */

public class Profile {
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("is_verified")
    private boolean isVerified;
    @SerializedName("is_vip")
    private boolean isVip;
    @SerializedName("kind")
    private String kind;
    @SerializedName("id")
    private long id;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("vip_expired_at")
    private long vipExpiredAt;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public long getVipExpiredAt() {
        return vipExpiredAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Profile profile = (Profile) o;
        // isVerified is left out of both equals and hashCode, so two profiles that differ only in
        // verification compare equal. Keep the two field lists in step, or equal objects could
        // hash differently.
        return isVip == profile.isVip &&
                vipExpiredAt == profile.vipExpiredAt &&
                id == profile.id &&
                Objects.equals(avatarUrl, profile.avatarUrl) &&
                Objects.equals(kind, profile.kind) &&
                Objects.equals(nickname, profile.nickname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(avatarUrl, kind, isVip, nickname, vipExpiredAt, id);
    }
}
