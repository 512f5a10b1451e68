/*
 * Picks one of six default avatar drawables at random and keeps that pick in the object, so later
 * calls in the same process return the same avatar.
 */
package com.ximalaya.ting.kid.util

import com.miroria.pad.tingkid.R
import kotlin.random.Random

object AvatarPicker {

    private val avatarList = ArrayList<Int>(6)
    private var cachedIndex = -1

    init {
        avatarList.add(R.drawable.ic_me_default_avatar_1)
        avatarList.add(R.drawable.ic_me_default_avatar_2)
        avatarList.add(R.drawable.ic_me_default_avatar_3)
        avatarList.add(R.drawable.ic_me_default_avatar_4)
        avatarList.add(R.drawable.ic_me_default_avatar_5)
        avatarList.add(R.drawable.ic_me_default_avatar_6)
    }

    /**
     * 随机返回一个头像资源，缓存下来
     */
    @JvmStatic
    fun pickAvatar(): Int {
        if (cachedIndex != -1) {
            return cachedIndex
        }

        // When nothing is stored yet, the loop draws repeatedly and returns the value from the
        // 101st draw.
        var counter = 0
        while (true) {
            counter++
            cachedIndex = randomAvatarRes()
            if (counter > 100) {
                return cachedIndex
            }
        }
    }

    /**
     * 随机返回一个头像资源
     */
    fun randomAvatarRes() = avatarList[Random.nextInt(0, avatarList.size)]
}
