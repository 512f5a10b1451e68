/*
 * Items implement this to choose their view type in MultiRecyclerAdapter.
 */
package com.jaltalor.platform.ui.base.adapter;

/**
 * 描述: 用于多种View样式的方法接口
 */
public interface MultiItem {
    int getViewType();
}
