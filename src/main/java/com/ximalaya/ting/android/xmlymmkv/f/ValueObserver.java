package com.ximalaya.ting.android.xmlymmkv.f;

/**
 * 数据变化观察者
 *
 */
public interface ValueObserver {
    /**
     * 数据变化了
     *
     * @param data   变化的数据
     * @param desc   描述
     * @param status 状态
     */
    void onValueChanged(String data, Object desc, int status);
}
