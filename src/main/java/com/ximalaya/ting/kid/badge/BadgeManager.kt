package com.ximalaya.ting.kid.badge

/**
 * BadgeTreeBuilder registers this as the listener of every node. It forwards each count change to
 * the view bound to that node's key.
 */
object BadgeManager : OnBadgeChangeListener {
    private lateinit var mBadgeTree: BadgeGroup
    private lateinit var mBadgeItemsByKey: Map<String, BadgeItem>
    private val badgeViews = HashMap<String, IBadgeView>()

    private var ready = false

    init {
        val builder = BadgeTreeBuilder(this)
        builder.build()
        mBadgeTree = builder.tree
        mBadgeItemsByKey = builder.getNodes()
        // ready stays false when root has no children. Every public call then does nothing, and
        // counts read as 0.
        ready = mBadgeTree.getChildren() != null
    }

    @JvmStatic
    fun isReady(): Boolean {
        return ready
    }

    private fun findItem(key: String): BadgeItem? {
        return mBadgeItemsByKey[key]
    }

    /**
     * Listen to `item`'s badge count's change.
     * @param key item's key
     */
    fun addBadgeListener(key: String, listener: OnBadgeChangeListener) {
        if (isReady()) {
            val item = findItem(key)
            item?.addOnBadgeChangeListener(listener)
        }
    }

    /**
     * @param key       `item`'s key
     * @return current badge count for `item`
     */
    fun getBadgeCount(key: String): Int {
        var count = 0
        if (isReady()) {
            val item = findItem(key)
            // An unknown key reads as 0. A group's count is the sum of its children's counts.
            count = item?.getBadges() ?: 0
        }
        return count
    }

    fun hasBadge(key: String): Boolean {
        return getBadgeCount(key) > 0
    }

    /**
     * Stop listening to `item`'s badge count's change.
     * @param key item's key
     */
    fun removeBadgeListener(key: String, listener: OnBadgeChangeListener) {
        if (isReady()) {
            val item = findItem(key)
            item?.removeOnBadgeChangeListener(listener)
        }
    }

    /**
     * @param key       `item`'s key
     * @param count     badge count to set
     */
    fun setBadgeCount(key: String, count: Int) {
        if (isReady()) {
            val item = findItem(key)
            // On a group only zero has an effect, and it clears the whole subtree.
            item?.setBadges(count)
        }
    }

    /**
     * @param key       `item`'s key
     * @param value     badge flag to set
     */
    fun setBadgeFlag(key: String, value: Boolean) {
        setBadgeCount(key, if (value) 1 else 0)
    }

    /**
     * Binds `view` to the badge of `key` and shows its current count.
     */
    fun bindBadgeView(key: String, view: IBadgeView) {
        if (isReady()) {
            // One view is kept per key, and binding again replaces the earlier view. The view is
            // stored even when key names no node, but then it gets no initial count.
            badgeViews[key] = view
            val item = findItem(key)
            if (item != null) {
                view.onBadgeUpdate(key, item.getBadges())
            }
        }
    }

    /**
     * Unbinds the view bound to `key`; given `view`, only while `key` is still bound to it.
     */
    @JvmOverloads
    fun unbindBadgeView(key: String, view: IBadgeView? = null) {
        if (isReady()) {
            if (view == null) badgeViews.remove(key) else badgeViews.remove(key, view)
        }
    }

    override fun onBadgeChanged(key: String, badgeItem: BadgeItem, badges: Int) {
        if (isReady()) {
            val badgeView = badgeViews[key]
            if (badgeView != null) {
                // Changes for a key with no bound view are dropped.
                badgeView.onBadgeUpdate(key, badges)
            }
        }
    }
}
