package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumsTask;

public final class RecordPresenterBinder {

    /**
     * Assigns the field directly, so getRecordAlbums must stay visible within this package.
     */
    public static void setPresenter(RecordAlbumFragment target, UgcAlbumsTask presenter) {
        target.getRecordAlbums = presenter;
    }

}
