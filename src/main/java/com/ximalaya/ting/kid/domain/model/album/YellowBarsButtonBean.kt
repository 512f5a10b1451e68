/*
 * Immutable holder for a button's note text and whether to show it.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class YellowBarsButtonBean(val buttonNote: String? = "", val isShow: Boolean)
