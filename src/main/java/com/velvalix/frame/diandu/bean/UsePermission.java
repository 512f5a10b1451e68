package com.velvalix.frame.diandu.bean;

/**
 * 使用权限查询结果。code 0 为成功；data.is_use 为 "1" 可使用测评，data.is_share 为分享权限("1" 可分享，"2" 不可分享)
 */
public class UsePermission {

    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String is_use;
        public String is_share;
    }
}
