/*
 * Defines the link between the app and a login module for Huawei account sign-in, sign-out, a
 * login button and sign-in result handling. The implementation is loaded by class name through
 * ReflectLoader and kept as one shared instance. Callers go through getInstance and must handle
 * null, which is what they get when the loader returns null.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import common.util.reflect.ReflectLoader

/**
 * 与登录模块的交互接口
 */
interface HuaweiLoginRouter {
    /**
     * Receives the sign-in outcome from onActivityResult: a token and openId on success, or a
     * message on failure.
     */
    interface LoginCallback {
        fun onSuccess(token: String, openId: String)
        fun onFailure(message: String)
    }

    fun signIn(activity: Activity)
    fun signOut(activity: Activity, successRun: Runnable, failureRun: Runnable)

    /**
     * 创建华为登录按钮
     */
    fun createHuaweiLoginButton(context: Context?): View

    /**
     * 登录回调
     *
     * @return true If the result of the sign-in process has been intercepted, false otherwise
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        loginCallback: LoginCallback?
    ): Boolean

    /**
     * The instance is created once, when this object is first accessed, and every later
     * getInstance call returns the same reference.
     */
    object LoginRouterHolder {
        // 通过反射加载实现类
        private val instance: HuaweiLoginRouter? =
            ReflectLoader.newInstance("com.ximalaya.ting.kid.huawei.login.HuaweiAccountHandler") as HuaweiLoginRouter?

        @JvmStatic
        fun getInstance(): HuaweiLoginRouter? {
            return instance
        }
    }
}
