/*
 * Fills the map of group key to child keys that BadgeTreeBuilder turns into the badge tree.
 */
package com.ximalaya.ting.kid.badge

/**
 * Config all groups for ths app.
 */
object BadgeGroupConfig {
    fun populateGroups(groups: MutableMap<String, List<String>>) {
        val builder = BadgeTreeBuilder.GroupBuilder()

        with(builder) {
            setGroup("root")
            addItems("group_tab3")
            commitTo(groups)

            setGroup("group_tab3")
            addItems("item_punch_300")
            commitTo(groups)

            // Committing "root" again replaces its earlier entry, so root ends up with both
            // groups.
            setGroup("root")
            addItems("group_tab3", "group_setting")
            commitTo(groups)

            setGroup("group_setting")
            addItems("item_apk_update")
            commitTo(groups)
        }
    }

    /**
     * True for keys not starting with "item", ignoring case; the tree builder makes nodes for
     * those keys into groups.
     */
    fun isItemKey(key: String) : Boolean {
        return !key.startsWith("item", ignoreCase = true)
    }
}
