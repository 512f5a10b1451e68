/*
 * Item views implement this to fill themselves from bound data.
 */
package com.jaltalor.platform.ui.base.adapter;

/**
 * 描述: 用于将数据自行绑定给View的接口.
 */
public interface ItemBindable<T> {

    void bindData(int position, T item);
}
