package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.domain.model.album.PageInfo;

/**
 * Choosing one page (a range of tracks) of an album's track list.
 */
public interface PageChooser {

    interface OnPageChooseListener {
        void onPageChoose(PageInfo info);
    }
}
