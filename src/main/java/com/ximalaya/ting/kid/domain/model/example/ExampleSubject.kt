/*
 * Holds one subject record and moves it between Android components as a Parcelable. writeToParcel
 * writes every field in a fixed order, and the private Parcel constructor reads them back in that
 * same order. CREATOR routes the framework's rebuild requests to that constructor. The remaining
 * methods turn raw integer codes into yes/no answers by comparing them with the companion
 * constants.
 */
package com.ximalaya.ting.kid.domain.model.example

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.account.Price

data class ExampleSubject(
    var vipType: Int = 0,
    var id: Long = 0,
    var albumId: Long = 0L,
    var title: String? = null,
    var shortIntro: String? = null,
    // 专辑包含的内容总条数
    var unitCount: Int? = null,
    var joinUserCount: Int = 0,
    var status: Int? = null,

    var hasFreeUnit: Boolean = false,
    var isAuthorized: Boolean = false,
    var isFinished: Int = 0,

    var price: com.ximalaya.ting.kid.domain.model.account.Price? = null,

    var squareCoverPath: String = "",
    var coverPath: String = "",

    var richInfo: String = "",
    var speedType: Int?,
    var lockType: Int?,
    var buyNoteUrl: String?,
    // CAMP_TYPE_NORMAL 或 CAMP_TYPE_CAMP
    var campType: Int,
    var hasSignActivity: Boolean,
    var inAWordIntro: String,
    var shareUrl: String,
    var shareMiniProgramPath: String,

    //0-非签约节目
    var signType: Int,
    var signCategory:Int
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in the Parcel constructor field by field. A
     * field added, removed or reordered in only one of them shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(vipType)
        dest.writeLong(id)
        dest.writeLong(albumId)
        dest.writeString(title)
        dest.writeString(shortIntro)

        // A nullable Int is written as a presence flag and then its value. For example, null
        // writes just 0, while 5 writes 1 and then 5. The reader checks the flag before reading a
        // value.
        unitCount?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        dest.writeInt(joinUserCount)

        status?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        // Booleans travel as ints: 1 for true, 0 for false. The reader treats any non-zero value
        // as true.
        dest.writeInt(if (hasFreeUnit) 1 else 0)
        dest.writeInt(if (isAuthorized) 1 else 0)
        dest.writeInt(isFinished)
        // Price goes through Java serialization. A null price comes back as null through the
        // nullable cast.
        dest.writeSerializable(price)
        dest.writeString(squareCoverPath)
        dest.writeString(coverPath)
        dest.writeString(richInfo)

        speedType?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        lockType?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(buyNoteUrl)

        dest.writeInt(campType)
        dest.writeInt(if (hasSignActivity) 1 else 0)
        dest.writeString(inAWordIntro)
        dest.writeString(shareUrl)
        dest.writeString(shareMiniProgramPath)

        dest.writeInt(signType)
        dest.writeInt(signCategory)
    }

    /**
     * Each readString()!! matches a non-null String field that writeToParcel always writes. The
     * nullable title, shortIntro and buyNoteUrl are read without the assertion.
     */
    private constructor(parcel: Parcel) : this(
        vipType = parcel .readInt(),
        id = parcel.readLong(),
        albumId = parcel.readLong(),
        title = parcel.readString(),
        shortIntro = parcel.readString(),

        // 专辑包含的内容总条数
        unitCount = if (parcel.readInt() == 0) null else parcel.readInt(),

        joinUserCount = parcel.readInt() ,
        status = if (parcel.readInt() == 0) null else parcel.readInt(),

        hasFreeUnit = parcel.readInt() != 0,
        isAuthorized = parcel.readInt() != 0,
        isFinished = parcel.readInt(),
        price = parcel.readSerializable() as Price?,

        squareCoverPath = parcel.readString()!!,
        coverPath = parcel.readString()!!,
        richInfo = parcel.readString() !!,
        speedType = if (parcel.readInt() == 0) null else parcel.readInt(),
        lockType = if (parcel.readInt() == 0) null else parcel.readInt(),
        buyNoteUrl = parcel.readString(),
        campType = parcel.readInt(),
        hasSignActivity = parcel.readInt() != 0,
        inAWordIntro = parcel.readString()!!,
        shareUrl = parcel.readString()!!,
        shareMiniProgramPath = parcel.readString()!!,

        signType = parcel.readInt(),
        signCategory = parcel.readInt()
    )

    /**
     * Only the code 2 means finished, so the default 0 gives false.
     */
    fun isFinish(): Boolean {
        return isFinished == FINISHED_VALUE
    }

    /**
     * Codes other than 0 and 1 make both isFree and isVip return false.
     */
    fun isFree(): Boolean {
        return vipType == 0
    }

    fun isVip(): Boolean {
        return vipType == 1
    }

    /**
     * A null lockType never equals the constant, so this returns false.
     */
    fun isExampleUnlock(): Boolean {
        return lockType == EXAMPLE_LOCK_TYPE
    }

    fun isCamp(): Boolean {
        return campType == CAMP_TYPE_CAMP
    }

    /**
     * Both conditions must hold. For example, signType 3 with signCategory 2 gives true, but
     * signType 0 gives false for any category.
     */
    val isSignContent: Boolean
        get() {
            return signType != 0 && signCategory == 2
        }

    /**
     * A null speedType returns false, so fast-forward is off unless the code is 1.
     */
    fun isAllowFastForward(): Boolean {
        return speedType == ALLOW_SPEED_UP_TYPE
    }

    companion object {
        private const val FINISHED_VALUE = 2

        const val CAMP_TYPE_NORMAL = 0
        const val CAMP_TYPE_CAMP = 1

        private const val ALLOW_SPEED_UP_TYPE = 1
        private const val EXAMPLE_LOCK_TYPE = 1
        @JvmField
        val CREATOR: Parcelable.Creator<ExampleSubject> = object : Parcelable.Creator<ExampleSubject> {
            override fun createFromParcel(`in`: Parcel): ExampleSubject {
                return ExampleSubject(`in`)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ExampleSubject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
