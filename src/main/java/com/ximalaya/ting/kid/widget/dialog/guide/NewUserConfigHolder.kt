package com.ximalaya.ting.kid.widget.dialog.guide

import android.content.Context
import android.content.SharedPreferences
import com.jaltalor.platform.http.bean.activity.ConfigResult
import com.jaltalor.platform.utils.AppContext

/**
 * Keeps the server's new-user dialog config (picture and jump link) and whether this install
 * still counts as a new user. Both are stored in preferences, so they survive restarts.
 */
class NewUserConfigHolder private constructor(context: Context) {

    companion object {
        private const val PREF_NAME = "new_user_dialog_config"
        private const val KEY_PIC_URL = "pic_url"
        private const val KEY_JUMP_URL = "jump_url"
        private const val KEY_NEW_USER = "new_user"

        @Volatile
        private var instance: NewUserConfigHolder? = null

        @JvmStatic
        fun getInstance(): NewUserConfigHolder {
            return instance ?: synchronized(this) {
                instance ?: NewUserConfigHolder(AppContext.get()).also { instance = it }
            }
        }
    }

    private val appContext: Context = context.applicationContext
    private val preferences: SharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Stores the picture and jump link; a null config stores nothing.
     */
    fun saveConfig(config: ConfigResult.ChildPadNewUserDialogConfig?) {
        if (config == null) {
            return
        }
        preferences.edit()
                .putString(KEY_PIC_URL, config.userIntoHomePagePopPicUrl)
                .putString(KEY_JUMP_URL, config.userIntoHomePagePopJumpUrl)
                .apply()
    }

    fun getPicUrl(): String? = preferences.getString(KEY_PIC_URL, null)

    fun getJumpUrl(): String? = preferences.getString(KEY_JUMP_URL, null)

    /**
     * On the first call the install decides: a fresh install (never updated since it was first
     * installed) is a new user, an upgrade is not. The answer is stored until clearNewUserFlag.
     * Null when the package info cannot be read.
     */
    fun isNewUser(): Boolean? {
        if (preferences.contains(KEY_NEW_USER)) {
            return preferences.getBoolean(KEY_NEW_USER, false)
        }
        val newUser = try {
            val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            info.firstInstallTime == info.lastUpdateTime
        } catch (e: Exception) {
            return null
        }
        preferences.edit().putBoolean(KEY_NEW_USER, newUser).apply()
        return newUser
    }

    /**
     * This install no longer counts as a new user.
     */
    fun clearNewUserFlag() {
        preferences.edit().putBoolean(KEY_NEW_USER, false).apply()
    }
}
