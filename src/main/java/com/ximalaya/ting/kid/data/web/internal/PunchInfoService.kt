/*
 * Keeps per-album punch-in progress for the current account in a content provider, fills it from a
 * remote sign-detail request, and tells registered observers when it changes. The public methods
 * hand their work to one background HandlerThread, and the ContentObserver and broadcast receivers
 * run on or post to that same handler, so the observer maps, cached list and fetched-ID set are
 * only touched there. Writes go through the provider, whose change notifications call
 * notifyPunchInfoObservers and queryConditionReached, so saving a row is how observers hear about
 * it. Which listeners and receivers get registered depends on whether the code runs in the player
 * process or the main process.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import android.os.HandlerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.ProcessUtils
import com.ximalaya.ting.kid.data.web.AccountManager
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import com.ximalaya.ting.kid.data.web.internal.wrapper.PunchInfoWrapper
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.service.AccountService
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import kotlin.math.abs

class PunchInfoService(
    context: Context,
    private val accountManager: AccountManager,
    private val httpClient: WebServiceClient,
    private val urlResolver: WebUrlProvider
) {

    /**
     * Resets the daily punch rows when the device date changes, then schedules a remote refresh of
     * every watched entry. It is registered only in the player process.
     */
    inner class DateChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both tasks go to the same serial handler, so the reset runs before the delayed
            // refresh. The delay is the absolute value of nextLong modulo 60000 plus 5000, so it
            // falls between 5000 and 64999 ms. For example, a remainder of -12000 gives a delay of
            // 17000 ms.
            handler.post(this::resetDailyPunchInfo)
            // refresh from remote after a random delay so clients don't all hit the server at once
            handler.postDelayed(refreshTask, abs(Random().nextLong() % 60000) + 5000)
        }

        /**
         * Sends an update with empty ContentValues to the provider's fix-temp URI, and the
         * provider decides what changes. Failures are printed and swallowed so they do not escape
         * the posted task on the handler thread.
         */
        private fun resetDailyPunchInfo() {
            try {
                contentResolver.update(PunchInfoProvider.fixTempPunchInfoUri(), ContentValues(), null, null)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "PunchInfoService"
    }

    /**
     * Read once at construction, and init uses it to pick which receivers and listeners to
     * register.
     */
    private val isPlayerProcess = ProcessUtils.isPlayerProcess(context)

    /**
     * Cursor column indexes stay -1 until initColumnIndexes fills them from the first cursor read.
     * Only entryIdColumn is checked to tell whether they are filled.
     */
    private var userIdColumn = -1

    private var entryIdColumn = -1
    private var activityStatusColumn = -1
    private var hasJoinColumn = -1
    private var hasPunchedColumn = -1
    private var hasConditionReachedColumn = -1
    private var durationColumn = -1
    private var userProcessStatusColumn = -1
    private var cashOutStateColumn = -1
    private var thresholdColumn = -1
    private var timestampColumn = -1
    private var startTimeColumn = -1
    private var endTimeColumn = -1
    private var coverPathColumn = -1
    private var albumTypeColumn = -1

    private val dateChangedReceiver = DateChangedReceiver()

    /**
     * Backed by the HandlerThread started in init. Posted tasks run one at a time on it, which is
     * why the collections below have no locks.
     */
    private lateinit var handler: Handler
    private val contentResolver: ContentResolver

    /**
     * Holds entry IDs fetched from remote since the last clearPunchInfoTable, and
     * accumulateDuration fetches remotely only for IDs not in this set. An ID is added only after
     * a successful fetch, so a failed one is retried on the next recorded duration.
     */
    private val fetchedEntryIds = mutableSetOf<Long>()
    /**
     * Holds the current account's rows whose condition is reached, rebuilt by
     * queryConditionReached. The same list instance is handed to every
     * ConditionReachedPunchInfoObserver.
     */
    private val conditionReachedItems = mutableListOf<PunchInfo>()

    /**
     * Maps entry ID to its observers. The keys are also the entries that refreshAllRemote and
     * notifyPunchInfoObservers visit.
     */
    private val punchInfoObservers =
        mutableMapOf<Long, MutableSet<AccountService.PunchInfoObserver>>()

    private val conditionReachedObservers =
        mutableSetOf<AccountService.ConditionReachedPunchInfoObserver>()

    /**
     * Used in the player process. An account switch re-fetches every watched entry from remote.
     */
    private val accountChangeListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            handler.post(refreshTask)
        }

        override fun onAccountStateChanged() {
        }
    }

    /**
     * Registered in both processes. A punch-info-changed broadcast re-fetches from remote every
     * entry currently in conditionReachedItems.
     */
    private val punchInfoChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.post(this::fetchAllConditionReachedItemsRemote)
        }

        private fun fetchAllConditionReachedItemsRemote() {
            conditionReachedItems.forEach {
                requestRemotePunchInfo(it.entryId)
            }
        }
    }

    /**
     * Registered only in the main process. A content auth change triggers the same remote re-fetch
     * of condition-reached entries.
     */
    private val contentAuthReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.post(this::fetchAllConditionReachedItemsRemote)
        }

        private fun fetchAllConditionReachedItemsRemote() {
            conditionReachedItems.forEach {
                requestRemotePunchInfo(it.entryId)
            }
        }
    }

    /**
     * Created in init with the handler, so onChange runs on the handler thread and then pushes
     * fresh rows to both kinds of observer.
     */
    private val punchInfoContentObserver: ContentObserver
    private val refreshTask: Runnable

    /**
     * Used in the main process. An account switch re-reads the condition-reached rows from the
     * provider for the new account, with no remote call.
     */
    private val conditionAccountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            handler.post(this@PunchInfoService::queryConditionReached)
        }

        override fun onAccountStateChanged() {
        }
    }

    /**
     * The handler is created first because the ContentObserver and every posted task depend on it.
     */
    init {
        val handlerThread = HandlerThread(PunchInfoService::class.java.simpleName).apply {
            start()
        }
        handler = Handler(handlerThread.looper)
        contentResolver = context.contentResolver
        punchInfoContentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                notifyPunchInfoObservers()
                queryConditionReached()
            }
        }
        refreshTask = Runnable { refreshAllRemote() }

        // The player process also clears outdated rows once at startup through
        // scheduleClearPunchInfo.
        if (isPlayerProcess) {
            context.registerReceiver(
                dateChangedReceiver,
                IntentFilter(Intent.ACTION_DATE_CHANGED)
            )
            scheduleClearPunchInfo()
            accountManager.addAccountListener(accountChangeListener)
        } else if (ProcessUtils.isMainProcess(context)) {
            accountManager.addAccountListener(conditionAccountListener)
            LocalBroadcastManager.getInstance(context).registerReceiver(
                contentAuthReceiver,
                IntentFilter().apply {
                    addAction("action.content_auth_changed")
                }
            )
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
            punchInfoChangedReceiver,
            IntentFilter().apply {
                addAction("action.punch_info_changed")
            }
        )
        // The provider announces every write on its notification URI, so this observer hears them
        // all.
        contentResolver.registerContentObserver(
            PunchInfoProvider.notificationUri(),
            true,
            punchInfoContentObserver
        )
    }

    /**
     * Runs on the handler. If the entry has not been fetched since the last clear, the remote
     * request runs first and saves its merged row, so the duration is then added to that row. If
     * no row for today exists after that, for example because the request failed, the duration is
     * dropped.
     */
    private fun accumulateDuration(entryId: Long, accountId: Long, duration: Int) {
        if (!fetchedEntryIds.contains(entryId)) {
            requestRemotePunchInfo(entryId)
        }
        queryLocalPunchInfo(accountId, entryId)?.let {
            savePunchInfo(it.addDuration(duration))
        }
    }

    /**
     * Rebuilds conditionReachedItems from the provider for the current account, then notifies
     * every condition observer. When the query fails or returns nothing, the observers get an
     * empty list.
     */
    private fun queryConditionReached() {
        Logger2.debug(TAG, "refresh hasConditionReached field...")

        conditionReachedItems.clear()
        try {
            contentResolver.query(
                PunchInfoProvider.conditionReachedItemsUri(getCurrentAccountId()),
                null,
                null,
                null,
                null
            )?.let {
                while (it.moveToNext()) {
                    conditionReachedItems.add(it.readPunchInfo())
                }
                it.close()
            }
            Logger2.debug(TAG, "conditionReachedItems: $conditionReachedItems")
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        for (observer in conditionReachedObservers) {
            observer.onConditionReachedPunchInfoChanged(conditionReachedItems)
        }
    }

    /**
     * Sends each watched entry's local row for today and the current account. A default PunchInfo
     * is sent instead when there is no account, no row, or only a row from another day.
     */
    private fun notifyPunchInfoObservers() {
        for ((entryId, observers) in punchInfoObservers) {
            var info = queryLocalPunchInfo(getCurrentAccountId(), entryId)
            if (info == null) {
                info = PunchInfo(entryId, getCurrentAccountId())
            }
            for (observer in observers) {
                observer.onPunchInfoChanged(info!!)
            }
        }
    }

    private fun removeConditionReachedObserver(observer: AccountService.ConditionReachedPunchInfoObserver) {
        conditionReachedObservers.remove(observer)
    }

    /**
     * An emptied set stays in the map, so its key is still visited by refreshAllRemote and
     * notifyPunchInfoObservers.
     */
    private fun removePunchInfoObserver(entryId: Long, observer: AccountService.PunchInfoObserver) {
        punchInfoObservers[entryId]?.remove(observer)
    }

    /**
     * Shifts UTC millis by the default zone's offset before dividing by 86400000, which gives a
     * local day number. For example, with an offset of 28800000 ms, 57600000 ms becomes 86400000
     * and lands on day 1, while plain division would give day 0.
     */
    private fun Long.toEpochDay(): Long {
        return (this + TimeZone.getDefault().getOffset(this)) / 86400000
    }

    /**
     * Rows without a positive uid are not written. The URI uses the current account ID, while the
     * user_id column takes info.uid. The keys put here are the same column names that
     * initColumnIndexes reads back.
     */
    private fun savePunchInfo(info: PunchInfo) {
        if (info.uid <= 0) {
            return
        }
        Logger2.debug(TAG, "update punchInfo: $info")

        contentResolver.insert(
            PunchInfoProvider.punchInfoUri(getCurrentAccountId(), info.entryId),
            ContentValues().apply {
                put("entry_id", info.entryId)
                put("user_id", info.uid)
                put("cover_path", info.coverPath)
                put("activityStatus", info.activityStatus)
                put("cashOutState", info.cashOutState)
                put("duration_", info.duration)
                put("hasConditionReached", if (info.hasConditionReached) 1 else 0)
                put("hasJoin", if (info.hasJoin) 1 else 0)
                put("hasPunched", if (info.hasPunched) 1 else 0)
                put("threshold", info.threshold)
                put("ts_", info.timestamp)
                put("ts_start", info.startTime)
                put("ts_end", info.endTime)
                put("userProcessStatus", info.userProcessStatus)
                put("album_type", info.albumType)
            }
        )
    }

    /**
     * Runs as refreshTask and makes one blocking remote request per watched entry, one after
     * another on the handler thread.
     */
    private fun refreshAllRemote() {
        for (entryId in punchInfoObservers.keys) {
            requestRemotePunchInfo(entryId)
        }
    }

    /**
     * A duplicate observer is ignored. The first observer triggers a fresh query, which notifies
     * all observers including this one, while later observers get the cached list at once.
     */
    private fun addConditionReachedObserver(observer: AccountService.ConditionReachedPunchInfoObserver) {
        if (conditionReachedObservers.contains(observer)) {
            return
        }
        conditionReachedObservers.add(observer)
        if (conditionReachedObservers.size == 1) {
            queryConditionReached()
        } else {
            observer.onConditionReachedPunchInfoChanged(conditionReachedItems)
        }
    }

    /**
     * The observer is answered right away with today's local row or a default, before it is added.
     * A remote request is made only when it becomes the sole observer in the entry's set, and that
     * request's save reaches all observers through the content observer.
     */
    private fun addPunchInfoObserver(entryId: Long, observer: AccountService.PunchInfoObserver) {
        if (punchInfoObservers[entryId] == null) {
            punchInfoObservers[entryId] = mutableSetOf()
        }
        if (punchInfoObservers[entryId]!!.contains(observer)) {
            return
        }

        Logger2.debug(TAG, "addPunchInfoObserver...")

        val info = PunchInfo(entryId, getCurrentAccountId())
        val local = queryLocalPunchInfo(getCurrentAccountId(), entryId)
        observer.onPunchInfoChanged(local ?: info)

        punchInfoObservers[entryId]!!.add(observer)
        if (punchInfoObservers[entryId]!!.size == 1) {
            requestRemotePunchInfo(entryId)
        }
    }

    private fun scheduleClearPunchInfo() {
        handler.post(this::clearPunchInfoTable)
    }

    /**
     * Forgetting the fetched IDs makes the next recorded duration for each entry fetch from remote
     * again. Which rows count as outdated is up to the provider's clear URI.
     */
    private fun clearPunchInfoTable() {
        fetchedEntryIds.clear()
        try {
            contentResolver.delete(PunchInfoProvider.clearOutdatedPunchInfoUri(), null, null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // runs the action on the handler thread and waits for its result
    private fun <T> runOnHandlerBlocking(action: () -> T): T {
        // Must not be called on the handler thread itself, because the posted block could never
        // run while that thread waits on the latch. The result and any exception are carried out
        // of the block and returned or rethrown on the caller. The countDown and await pair also
        // makes the values written on the handler thread visible here.
        var result: T? = null
        var exception: Throwable? = null
        val latch = CountDownLatch(1)
        handler.post {
            try {
                result = action.invoke()
            } catch (e: Throwable) {
                exception = e
            }
            latch.countDown()
        }
        latch.await()

        if (exception != null) {
            throw exception!!
        }
        return result!!
    }

    /**
     * Returns 0 when there is no account, and queryLocalPunchInfo treats any ID of 0 or less as
     * having no local data.
     */
    private fun getCurrentAccountId(): Long {
        return accountManager.getAccount()?.id ?: 0L
    }

    /**
     * Returns a row only when one exists for this account and entry and its timestamp falls on
     * today's local day. A stale row, a missing row, a non-positive account or a failed query all
     * give null.
     */
    private fun queryLocalPunchInfo(accountId: Long, entryId: Long): PunchInfo? {
        if (accountId <= 0) {
            return null
        }
        try {
            contentResolver.query(
                PunchInfoProvider.punchInfoUri(accountId, entryId),
                null,
                null,
                null,
                null
            )?.let {
                var info: PunchInfo? = null
                if (it.moveToFirst()) {
                    info = it.readPunchInfo()
                    Logger2.debug(TAG, "get local punch info: $info")
                }
                it.close()

                if (info?.timestamp?.isSameDay(System.currentTimeMillis()) == true) {
                    Logger2.debug(TAG, "check local punch info: success!")
                    return info
                } else {
                    Logger2.debug(TAG, "check local punch info: failure!")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Makes a blocking network call on the handler thread. On success the parsed result is merged
     * with today's local row when one exists, saved, and the entry is marked fetched. Any failure
     * is printed and a default PunchInfo is returned without saving or marking.
     */
    private fun requestRemotePunchInfo(entryId: Long): PunchInfo {
        Logger2.debug(TAG, "query from remote: $entryId")

        val params = mapOf("albumId" to entryId)
        return try {
            val response = httpClient.executeGet(urlResolver.queryAlbumSignDetailUrl(), params)
            var info = object : BaseTingService.ResponseParser<PunchInfo, PunchInfoWrapper>(
                response
            ) {
                override fun transform(wrapper: PunchInfoWrapper): PunchInfo {
                    return wrapper.toPunchInfo(getCurrentAccountId())
                }
            }.parse()
            queryLocalPunchInfo(getCurrentAccountId(), entryId)?.let {
                info = it.mergeWithRemote(info)
            }

            savePunchInfo(info)
            fetchedEntryIds.add(entryId)
            info
        } catch (e: Throwable) {
            e.printStackTrace()
            PunchInfo(entryId, getCurrentAccountId())
        }
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a row. Integer
     * flag columns count as true only when they equal 1.
     */
    private fun Cursor.readPunchInfo(): PunchInfo {
        initColumnIndexes()

        val entryId = getLong(entryIdColumn)
        val userId = getLong(userIdColumn)
        val coverPath = getString(coverPathColumn)
        val activityStatus = getInt(activityStatusColumn)
        val hasJoin = getInt(hasJoinColumn) == 1
        val hasPunched = getInt(hasPunchedColumn) == 1
        val hasConditionReached = getInt(hasConditionReachedColumn) == 1
        val duration = getInt(durationColumn)
        val userProcessStatus = getInt(userProcessStatusColumn)
        val cashOutState = getInt(cashOutStateColumn)
        val threshold = getInt(thresholdColumn)
        val timestamp = getLong(timestampColumn)
        val startTime = getLong(startTimeColumn)
        val endTime = getLong(endTimeColumn)
        val albumType = getInt(albumTypeColumn)

        return PunchInfo(
            entryId = entryId,
            uid = userId,
            coverPath = coverPath,
            activityStatus = activityStatus,
            hasPunched = hasPunched,
            hasConditionReached = hasConditionReached,
            hasJoin = hasJoin,
            duration = duration,
            userProcessStatus = userProcessStatus,
            cashOutState = cashOutState,
            threshold = threshold,
            timestamp = timestamp,
            startTime = startTime,
            endTime = endTime,
            albumType = albumType
        )
    }

    /**
     * Indexes are resolved once, from the first cursor seen, and reused for every later cursor.
     * Every provider query read here therefore needs the same column layout.
     */
    private fun Cursor.initColumnIndexes() {
        if (entryIdColumn < 0) {
            entryIdColumn = getColumnIndex("entry_id")
            userIdColumn = getColumnIndex("user_id")
            activityStatusColumn = getColumnIndex("activityStatus")
            cashOutStateColumn = getColumnIndex("cashOutState")
            durationColumn = getColumnIndex("duration_")
            hasConditionReachedColumn =
                getColumnIndex("hasConditionReached")
            hasJoinColumn = getColumnIndex("hasJoin")
            hasPunchedColumn = getColumnIndex("hasPunched")
            thresholdColumn = getColumnIndex("threshold")
            timestampColumn = getColumnIndex("ts_")
            userProcessStatusColumn = getColumnIndex("userProcessStatus")
            coverPathColumn = getColumnIndex("cover_path")
            startTimeColumn = getColumnIndex("ts_start")
            endTimeColumn = getColumnIndex("ts_end")
            albumTypeColumn = getColumnIndex("album_type")
        }
    }

    /**
     * Both a gap under 86400000 ms and equal local day numbers are required. For example, 10 ms
     * before and 10 ms after local midnight are only 20 ms apart but fall on different days, so
     * the result is false.
     */
    private fun Long.isSameDay(other: Long): Boolean {
        return (abs(this - other) < 86400000L) && (toEpochDay() == other.toEpochDay())
    }

    /**
     * The account ID is read on the calling thread and captured, so the duration goes to the
     * account that was current at the call, even if it changes before the task runs. Durations of
     * zero or less and a missing account are dropped.
     */
    fun recordPunchDuration(entryId: Long, duration: Int) {
        val accountId = getCurrentAccountId()
        if (accountId <= 0 || duration <= 0) {
            return
        }
        Logger2.debug(TAG, "recordPunchInfo: $entryId, $duration")
        handler.post {
            accumulateDuration(entryId, accountId, duration)
        }
    }

    fun removeConditionReachedObserverPublic(observer: AccountService.ConditionReachedPunchInfoObserver) {
        handler.post {
            removeConditionReachedObserver(observer)
        }
    }

    /**
     * Entry IDs of 0 or less are rejected before posting, and addPunchInfoObserverPublic has the
     * same check.
     */
    fun removePunchInfoObserverPublic(entryId: Long, observer: AccountService.PunchInfoObserver) {
        if (entryId <= 0) {
            Logger2.error(TAG, "illegal entry id!")
            return
        }
        handler.post {
            removePunchInfoObserver(entryId, observer)
        }
    }

    /**
     * The change is posted, so the observer is called back later on the handler thread, not during
     * this call.
     */
    fun addConditionReachedObserverPublic(observer: AccountService.ConditionReachedPunchInfoObserver) {
        handler.post {
            addConditionReachedObserver(observer = observer)
        }
    }

    fun addPunchInfoObserverPublic(entryId: Long, observer: AccountService.PunchInfoObserver) {
        if (entryId <= 0) {
            Logger2.error(TAG, "illegal entry id!")
            return
        }
        handler.post {
            addPunchInfoObserver(entryId = entryId, observer = observer)
        }
    }

    /**
     * Blocks the caller until the handler answers. A default PunchInfo is returned when there is
     * no row for today.
     */
    fun getPunchInfo(entryId: Long): PunchInfo {
        return runOnHandlerBlocking {
            queryLocalPunchInfo(getCurrentAccountId(), entryId)
                ?: PunchInfo(entryId, getCurrentAccountId())
        }
    }
}
