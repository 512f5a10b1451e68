/*
 * Describes one playback request for a resource, with a background flag, start position, reset,
 * restore-only and isZh flags. Equality and hashing cover all six fields, so two requests built
 * from the same values match. The class is Parcelable: writeToParcel and CREATOR must handle the
 * fields in the same order, with each Boolean stored as an Int of 1 or 0.
 */
package com.ximalaya.ting.kid.playing

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.ResId

class PlayingRequest(
    private val resId: ResId,
    private val isInBackground: Boolean,
    private val startPosition: Int,
    private val reset: Boolean,
    private val restoreOnly: Boolean,
    private val isZh: Boolean,

) : Parcelable {

    /**
     * Shortest form: foreground, position 0 and reset true, then through the next constructor
     * restoreOnly false and isZh true.
     */
    constructor(resId: ResId) : this(resId, false, 0, true)

    /**
     * Fills restoreOnly with false and isZh with true, so callers of this form cannot set either
     * flag.
     */
    constructor(resId: ResId, isInBackground: Boolean, startPosition: Int, reset: Boolean) : this(resId, isInBackground, startPosition, reset, false, true)




    fun getResId(): ResId {
        return resId
    }

    fun isInBackground(): Boolean {
        return isInBackground
    }

    fun getStartPosition(): Int {
        return startPosition
    }

    fun isRestoreOnly(): Boolean {
        return restoreOnly
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PlayingRequest) {
            return false
        }
        val request = other
        // ResId is compared with its own equals, not by reference.
        if (this.resId != request.resId) {
            return false
        }
        if (this.isInBackground != request.isInBackground) {
            return false
        }
        if (this.startPosition != request.startPosition) {
            return false
        }
        if (this.reset != request.reset) {
            return false
        }
        if (this.restoreOnly != request.restoreOnly) {
            return false
        }
        return this.isZh == request.isZh
    }

    /**
     * Folds the fields with the usual multiply-by-31 scheme, Booleans as 1 or 0, and Int overflow
     * simply wraps. For example, a resId hash of 0, all flags false and startPosition 5 gives
     * 5*31*31*31 = 148955.
     */
    override fun hashCode(): Int {
        return (((((((this.resId.hashCode() * 31 +
                (if (this.isInBackground) 1 else 0)) * 31 +
                this.startPosition) * 31 +
                (if (this.reset) 1 else 0)) * 31 +
                (if (this.restoreOnly) 1 else 0)) * 31) +
                (if (this.isZh) 1 else 0)))
    }

    override fun toString(): String {
        return "PlayingRequest(resId=" + this.resId + ", inBackground=" + this.isInBackground +
                ", startPosition=" + this.startPosition + ", reset=" + this.reset +
                ", restoreOnly=" + this.restoreOnly + ", isZh=" + this.isZh + ")"
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in createFromParcel; changing one without the other
     * scrambles the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.resId, flags)
        dest.writeInt(if (this.isInBackground) 1 else 0)
        dest.writeInt(this.startPosition)
        dest.writeInt(if (this.reset) 1 else 0)
        dest.writeInt(if (this.restoreOnly) 1 else 0)
        dest.writeInt(if (this.isZh) 1 else 0)
    }


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlayingRequest?> = object : Parcelable.Creator<PlayingRequest?> {
            override fun createFromParcel(`in`: Parcel): PlayingRequest {
                // Arguments are evaluated left to right, so the reads follow the write order. This
                // class's loader is used to find the ResId class, and !! throws if a null resId
                // was read.
                val request = PlayingRequest(`in`.readParcelable(PlayingRequest::class.java.classLoader)!!,
                    `in`.readInt() != 0,
                    `in`.readInt(), `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0)
                return request
            }

            override fun newArray(size: Int): Array<PlayingRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
