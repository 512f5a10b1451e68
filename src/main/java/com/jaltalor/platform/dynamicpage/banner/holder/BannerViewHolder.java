/*
 * Implementations build a page view in createView, then fill it in bindData with the item for a
 * given position.
 */
package com.jaltalor.platform.dynamicpage.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {

    /**
     * 创建item view
     */
    View createView(Context context);

    /**
     * 绑定数据
     */
    void bindData(Context context, int position, T data);

}
