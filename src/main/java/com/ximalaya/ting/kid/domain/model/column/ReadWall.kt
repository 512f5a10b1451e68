package com.ximalaya.ting.kid.domain.model.column

import java.io.Serializable

/**
 * 朗读墙: one child's reading. like and hasLike change in place when the user taps like.
 */
data class ReadWall(
        val uid: Long,
        val recordId: Long,
        val babyName: String,
        val avatar: String,
        val playPath: String,
        var like: Int,
        var hasLike: Boolean,
        val readType: Int,
        val title: String
) : Serializable
