/*
 * Callback invoked with the theme item whose image was tapped.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import com.ximalaya.ting.kid.domain.model.column.ThemeItem;

public interface FocusImgAdapter$OnFocusImgClickListener {
        void onImgClick(ThemeItem themeItem);
    }
