/*
 * Moves PRViewActivity to the page stored on the tapped thumbnail, ignoring the adapter position.
 * It then calls showBottomBar(true) so the bar stays shown after the jump.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.adapter.ThumbnailAdapter;
import com.velvalix.frame.diandu.bean.ThumbnailBean;

/**
 * Turns to the tapped page and keeps the bar up.
 */
final class ThumbnailClickListener implements ThumbnailAdapter.OnItemClickListener {

    private final PRViewActivity activity;

    ThumbnailClickListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ThumbnailBean thumbnail, int position) {
        activity.gotoPage(thumbnail.getPage());
        activity.showBottomBar(true);
    }
}
