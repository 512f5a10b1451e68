/*
 * Maps age levels 1 to 9 to album icons, album-detail icons, column tag backgrounds, column text
 * colors and age-range names. Each table is filled lazily by its own getter the first time it is
 * found empty, independently of the others. For a level outside 1 to 9, the icon and background
 * getters return 0, as SparseIntArray does. The text color falls back to level 1's color, and the
 * name falls back to an empty string.
 */
package com.ximalaya.ting.kid.util

import android.util.SparseArray
import android.util.SparseIntArray
import com.jaltalor.platform.dynamicpage.R

object LevelResources {
    // 年龄阶段对应的资源
    private val albumLevelIcons = SparseIntArray()
    private val albumDetailLevelIcons = SparseIntArray()
    private val columnLevelTagBgs = SparseIntArray()
    private val columnLevelTextColors = SparseIntArray()
    private val ageLevelNames = SparseArray<String>()
    /**
     * Keys are the level numbers 1 to 9. Lookups use them directly, with no offset.
     */
    private fun initAlbumDetailIcons() {
        albumDetailLevelIcons.put(1, R.drawable.app_album_detail_level_1)
        albumDetailLevelIcons.put(2, R.drawable.app_album_detail_level_2)
        albumDetailLevelIcons.put(3, R.drawable.app_album_detail_level_3)
        albumDetailLevelIcons.put(4, R.drawable.app_album_detail_level_4)
        albumDetailLevelIcons.put(5, R.drawable.app_album_detail_level_5)
        albumDetailLevelIcons.put(6, R.drawable.app_album_detail_level_6)
        albumDetailLevelIcons.put(7, R.drawable.app_album_detail_level_7)
        albumDetailLevelIcons.put(8, R.drawable.app_album_detail_level_8)
        albumDetailLevelIcons.put(9, R.drawable.app_album_detail_level_9)
    }

    private fun initColumnTagBgs() {
        columnLevelTagBgs.put(1, R.drawable.app_column_level_1_tag_bg)
        columnLevelTagBgs.put(2, R.drawable.app_column_level_2_tag_bg)
        columnLevelTagBgs.put(3, R.drawable.app_column_level_3_tag_bg)
        columnLevelTagBgs.put(4, R.drawable.app_column_level_4_tag_bg)
        columnLevelTagBgs.put(5, R.drawable.app_column_level_5_tag_bg)
        columnLevelTagBgs.put(6, R.drawable.app_column_level_6_tag_bg)
        columnLevelTagBgs.put(7, R.drawable.app_column_level_7_tag_bg)
        columnLevelTagBgs.put(8, R.drawable.app_column_level_8_tag_bg)
        columnLevelTagBgs.put(9, R.drawable.app_column_level_9_tag_bg)
    }

    private fun initAgeLevelNames() {
        ageLevelNames.put(1, "0~2岁")
        ageLevelNames.put(2, "2~3岁")
        ageLevelNames.put(3, "3~4岁")
        ageLevelNames.put(4, "4~5岁")
        ageLevelNames.put(5, "5~6岁")
        ageLevelNames.put(6, "6~7岁")
        ageLevelNames.put(7, "7~8岁")
        ageLevelNames.put(8, "8~9岁")
        ageLevelNames.put(9, "9~12岁")
    }

    private fun initColumnTextColors() {
        columnLevelTextColors.put(1, R.color.column_level_1_tag_text_color)
        columnLevelTextColors.put(2, R.color.column_level_2_tag_text_color)
        columnLevelTextColors.put(3, R.color.column_level_3_tag_text_color)
        columnLevelTextColors.put(4, R.color.column_level_4_tag_text_color)
        columnLevelTextColors.put(5, R.color.column_level_5_tag_text_color)
        columnLevelTextColors.put(6, R.color.column_level_6_tag_text_color)
        columnLevelTextColors.put(7, R.color.column_level_7_tag_text_color)
        columnLevelTextColors.put(8, R.color.column_level_8_tag_text_color)
        columnLevelTextColors.put(9, R.color.column_level_9_tag_text_color)
    }

    private fun initAlbumLevelIcons() {
        albumLevelIcons.put(1, R.drawable.app_album_level_1)
        albumLevelIcons.put(2, R.drawable.app_album_level_2)
        albumLevelIcons.put(3, R.drawable.app_album_level_3)
        albumLevelIcons.put(4, R.drawable.app_album_level_4)
        albumLevelIcons.put(5, R.drawable.app_album_level_5)
        albumLevelIcons.put(6, R.drawable.app_album_level_6)
        albumLevelIcons.put(7, R.drawable.app_album_level_7)
        albumLevelIcons.put(8, R.drawable.app_album_level_8)
        albumLevelIcons.put(9, R.drawable.app_album_level_9)
    }

    fun getAlbumDetailIcon(level: Int): Int {
        // An empty table doubles as the "not yet filled" flag. Only the init method adds entries,
        // so it fills once.
        if (albumDetailLevelIcons.size() <= 0) {
            initAlbumDetailIcons()
        }
        // Returns 0 for an unknown level, which is not a valid drawable id. Callers must handle
        // that.
        return albumDetailLevelIcons[level]
    }

    fun getColumnTagBg(level: Int): Int {
        if (columnLevelTagBgs.size() <= 0) {
            initColumnTagBgs()
        }
        // Same as getAlbumDetailIcon: an unknown level gives 0.
        return columnLevelTagBgs[level]
    }

    fun getColumnTextColor(level: Int): Int {
        if (columnLevelTextColors.size() <= 0) {
            initColumnTextColors()
        }
        val color = columnLevelTextColors[level]
        // A missing level reads as 0. Example: level 10 gives 0, so the level 1 color is returned.
        return if (color > 0) color else R.color.column_level_1_tag_text_color
    }

    fun getAgeLevelName(level: Int): String {
        if (ageLevelNames.size() <= 0) {
            initAgeLevelNames()
        }
        // SparseArray gives null for an unknown level, so an empty name is returned in its
        // place.
        return ageLevelNames[level] ?: ""
    }

    /**
     * Returns 0 for levels outside 1 to 9.
     */
    fun getAlbumLevelIcon(level: Int): Int {
        if (albumLevelIcons.size() <= 0) {
            initAlbumLevelIcons()
        }
        return albumLevelIcons[level]
    }
}
