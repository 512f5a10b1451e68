/*
 * Supplies the user id and blocking GET and JSON POST calls, each returning a String and declared
 * to throw LoginException.
 */
package com.ximalaya.ting.kid.passport

import com.ximalaya.ting.android.loginservice.base.LoginException

interface IPassportConfigProvider {
    fun provideUserId(): Long

    @Throws(LoginException::class)
    fun getSync(url: String, params: Map<String, String>?): String

    @Throws(LoginException::class)
    fun postByJsonSync(url: String, params: Map<String, String>?): String
}
