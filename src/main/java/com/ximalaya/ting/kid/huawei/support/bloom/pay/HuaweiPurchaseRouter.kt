/*
 * Declares the Huawei in-app purchase contract for the app, whose implementation is loaded by
 * class name through ReflectLoader. RouterFactory creates a router and calls init with the
 * activity before handing it out, so callers receive it ready to use. After that, a caller sets a
 * PurchaseCallback, calls purchase with one of the CONTENT_TYPE values, and forwards activity
 * results to onActivityResult. Failures reach onPurchaseFailure with an error code that
 * getErrorCodeTip can turn into user-facing text.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.pay

import android.app.Activity
import android.content.Intent
import common.util.reflect.ReflectLoader

/**
 * 华为内购路由，实现通过反射加载得到
 */
interface HuaweiPurchaseRouter {
    /**
     * 初始化
     */
    fun init(activity: Activity)

    /**
     * 设置支付事件的回调
     */
    fun setPurchaseCallback(callback: PurchaseCallback)

    /**
     * 发起购买
     *
     * @param contentType 购买商品类型
     * @param contentTitle 商品标题
     */
    fun purchase(
        contentType: Int,
        contentId: String,
        contentTitle: String,
        price: Float
    )

    /**
     * 判断是否有未消耗订单
     *
     * @return boolean
     */
    fun existNotConsume(): Boolean

    /**
     * 错误码对应的提示文案
     */
    fun getErrorCodeTip(errorCode: Int): String
    /**
     * Forwarded activity results; the Boolean result comes from the implementation.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Only one of these two methods fires for a purchase attempt; onPurchaseFailure carries a
     * numeric code and a message.
     */
    interface PurchaseCallback {
        fun onPurchaseSuccess()
        fun onPurchaseFailure(errorCode: Int, errorMsg: String)
    }

    /**
     * Error codes and content types are separate groups of constants that share the Int type, so a
     * value only has meaning next to the parameter it is passed to.
     */
    companion object {
        /**
         * Code for a purchase the user cancelled.
         */
        const val CODE_HUAWEI_PURCHASE_CANCEL = 0
        // 当前环境不支持Iap
        const val CODE_ENV_NOT_SUPPORT = 1
        // 华为创建订单错误
        const val CODE_HUAWEI_ORDER_ERROR = 2
        // 华为购买返回失败
        const val CODE_HUAWEI_PURCHASE_ERROR = 3
        // 喜马拉雅创建华为订单失败
        const val CODE_XMLY_CREATE_ORDER_ERROR = 4
        // 喜马拉雅创建华为分销订单错误
        const val CODE_XMLY_CREATE_ORDER_DISTRIBUTION_ERROR = 5
        // 喜马拉雅进行 deliver 失败
        const val CODE_XMLY_DELIVER_ERROR = 41
        // 购买商品类型--专辑
        const val CONTENT_TYPE_ALBUM = 2
        // 购买商品类型--VIP
        const val CONTENT_TYPE_VIP = 6
    }

    /**
     * Unlike the login holder, every createRouter call loads and initializes a new instance.
     */
    object RouterFactory {
        @JvmStatic
        fun createRouter(activity: Activity): HuaweiPurchaseRouter? {
            // 通过反射加载实现类
            val router = ReflectLoader.newInstance("com.ximalaya.ting.kid.huawei.purchase.HuaweiPurchaseHandler") as HuaweiPurchaseRouter?
            if (router == null) {
                // If the loader returns nothing, init is never called and the caller gets null.
                return null
            }
            // init runs before the router is returned, so the caller never receives an
            // uninitialized router.
            router.init(activity)
            return router
        }
    }
}
