package com.ximalaya.ting.android.xmlymmkv.d;

/**
 * 操作类型
 */
public enum OperationType {

    /**
     * 保存数据
     */
    SAVE,

    /**
     * 删除数据
     */
    DELETE,

    /**
     * 更新数据
     */
    UPDATE
}
