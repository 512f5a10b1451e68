/*
 * Stores picture-book records in the account and child database, one row per book. get looks up by
 * the BookId column, while put and both removes work by primary key. All calls run on the thread
 * that invokes them, which under RecordManager is its looper thread.
 */
package com.ximalaya.ting.kid.data.internal.record.manager.impl.local

import android.content.Context
import com.ximalaya.ting.kid.data.database.greendao.PictureBookRecordEntityDao
import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord
import com.ximalaya.ting.kid.domain.model.record.Record

class LocalPictureBookOperator(context: Context, account: Account?, child: Child?):GreenDaoOperator(
    context,
    account,
    child){

    private val pictureBookRecordEntityDao = daoSession.pictureBookRecordEntityDao

    override fun clear() {
        pictureBookRecordEntityDao.deleteAll()
    }

    override fun get(resId: ResId): Record? {
        val condition = pictureBookRecordEntityDao.queryBuilder()
            .where(PictureBookRecordEntityDao.Properties.BookId.eq(resId.id))
            .build()
        // unique() gives null when no row matches, so get returns null for an unknown book.
        val entity = condition.unique()
        return entity?.convert()
    }

    override fun put(record: Record) {
        // Only PictureBookRecord is accepted; any other Record type fails the cast. An existing
        // row with the same key is overwritten.
        pictureBookRecordEntityDao.insertOrReplace(PictureBookRecordEntity.from(record as PictureBookRecord))
    }

    override fun remove(resId: ResId) {
        pictureBookRecordEntityDao.deleteByKey(resId.id)
    }

    override fun remove(resIds: List<ResId>) {
        // All ids are deleted in one transaction.
        pictureBookRecordEntityDao.deleteByKeyInTx(resIds.map { it.id })
    }

}
