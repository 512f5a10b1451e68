/*
 * Fetches three child-pad config entries in one request and stores them locally: the bottom tab
 * icons, the growth side tab icons and the new-user dialog config. ConfigObserver preloads each
 * icon's chosen and unchosen image through Glide before saving the lists, so those images can
 * later come from cache.
 */
package com.ximalaya.ting.kid.config

import app.service.ServiceFactory
import com.jaltalor.platform.http.bean.activity.ConfigResult
import com.jaltalor.platform.utils.AppContext
import com.jaltalor.platform.utils.AppPreferences
import com.jaltalor.rxcore.common.CommonObserver
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.util.GrowthSideIconStore
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel
import com.ximalaya.ting.kid.widget.dialog.guide.NewUserConfigHolder

class ChildConfigViewModel : BaseViewModel() {

    private val padBottomConfigKey = "childPadBottomConfig"
    private val growthSideTabIconConfigKey = "childPadGrowthSideTabIconConfig"
    private val newUserDialogConfigKey = "childPadNewUserDialogConfig"


    fun loadConfig() {
        val keyArr = mutableListOf<String>()
        keyArr.add(padBottomConfigKey)
        keyArr.add(growthSideTabIconConfigKey)
        keyArr.add(newUserDialogConfigKey)
        // Sends the keys as one comma-separated string, e.g.
        // "childPadBottomConfig,childPadGrowthSideTabIconConfig,childPadNewUserDialogConfig".
        val keyParams = keyArr.joinToString(",")

        ServiceFactory.getConfigApi()
                .getConfig(keyParams)
                .subscribeOnMainUI(ConfigObserver())

    }


    private class ConfigObserver : CommonObserver<ConfigResult>() {

        override fun onNext(configResult: ConfigResult) {
            configResult.bottomTabIcons?.forEach {
                GlideImageLoader.downloadFile(AppContext.get(), it.choosed)
                GlideImageLoader.downloadFile(AppContext.get(), it.unChoosed)
            }
            // Saved even when the list is null; only the preloading loop is skipped then.
            AppPreferences.getDefault()
                    .setPortraitTabIcons(configResult.bottomTabIcons)
            configResult.growthSideTabIcons?.forEach {
                GlideImageLoader.downloadFile(AppContext.get(), it.choosed)
                GlideImageLoader.downloadFile(AppContext.get(), it.unChoosed)
            }
            // The side tab icons go to their own store rather than to AppPreferences like the
            // bottom tab icons.
            GrowthSideIconStore.getInstance(AppContext.get())
                    .saveIconList(configResult.growthSideTabIcons)

            //更新新用户弹框配置
            NewUserConfigHolder.getInstance().saveConfig(configResult.childPadNewUserDialogConfig)
        }

        /**
         * A failed request leaves every stored config as it was.
         */
        override fun onError(message: String?) {
        }
    }
}
