/*
 * Forms one node of a badge tree: a node holds its own count, its listeners hear of each change,
 * and every change is then passed up to the parent so group counts can refresh.
 */
package com.ximalaya.ting.kid.badge

open class BadgeItem(private val key: String) : IBadgeItem {
    private var parent: BadgeItem? = null
    private var children: MutableList<BadgeItem>? = null
    /**
     * Created when the first listener is added; null until then.
     */
    private var listeners: MutableList<OnBadgeChangeListener>? = null
    /**
     * @return current badges for this item
     */
    private var badges = 0

    fun setParent(node: BadgeItem?) {
        parent = node
    }

    override fun addChild(child: BadgeItem) {}
    override fun addOnBadgeChangeListener(listener: OnBadgeChangeListener) {
        if (listeners == null) {
            listeners = ArrayList()
        }
        listeners!!.add(listener)
    }

    /**
     * Listeners run before the parent, so they see this node's stored count; the parent then
     * recomputes and notifies its own listeners, repeating up to the root.
     */
    open fun notifyBadgeChanged() {
        if (listeners != null) {
            for (l in listeners!!) {
                l.onBadgeChanged(key, this, rawBadges)
            }
        }
        if (parent != null) {
            parent!!.notifyBadgeChanged()
        }
    }

    protected val rawBadges: Int
        get() = badges

    /**
     * Detaches this node and, recursively, its whole subtree, dropping listeners and emptying the
     * child list.
     */
    override fun clear() {
        parent = null
        listeners?.clear()
        listeners = null
        children?.forEach {
            it.clear()
        }
        children?.clear()
    }

    protected val childNodes: MutableList<BadgeItem>?
        get() = children

    override fun getBadges(): Int {
        return badges
    }

    override fun getChildren(): List<BadgeItem>? {
        return children
    }

    /**
     * Stores the value without notifying; groups use it to cache a sum before calling
     * notifyBadgeChanged.
     */
    protected fun setRawBadges(badges: Int) {
        this.badges = badges
    }

    protected fun setChildNodes(list: MutableList<BadgeItem>?) {
        children = list
    }

    override fun getKey(): String {
        return key
    }

    override fun getParent(): BadgeItem? {
        return parent
    }

    override fun removeChild(child: BadgeItem) {
        child.setParent(null)
        children?.remove(child)
    }

    override fun removeOnBadgeChangeListener(listener: OnBadgeChangeListener) {
        listeners?.remove(listener)
    }

    /**
     * Any value is stored, including zero or a negative number, and the change propagates even
     * when the value is unchanged.
     */
    override fun setBadges(count: Int) {
        badges = count
        notifyBadgeChanged()
    }
}
