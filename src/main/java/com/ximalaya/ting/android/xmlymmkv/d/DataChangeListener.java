package com.ximalaya.ting.android.xmlymmkv.d;

/**
 * 数据发生变化的回调
 */
public interface DataChangeListener {
    /**
     * 数据保存的回调
     */
    void onSave(String key, Object value);

    /**
     * 数据删除的回调
     */
    void onDelete(String key, Object value);
}
