/*
 * Serializable record pairing a date with play time and punch/finish flags.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import java.io.Serializable

data class PunchData(
    var date: Long,
    var playTime: Int = 0,
    var hasPunch: Boolean = false,
    var hasFinish: Boolean = false
) : Serializable
