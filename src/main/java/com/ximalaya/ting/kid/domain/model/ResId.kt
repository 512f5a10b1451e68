/*
 * Identifies a resource by type and id, plus group, subgroup and bound ids that default to 0 when
 * absent. It can be passed through a Parcel or through Java serialization. writeToParcel writes
 * the five fields in declaration order, and the companion CREATOR reads them back in the same
 * order. As a data class, equality compares all five fields.
 */
package com.ximalaya.ting.kid.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 资源id
 *
 * @param resType    资源类型 @see [RES_TYPE_PICTURE_BOOK]等RES_TYPE_XXX
 * @param id         资源的id
 * @param groupId    资源组的id，当资源为某个资源组的子资源时，存在groupId
 * @param subGroupId 资源组的子组id，当资源为资源组->子组的某个资源时，存在subGroupId
 * @param bindId     本资源关联的另一资源的id
 *
 */
@SuppressLint("ParcelCreator")
data class ResId @JvmOverloads constructor(
    val resType: Int, val id: Long, val groupId: Long = 0, val subGroupId: Long = 0, val bindId:Long = 0
) : Parcelable, Serializable
{

    override fun describeContents(): Int {
        return 0
    }

    // Writes one Int and then four Longs. createFromParcel must read them in this same order, or
    // the values will shift into the wrong fields.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.resType)
        dest.writeLong(id)
        dest.writeLong(this.groupId)
        dest.writeLong(this.subGroupId)
        dest.writeLong(this.bindId)
    }

    companion object {

        //id为绘本id(albumId)
        const val RES_TYPE_PICTURE_BOOK = 1
        //id为课程相关id(courseId)
        const val RES_TYPE_COURSE = 2
        //id为测评id(quizId)
        const val RES_TYPE_QUIZ = 3
        //id为专辑id(albumId)
        const val RES_TYPE_ALBUM = 4
        //id为专辑内声音id(trackId)
        const val RES_TYPE_MEDIA_OF_ALBUM = 6
        //id为课程相关id(courseId)
        const val RES_TYPE_EXEMPLARY_COURSE = 5
        //id为阅读id
        const val RES_TYPE_READ = 7


        //id可为绘本id(albumId),trackId(声音资源Id)
        const val RES_TYPE_MEDIA = 100000
        //id可为绘本id(albumId),trackId(声音资源Id),quizId
        const val RES_TYPE_COMMON_RES = 100001
        //id可为绘本id(albumId),quizId
        const val RES_ORT = 100002
        //id为专辑id(albumId)
        const val RES_PEP = 100003
        //id为专辑id(albumId)
        const val RES_VIP = 100004



        /**
         * A fixed value, so serialized instances stay readable as long as the field layout does
         * not change.
         */
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<ResId> {
            override fun createFromParcel(source: Parcel): ResId {
                return ResId(source.readInt(),source.readLong(), source.readLong(), source.readLong(), source.readLong())
            }

            override fun newArray(size: Int): Array<ResId?> {
                return arrayOfNulls(size)
            }
        }
    }


}
