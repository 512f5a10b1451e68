package com.velvalix.frame.diandu.core.area;

/**
 * 点读区域显示设置
 */
public class AreaConfig {

    /**
     * 是否在书页上标出可点读的区域
     */
    public static boolean showArea = true;
}
