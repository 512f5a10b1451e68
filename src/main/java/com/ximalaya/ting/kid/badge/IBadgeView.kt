package com.ximalaya.ting.kid.badge

/**
 * Area, which can display badge count.
 */
interface IBadgeView {
    /**
     * @param key usually is BadgeItem#key
     */
    fun onBadgeUpdate(key: String, badges: Int)
}
