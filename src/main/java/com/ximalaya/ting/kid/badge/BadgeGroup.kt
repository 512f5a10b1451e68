/*
 * Keeps a group's badge count as the sum of its children's counts, recomputed whenever a child's
 * change bubbles up, and caches that sum so reads made during notification return the stored
 * value.
 */
package com.ximalaya.ting.kid.badge

/**
 * One group, which has children.
 *
 * Item's key must start with "item" prefix.
 */
class BadgeGroup(key: String) : BadgeItem(key) {
    private var updating = false
    override fun addChild(child: BadgeItem) {
        if (childNodes == null) {
            setChildNodes(ArrayList())
        }
        child.setParent(this)
        childNodes!!.add(child)
    }

    override fun notifyBadgeChanged() {
        val count = getBadges()
        // Only a changed sum is stored and passed on; e.g. children at 2 and 0, the second set to
        // 1, gives sum 3, which differs from the stored 2, so listeners and parent hear 3.
        if (count != rawBadges) {
            updating = true
            setRawBadges(count)
            super.notifyBadgeChanged()
            updating = false
        }
    }

    override fun getBadges(): Int {
        if (updating) {
            return rawBadges
        }
        var count = 0
        childNodes?.forEach {
            count += it.getBadges()
        }
        return count
    }

    /**
     * Nonzero counts are ignored; zero clears every descendant, and the group's own listeners hear
     * once, since each child's notification finds the cached 0 unchanged.
     */
    override fun setBadges(count: Int) {
        if (count == 0) {
            updating = true
            setRawBadges(0)
            childNodes?.forEach {
                it.setBadges(0)
            }
            super.notifyBadgeChanged()
            updating = false
        }
    }

}
