/*
 * Persists the growth side-tab icon config as one JSON string in the "growth_side_icon_data"
 * preferences, with a parsed copy cached in memory. getIconPair looks up an icon's
 * choosed/unChoosed pair by name. It falls back to the entry named "默认" when the name is missing.
 * saveIconList writes the JSON and then clears the cache, so the next read parses the new value.
 */
package com.ximalaya.ting.kid.util

import android.content.Context
import com.jaltalor.platform.http.bean.activity.ConfigResult
import com.jaltalor.platform.utils.GsonHelper
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil

class GrowthSideIconStore private constructor(context: Context?) : BaseSharedPreferencesUtil(context, "growth_side_icon_data") {

    companion object {
        private var instance: GrowthSideIconStore? = null

        /**
         * Static and shared by all instances. saveIconList clears it, so the next read loads the
         * newly saved list.
         */
        private var iconCache: List<ConfigResult.GrowthSideTabIcon>? = null

        /**
         * The context of the first call is kept, and later arguments are ignored.
         */
        fun getInstance(context: Context): GrowthSideIconStore {
            if (instance == null) {
                instance = GrowthSideIconStore(context)
            }
            return instance!!
        }

        private val KEY_GROWTH_SIDE_ICON_LIST = "KEY_GROWTH_SIDE_ICON_LIST"
    }

    fun getIconList(): List<ConfigResult.GrowthSideTabIcon> {
        // An empty cached list counts as absent, so the preferences are read again.
        if (iconCache != null && !iconCache.isNullOrEmpty()) return iconCache!!
        val config = getString(KEY_GROWTH_SIDE_ICON_LIST)
        if(config.isNullOrEmpty()) return ArrayList()
        val list = GsonHelper.fromJsonArray(config, ConfigResult.GrowthSideTabIcon::class.java)
        // Empty or unparsable results are not cached, so every call parses again.
        if(list.isNullOrEmpty()) {
            return ArrayList()
        }
        iconCache = list
        return list!!
    }

    /**
     * Returns ("", "") when neither the name nor "默认" is found, or when the found entry lacks
     * either URL. Example: an unknown name with a complete "默认" entry gives that entry's pair.
     */
    fun getIconPair(name: String): Pair<String?, String?> {
        val icon = getIconList().find { it.name == name }
        if (icon == null) {
            getIconList().find { it.name == "默认" }?.let {
                if (it.choosed.isNullOrEmpty() || it.unChoosed.isNullOrEmpty()) {
                    return "" to ""
                }
                return it.choosed to it.unChoosed
            }
        } else {
            if (icon.unChoosed.isNullOrEmpty() || icon.choosed.isNullOrEmpty()) {
                return "" to ""
            }
            return icon.choosed to icon.unChoosed
        }
        return "" to ""
    }


    fun saveIconList(list: List<ConfigResult.GrowthSideTabIcon>) {
        saveString(KEY_GROWTH_SIDE_ICON_LIST, GsonHelper.toJson(list))
        iconCache = null
    }


}
