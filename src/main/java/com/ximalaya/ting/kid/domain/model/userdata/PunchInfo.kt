/*
 * Tracks one user's listening toward a punch-in threshold for an entry and reads the activity
 * phase from userProcessStatus. Local listening grows duration through addDuration, while
 * mergeWithRemote takes the server's fields but keeps the local duration, and both recompute
 * hasConditionReached.
 */
package com.ximalaya.ting.kid.domain.model.userdata

data class PunchInfo(
    val entryId: Long,
    val uid: Long,
    val coverPath: String = "",
    val activityStatus: Int = -99,
    val hasJoin: Boolean = false,
    val hasPunched: Boolean = false,
    val hasConditionReached: Boolean = false,
    val duration: Int = 0,
    val userProcessStatus: Int = 0,
    val cashOutState: Int = 0,
    val threshold: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val startTime: Long = 0,
    val endTime: Long = Long.MAX_VALUE,
    val albumType: Int=0
) {

    /**
     * Also true while activityStatus still holds its -99 default, whatever userProcessStatus is.
     */
    val isActivityNotStartYet: Boolean
        get() = userProcessStatus == 0 || activityStatus==VALUE_NOT_SET
    val isActivityOngoing: Boolean
        get() = userProcessStatus == 1
    /**
     * Status 2 (complete) and 3 (incomplete) both count as ended.
     */
    val isActivityOutdated: Boolean
        get() = userProcessStatus == 2||
                userProcessStatus == 3
    val isComplete: Boolean
        get() = userProcessStatus == 2
    val isIncomplete: Boolean
        get() = userProcessStatus == 3

    fun mergeWithRemote(punchInfo: PunchInfo): PunchInfo {
        // A record for another user is ignored, and this instance is returned unchanged.
        if (uid != punchInfo.uid) {
            return this
        }
        // Once the server reports a punch, the local duration is raised to at least the threshold:
        // duration 120 with threshold 300 gives 300, and duration 400 stays 400.
        val mergedDuration =
            if (punchInfo.hasPunched)
                duration.coerceAtLeast(punchInfo.threshold)
            else
                duration
        return PunchInfo(
            entryId = entryId,
            uid = uid,
            coverPath = punchInfo.coverPath,
            activityStatus = punchInfo.activityStatus,
            hasJoin = punchInfo.hasJoin,
            hasPunched = punchInfo.hasPunched,
            hasConditionReached = mergedDuration >= punchInfo.threshold,
            duration = mergedDuration,
            userProcessStatus = punchInfo.userProcessStatus,
            cashOutState = punchInfo.cashOutState,
            threshold = punchInfo.threshold,
            timestamp = punchInfo.timestamp,
            startTime = punchInfo.startTime,
            endTime = punchInfo.endTime,
            albumType = punchInfo.albumType
        )
    }

    /**
     * Returns a copy with value added and timestamp reset to now; for example, duration 250 plus
     * 60 against threshold 300 gives 310 and hasConditionReached true. No bound is applied to the
     * sum.
     */
    fun addDuration(value: Int): PunchInfo {
        return PunchInfo(
            entryId = entryId,
            uid = uid,
            coverPath = coverPath,
            activityStatus = activityStatus,
            hasJoin = hasJoin,
            hasPunched = hasPunched,
            hasConditionReached = duration + value >= threshold,
            duration = duration + value,
            userProcessStatus = userProcessStatus,
            cashOutState = cashOutState,
            threshold = threshold,
            timestamp = System.currentTimeMillis(),
            startTime = startTime,
            endTime = endTime,
            albumType = albumType
        )
    }

    private companion object {
        @Deprecated("")
        const val VALUE_NOT_SET = -99;
    }
}
