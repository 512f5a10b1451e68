/*
 * An InputFilter that accepts only ASCII digits and never lets the text grow past maxLength.
 */
package com.talreto.common.android.lib.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 过滤限制长度数字输入
 */
class MaxLengthDigitsFilter(private val maxLength: Int) : InputFilter {
    override fun filter(
        source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int,
        dend: Int
    ): CharSequence {
        val sourceText: String = (source ?: "").toString()
        val destTxt: String = dest.toString()
        // The length check uses the whole current text and does not subtract the range being
        // replaced.
        if (destTxt.length < maxLength) {
            var isCorrectCode = true
            for (element in sourceText) {
                if (!"0123456789".contains(element.toString())) {
                    isCorrectCode = false
                    break
                }
            }
            // If any inserted character is not a digit, the whole insert is rejected. Otherwise it
            // is cut to the room left. For example, with maxLength 6 and a current length of 4,
            // pasting "123" yields "12".
            return if (isCorrectCode) {
                sourceText.take(maxLength - destTxt.length)
            } else {
                ""
            }
        } else {
            // Once the text is full, every insertion is blocked.
            return ""
        }
    }
}
