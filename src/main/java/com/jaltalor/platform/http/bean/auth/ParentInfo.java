/*
 * Holds a membership record: id, expiry and modify times as strings, two deletion flags,
 * privilege, VIP rank and type, status and profile, plus public isVip and vipExpiredAt.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * ParentInfo
 */

public class ParentInfo {
    private int id;
    private String expiry_time;
    private boolean deleted;
    private int privilege;
    private int vip_rank;
    private boolean is_deleted;
    private int vip_type;
    private String last_modify_time;
    private int status;
    private int profile;
    public boolean isVip;
    public long vipExpiredAt;//过期时间
}
