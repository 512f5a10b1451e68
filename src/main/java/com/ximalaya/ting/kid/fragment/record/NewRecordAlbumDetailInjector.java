/*
 * Static setters that each write one task into a field of NewRecordAlbumDetailFragment, so its
 * three record-list tasks can be assigned from outside the class; injectRouter's argument, for
 * example, is stored in getUnrecordedRecords.
 */
package com.ximalaya.ting.kid.fragment.record;

import com.ximalaya.ting.kid.domain.rx.recommend.AllRecordTypesTask;
import com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeOneTask;
import com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeTwoTask;

public final class NewRecordAlbumDetailInjector {

    public static void injectPresenter(NewRecordAlbumDetailFragment target, AllRecordTypesTask presenter) {
        target.getAllRecords = presenter;
    }

    public static void injectDataSource(NewRecordAlbumDetailFragment target, RecordTypeOneTask dataSource) {
        target.getRecordedRecords = dataSource;
    }

    public static void injectRouter(NewRecordAlbumDetailFragment target, RecordTypeTwoTask router) {
        target.getUnrecordedRecords = router;
    }
}
