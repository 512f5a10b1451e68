/*
 * Holds a cover URL, which may be null, and a registration type code.
 */
package com.ximalaya.ting.kid.domain.model.account

data class RegisterInfo(
        val coverUrl: String?,
        /**
         * 注册方式
         */
        val type: Int
)
