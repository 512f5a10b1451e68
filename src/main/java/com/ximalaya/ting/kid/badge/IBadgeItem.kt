/*
 * Declares a keyed node in a badge-count tree, with parent and child links, badge get and set,
 * change listeners and clearing.
 */
package com.ximalaya.ting.kid.badge

interface IBadgeItem {
    fun getKey(): String

    fun getParent(): BadgeItem?

    fun getChildren(): List<BadgeItem>?

    fun getBadges(): Int

    fun setBadges(badges: Int)

    fun addChild(child: BadgeItem)

    fun removeChild(child: BadgeItem)

    fun addOnBadgeChangeListener(listener: OnBadgeChangeListener)

    fun removeOnBadgeChangeListener(listener: OnBadgeChangeListener)

    fun clear()
}
