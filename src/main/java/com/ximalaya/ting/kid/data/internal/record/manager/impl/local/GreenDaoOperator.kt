/*
 * Opens the database for the given account and child and gives subclasses its DAO session. release
 * closes that database, so the session must not be used afterwards.
 */
package com.ximalaya.ting.kid.data.internal.record.manager.impl.local

import android.content.Context
import com.ximalaya.ting.kid.data.database.DatabaseHelper
import com.ximalaya.ting.kid.data.database.greendao.DaoSession
import com.ximalaya.ting.kid.data.internal.record.manager.LocalOperator
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child

abstract class GreenDaoOperator(context: Context, account: Account?, child: Child?):
    LocalOperator(context, account, child){

    private val databaseHelper = DatabaseHelper.obtain(context, account, child)
    /**
     * Fails at construction with a null-pointer error if the helper has no session.
     */
    protected val daoSession: DaoSession = databaseHelper.daoSession!!

    override fun release() {
        databaseHelper.close()
    }
}
