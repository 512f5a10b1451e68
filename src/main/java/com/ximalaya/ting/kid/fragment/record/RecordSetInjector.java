/*
 * Stores a UgcAlbumDetailTask, passed in as callback, into RecordAlbumEditFragment's
 * getRecordAlbumDetail field.
 */
package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask;

public final class RecordSetInjector {

    public static void injectCallback(RecordAlbumEditFragment target, UgcAlbumDetailTask callback) {
        target.getRecordAlbumDetail = callback;
    }
}
