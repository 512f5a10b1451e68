/*
 * Holds three boolean flags. @Keep protects the class from shrinking and renaming.
 */
package com.ximalaya.ting.kid.domain.model.accompany

import androidx.annotation.Keep

@Keep
data class AccompanyTagBean(val accUser: Boolean, val energyReceivable: Boolean, val giftReceivable: Boolean)
