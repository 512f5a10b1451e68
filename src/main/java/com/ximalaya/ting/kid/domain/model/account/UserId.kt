/*
 * Pairs a parent ID with a baby ID so both can be passed as one Parcelable.
 */
package com.ximalaya.ting.kid.domain.model.account

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR that lint would otherwise flag as missing.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UserId(val parentId: Long, val babyId: Long) : Parcelable
