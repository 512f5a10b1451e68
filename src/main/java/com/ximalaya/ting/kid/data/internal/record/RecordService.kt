/*
 * Routes each record operation to a RecordManager chosen by the resource's resType, creating
 * managers lazily on first use from a registered operator configuration. Only type 1 is
 * registered, backed by LocalPictureBookOperator with no remote class, so lookups for any other
 * type fail in setupRecordManager. Local operators are built reflectively with this service's
 * context, account and child, and every manager shares the given looper.
 */
package com.ximalaya.ting.kid.data.internal.record

import android.content.Context
import android.os.Looper

import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.data.internal.record.manager.LocalOperator
import com.ximalaya.ting.kid.data.internal.record.manager.RecordManager
import com.ximalaya.ting.kid.data.internal.record.manager.RemoteOperator
import com.ximalaya.ting.kid.data.internal.record.manager.impl.local.LocalPictureBookOperator
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.record.Record

class RecordService(
    private val context: Context,
    private val looper: Looper,
    private val account: Account?,
    private val child: Child?
) : RecordHandle {

    private val TAG = RecordService::class.java.simpleName

    private val type2RecordManager = mutableMapOf<Int, RecordManager>()
    private val type2Operators = mutableMapOf<Int, OperatorConfiguration>()

    init {
        registerOperators(
            1,
            LocalPictureBookOperator::class.java
        )
    }

    private fun getRecordManager(resId: ResId): RecordManager {
        return getRecordManager(resId.resType)
    }

    /**
     * The operator class must declare a constructor taking exactly (Context, Account, Child), or
     * getDeclaredConstructor throws NoSuchMethodException; account and child may be passed as
     * null.
     */
    private fun obtainOperator(operator: Class<out LocalOperator>): LocalOperator {
        return operator.getDeclaredConstructor(
            Context::class.java,
            Account::class.java,
            Child::class.java
        ).newInstance(context, account, child)
    }

    private fun obtainRemoteOperator(operator: Class<out RemoteOperator>?): RemoteOperator? {
        return null
    }

    private fun registerOperators(
        @RecordType resType: Int,
        local: Class<out LocalOperator>,
        remote: Class<out RemoteOperator>? = null
    ) {
        type2Operators[resType] = OperatorConfiguration(local, remote)
    }

    private fun setupRecordManager(@RecordType resType: Int): RecordManager {
        // A resType that was never registered makes the !! throw NullPointerException.
        val opConfiguration = type2Operators[resType]!!
        val recordManager = RecordManager(
            looper,
            obtainOperator(opConfiguration.local),
            obtainRemoteOperator(opConfiguration.remote)
        )
        type2RecordManager[resType] = recordManager
        return recordManager
    }

    @Synchronized
    override fun clear() {
        // Iterates registered types, not created managers, so clearing also creates a manager for
        // any registered type not used yet.
        type2Operators.onEach {
            clear(it.key)
        }
    }

    override fun get(resId: ResId): Record? {
        Logger2.log(TAG, "get record $resId")
        val result = getRecordManager(resId).get(resId)
        Logger2.log(TAG, "record got $result")
        return result
    }

    override fun put(record: Record) {
        Logger2.log(TAG, "put record $record")
        getRecordManager(record.resId).put(record)
    }

    fun clear(@RecordType resType: Int) {
        getRecordManager(resType).clear()
    }

    @Synchronized
    override fun release() {
        // Only managers already created are released; the map still holds them afterwards.
        type2RecordManager.onEach {
            it.value.release()
        }
    }

    override fun remove(resId: ResId) {
        getRecordManager(resId).remove(resId)
    }

    /**
     * Synchronized so two threads asking for the same new type get one shared manager; the manager
     * calls themselves run outside this lock.
     */
    @Synchronized
    private fun getRecordManager(@RecordType resType: Int): RecordManager {
        return type2RecordManager[resType] ?: setupRecordManager(resType)
    }

    private class OperatorConfiguration(
        val local: Class<out LocalOperator>,
        val remote: Class<out RemoteOperator>? = null
    )

    override fun remove(resIds: List<ResId>) {
        /**
         * The manager is picked from the first id only, so all ids should share its resType; an
         * empty list throws IndexOutOfBoundsException.
         */
        getRecordManager(resIds[0]).remove(resIds)
    }
}
