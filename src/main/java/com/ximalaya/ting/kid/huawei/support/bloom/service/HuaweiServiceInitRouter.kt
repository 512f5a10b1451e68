/*
 * Routes application-level and activity-level initialization to a handler class that is created by
 * name at runtime, so callers depend only on this interface. Each route call creates a fresh
 * handler instance and keeps none of them. Nothing happens when no instance comes back. Exceptions
 * thrown by the handler's init method are caught and printed rather than passed to the caller.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.service

import android.app.Activity
import android.content.Context
import common.util.reflect.ReflectLoader

interface HuaweiServiceInitRouter {

    object InitRouterHolder {

        @JvmStatic
        fun routeInitByApplication(context: Context) {
            // The handler is looked up by class name and may be missing
            val router = ReflectLoader.newInstance("com.ximalaya.ting.kid.huawei.service.HuaweiServiceInitHandler") as HuaweiServiceInitRouter?
            router?.let {
                try {
                    router.initByApplication(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun routeInitByActivity(activity: Activity) {
            val router = ReflectLoader.newInstance("com.ximalaya.ting.kid.huawei.service.HuaweiServiceInitHandler") as HuaweiServiceInitRouter?
            router?.let {
                try {
                    router.initByActivity(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Declared with a nullable context, although routeInitByApplication always passes a non-null
     * one.
     */
    fun initByApplication(context: Context?)

    fun initByActivity(activity: Activity)

}
