package com.ximalaya.ting.autolayout;

import android.content.Context;

import com.ximalaya.ting.autolayout.design.DesignSizeSupport;

/**
 * 用于计算缩放因子的计算器
 */
public interface Calculator {

    /**
     * @param context Context
     * @param params  提供设备尺寸信息的目标
     * @return 缩放因子
     */
    float computeScale(Context context, DesignSizeSupport params);

}
