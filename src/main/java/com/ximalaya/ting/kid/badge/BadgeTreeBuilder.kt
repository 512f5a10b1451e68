/*
 * Builds the badge tree from the group map that BadgeGroupConfig fills at construction, starting
 * at "root", and records every node by key with the given listener attached. Call build before
 * reading tree, since the tree is lateinit.
 */
package com.ximalaya.ting.kid.badge

/**
 * Build the badge tree for ths app. The ROOT is "root".
 */
class BadgeTreeBuilder(private val mListener: OnBadgeChangeListener) {
    private lateinit var mBadgeTree: BadgeGroup
    private val groups: MutableMap<String, List<String>>
    /**
     * Every built node by key, in build order; a repeated key overwrites the earlier node.
     */
    private val nodes: MutableMap<String, BadgeItem>

    /**
     * Recurses depth-first: for the current config, root, group_tab3, item_punch_300,
     * group_setting and item_apk_update are created in that order.
     */
    private fun buildNode(key: String, childKeys: List<String>?): BadgeItem {
        val node: BadgeItem
        if (BadgeGroupConfig.isItemKey(key)) {
            val group = BadgeGroup(key)
            node = group
            nodes[key] = node
            node.addOnBadgeChangeListener(mListener)
            // A group missing from the map gets no children, as groups[childKey] is null for it.
            if (childKeys != null) {
                for (childKey in childKeys) {
                    group.addChild(buildNode(childKey, groups[childKey]))
                }
            }
        } else {
            node = BadgeItem(key)
            nodes[key] = node
            node.addOnBadgeChangeListener(mListener)
        }
        return node
    }

    fun build(): BadgeTreeBuilder {
        mBadgeTree = buildNode("root", groups["root"]) as BadgeGroup
        return this
    }

    val tree: BadgeGroup
        get() = mBadgeTree

    fun getNodes(): Map<String, BadgeItem> {
        return nodes
    }

    /**
     * Group builder.
     */
    class GroupBuilder {
        private val items: MutableList<String> = ArrayList()
        private var group: String? = null
        fun addItems(vararg keys: String): GroupBuilder {
            items.addAll(listOf(*keys))
            return this
        }

        fun commitTo(groups: MutableMap<String, List<String>>) {
            // Copies the items so clearing them afterwards keeps the stored list; setGroup must
            // come first or group!! throws.
            groups[group!!] = ArrayList(items)
            group = null
            items.clear()
        }

        fun setGroup(key: String): GroupBuilder {
            group = key
            return this
        }
    }

    init {
        nodes = LinkedHashMap()
        groups = LinkedHashMap()
        BadgeGroupConfig.populateGroups(groups)
    }
}
