/*
 * Logging contract: one method records a value, the other builds a line.
 */
package com.talreto.common.android.lib.util

interface Logger2 {
    fun log(tag: String, value: Any)
    fun format(tag: String, level: Int, message: String): String
}
