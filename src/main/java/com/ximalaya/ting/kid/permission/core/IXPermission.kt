package com.ximalaya.ting.kid.permission.core

import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback

/**
 * Builder-style. automaticCheck, permissions and overlayPermissionTips return IXPermission so
 * calls chain. request ends the chain and reports through the lambda or the callback.
 */
interface IXPermission {
    /**
     * 自动检查权限
     *
     * @param return: IXPermission
     *
     * */
    fun automaticCheck(): IXPermission

    /**
     * 设置需要请求的权限
     *
     * @param permissions 权限列表
     * @param return: IXPermission
     *
     * */
    fun permissions(vararg permissions: String): IXPermission

    /**
     * 请求权限
     *
     * @param whenDone
     * @param return: Unit
     *
     * */
    fun request(whenDone: (
            grantedAll: Boolean,
            grantedPermissions: List<String>,
            deniedPermissions: List<String>) -> Unit)

    /**
     * 请求权限，使用回调的方式返回
     *
     * @param callback
     * @param return: void
     *
     * */
    fun request(callback: OnPermissionRequestCallback)

    /**
     * 检查是否已经授权指定的权限
     *
     * @param permission 权限名称
     * @param return: boolean 是否已经授权
     *
     * */
    fun hasPermissions(vararg permission: String): Boolean

    /**
     * 指定浮窗权限说明文字
     * @param overlayTips 浮窗权限文字说明，key=权限名，value=<标题, 内容>
     *
     * @param return: IXPermission
     *
     * */
    fun overlayPermissionTips(overlayTips: Map<String, Pair<String, String>>): IXPermission

    /**
     * 检查是否授权过浮窗权限
     *
     * @param return: boolean 是否授权
     *
     * */
    fun canDrawOverlays(): Boolean

}
