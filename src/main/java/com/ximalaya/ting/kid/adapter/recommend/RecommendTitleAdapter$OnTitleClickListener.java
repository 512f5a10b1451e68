/*
 * Callback invoked with the theme item whose title was tapped.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import com.ximalaya.ting.kid.domain.model.column.ThemeItem;

public interface RecommendTitleAdapter$OnTitleClickListener {
        void onTitleClick(ThemeItem themeItem);
    }
