/*
 * Holds one age group's pages and carries them across Android Parcels. writeToParcel writes the
 * two ids, the two names, a count, and then each PageCard's fields. The Parcel constructor reads
 * them back in exactly that order, and PageCard uses the same write-then-read-in-order scheme for
 * its eight fields. toAgeGroup copies the first four fields into an AgeGroup and leaves the pages
 * out.
 */
package com.ximalaya.ting.kid.domain.model.column

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class AgePageView(
    val ageGroupId: Long,
    val newAgeGroupId: Long,
    val name: String = "",
    val displayName: String = "",
    val pages: List<PageCard> = emptyList()
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them. The names come from non-null
     * properties, so the !! holds for parcels that this class wrote.
     */
    constructor(parcel: Parcel) :
            this(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<PageCard>().also {
                    // The count written ahead of the cards decides how many PageCards are read. An
                    // empty pages list writes 0, so the list stays empty.
                    repeat(parcel.readInt()) { _ ->
                        it.add(PageCard.CREATOR.createFromParcel(parcel))
                    }
                })

    fun toAgeGroup(): AgeGroup {
        return AgeGroup(ageGroupId, newAgeGroupId, name, displayName)
    }

    data class PageCard(
        val pageId: Int,
        val title: String = "",
        val icon: String?,
        @HomeType
        val type: Int,
        @GrowthType
        val channelType: Int,
        val isIndex: Boolean,
        val link: String = "",
        var isSelected: Boolean = false
    ) : Parcelable {
        /**
         * Booleans are rebuilt from ints, where any nonzero value means true, to match the 1 or 0
         * written below. icon is the only string read without !!, because it may be null.
         */
        constructor(parcel: Parcel) :
                this(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )

        companion object {
            // 首页卡片类型
            // 原生页面
            const val TYPE_NATIVE = 1
            // H5页面
            const val TYPE_H5 = 2
            // 书架
            const val TYPE_BOOK = 3

            // 成长模块
            // 普通状态
            const val TYPE_GROWTH_NORMAL = 0

            // 全屏展开状态
            const val TYPE_GROWTH_ALL = 1

            // @JvmField exposes CREATOR as a static field, which is where Android looks for it
            // when unparcelling.
            @JvmField
            val CREATOR: Parcelable.Creator<PageCard> = object : Parcelable.Creator<PageCard> {
                override fun createFromParcel(parcel: Parcel): PageCard {
                    return PageCard(parcel)
                }

                override fun newArray(size: Int): Array<PageCard?> {
                    return arrayOfNulls(size)
                }
            }
        }

        @IntDef(TYPE_NATIVE, TYPE_H5, TYPE_BOOK)
        @Retention(AnnotationRetention.SOURCE)
        annotation class HomeType

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(TYPE_GROWTH_ALL, TYPE_GROWTH_NORMAL)
        annotation class GrowthType

        override fun toString(): String {
            return "PageCard(pageId=$pageId, title='$title', type='$type', isIndex='$isIndex')"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(pageId)
            parcel.writeString(title)
            parcel.writeString(icon)
            parcel.writeInt(type)
            parcel.writeInt(channelType)
            parcel.writeInt(if (isIndex) 1 else 0)
            parcel.writeString(link)
            // isSelected is mutable, but it still goes into the parcel, so a card's selection
            // survives the round trip.
            parcel.writeInt(if (isSelected) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(ageGroupId)
        parcel.writeLong(newAgeGroupId)
        parcel.writeString(name)
        parcel.writeString(displayName)
        // The size is written first so the reader knows how many cards follow; for example, 3
        // pages write 3 and then three card blocks.
        parcel.writeInt(pages.size)
        pages.forEach { pageCard ->
            pageCard.writeToParcel(parcel, flags)
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<AgePageView> {
        override fun createFromParcel(parcel: Parcel): AgePageView {
            return AgePageView(parcel)
        }

        override fun newArray(size: Int): Array<AgePageView?> {
            return arrayOfNulls(size)
        }
    }
}
