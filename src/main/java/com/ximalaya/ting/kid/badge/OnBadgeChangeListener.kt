package com.ximalaya.ting.kid.badge

/**
 * A listener, which will listen to badge count's change.
 */
interface OnBadgeChangeListener {
    /**
     * Listen to badge count's change.
     * @param key `item`'s key
     * @param item which badge's changed
     * @param badges current badge count
     */
    fun onBadgeChanged(key: String, item: BadgeItem, badges: Int)
}
