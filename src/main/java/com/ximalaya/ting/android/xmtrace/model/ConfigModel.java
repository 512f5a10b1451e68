package com.ximalaya.ting.android.xmtrace.model;

/**
 * 埋点配置
 */
public class ConfigModel {

    /**
     * 运行时资源数据, 随事件上报
     */
    public static class GRes {
    }
}
