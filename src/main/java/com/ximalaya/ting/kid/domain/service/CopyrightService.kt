package com.ximalaya.ting.kid.domain.service

import com.ximalaya.ting.kid.domain.model.ResId

interface CopyrightService : TingService {

    fun hasLocationPermissionGrant(): Boolean

    fun grantLocationPermission()

    fun hasCopyright(albumId: ResId): CheckResult

    fun hasCopyright(resIds: Set<ResId>): CheckResult

    /**
     * Carries the verdict together with the check that produced it: IP-based or
     * latitude/longitude-based location.
     */
    data class CheckResult(val hasCopyright: Boolean, val checkLevel: CheckLevel)

    enum class CheckLevel {
        /**
         * 根据ip地址进行定位校验
         * */
        IP,

        /**
         * 根据经纬度进行定位检验
         * */
        LOCATION
    }
}
