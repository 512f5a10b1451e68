/*
 * Wraps the child account data, of which only the VIP flag has a getter. getData returns null when
 * the reply had no data, so check it before calling isVip.
 */
package com.jaltalor.platform.http.bean.ort;

/**
 * 获取儿童客户端信息bean
 */

public class ORTChildResult extends ORTBaseResult {

    private ORTChild data;


    public ORTChild getData() {
        return data;
    }

    public static class ORTChild {

        private boolean vip;
        private Object expireDate;
        private String picture;
        private String nickName;
        private int userId;
        private int age;
        private int vipRemainDays;
        private int level;

        public boolean isVip() {
            return vip;
        }
    }
}
