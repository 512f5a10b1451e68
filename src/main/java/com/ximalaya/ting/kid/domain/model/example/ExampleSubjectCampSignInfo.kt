/*
 * Holds a sign-in camp's state and passes it between Android components as a Parcel. writeToParcel
 * writes the fields in a fixed order, and CREATOR reads them back in that same order, so the two
 * must change together. The nullable signDetails and rule are each written after a 0/1 presence
 * flag, and the list is also written after its size. The nested Rule and SignDetail types parcel
 * themselves the same way, and the outer writer writes them inline.
 */
package com.ximalaya.ting.kid.domain.model.example

import android.os.Parcel
import android.os.Parcelable

data class ExampleSubjectCampSignInfo(
    val activityId: Long,
    val activityOpenRule: Int,
    val signStatus: Int,
    val todayHasSign: Int,
    val cashBackTotalCount: Int,
    val signCount: Int,
    val startTime: String?,
    val endTime: String?,
    val signDetails: List<SignDetail>?,
    val rule: Rule?
) : Parcelable {

    /**
     * True only when todayHasSign is exactly 1, so any other value, such as 0 or 2, counts as not
     * signed today.
     */
    fun signToday() = todayHasSign == 1

    /**
     * True only when activityOpenRule equals 2, and false for every other value.
     */
    fun startByUser() = activityOpenRule == 2

    companion object {

        const val STATUS_NO_JOIN = 0
        const val STATUS_NOT_BEGUN = 1
        const val STATUS_DOING = 2
        const val STATUS_DONE = 3
        const val STATUS_FAILURE = 4

        @JvmField
        val CREATOR = object : Parcelable.Creator<ExampleSubjectCampSignInfo> {
            override fun createFromParcel(parcel: Parcel): ExampleSubjectCampSignInfo {
                // Reads must mirror writeToParcel step for step. For a two-item list the parcel
                // holds flag 1, size 2, then two SignDetail records. A flag of 0 yields null, and
                // no size is read.
                return ExampleSubjectCampSignInfo(
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                        ArrayList<SignDetail>(size).also { list ->
                            for (i in 0 until size) {
                                // Each SignDetail.CREATOR call consumes one long, one string and
                                // one int, so the next element starts right after the previous
                                // one.
                                list.add(
                                    SignDetail.CREATOR
                                        .createFromParcel(parcel)
                                )
                            }
                        }
                    },
                    if (parcel.readInt() == 0) null else Rule.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ExampleSubjectCampSignInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(activityId)
        parcel.writeInt(activityOpenRule)
        parcel.writeInt(signStatus)
        parcel.writeInt(todayHasSign)
        parcel.writeInt(cashBackTotalCount)
        parcel.writeInt(signCount)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        // The flag keeps null apart from empty. Null writes just 0, while an empty list writes 1
        // then size 0.
        if (signDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(signDetails.size)
            signDetails.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (rule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Rule is written inline without any type header, so the reader must call Rule.CREATOR
            // directly after seeing flag 1.
            rule.writeToParcel(parcel, flags)
        }
    }

    data class Rule(
        val title: String,
        val text: String
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Rule> {
                override fun createFromParcel(parcel: Parcel): Rule {
                    // The !! relies on writeToParcel never writing null here, which holds because
                    // title and text are non-null properties.
                    return Rule(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Rule?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class SignDetail(
        val unitId: Long,
        val signTime: String?,
        val unitStatus: Int
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(unitId)
            parcel.writeString(signTime)
            parcel.writeInt(unitStatus)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SignDetail> {
                override fun createFromParcel(parcel: Parcel): SignDetail {
                    // The order long, string, int must match SignDetail.writeToParcel exactly, or
                    // every later field in the outer parcel shifts.
                    return SignDetail(
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<SignDetail?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
