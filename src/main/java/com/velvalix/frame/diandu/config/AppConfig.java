package com.velvalix.frame.diandu.config;

/**
 * 点读模块运行配置：接入方的 appKey、用户信息与功能开关
 */
public class AppConfig {

    /**
     * 接入方 appKey
     */
    public static String appKey;

    /**
     * 是否走中心服务接口
     */
    public static boolean isCenter;
}
