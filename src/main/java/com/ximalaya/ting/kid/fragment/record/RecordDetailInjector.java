/*
 * Static setters that assign the four upload-side tasks of AlbumRecordDetailFragment, one field
 * per method, from outside the fragment. Each call only stores its argument with no checks, so a
 * null argument leaves the field null. The calls are independent and may come in any order, and
 * calling one again replaces the earlier task.
 */
package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.domain.rx.upload.AddUgcAlbumRecordsTask;
import com.ximalaya.ting.kid.domain.rx.upload.DelUgcAlbumRecordsTask;
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask;
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumRecordsTask;

public final class RecordDetailInjector {

    public static void injectAddUgcRecords(AlbumRecordDetailFragment target, AddUgcAlbumRecordsTask addUgcRecords) {
        target.addUgcRecords = addUgcRecords;
    }

    public static void injectDelUgcRecords(AlbumRecordDetailFragment target, DelUgcAlbumRecordsTask delUgcRecords) {
        target.delUgcRecords = delUgcRecords;
    }

    public static void injectAlbumDetail(AlbumRecordDetailFragment target, UgcAlbumDetailTask getRecordAlbumDetail) {
        target.getRecordAlbumDetail = getRecordAlbumDetail;
    }

    public static void injectAlbumRecords(AlbumRecordDetailFragment target, UgcAlbumRecordsTask getRecordAlbumRecords) {
        target.getRecordAlbumRecords = getRecordAlbumRecords;
    }
}
