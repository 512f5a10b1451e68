/*
 * Keeps a phone number in the xxx xxxx xxxx layout while it is typed. An input filter refuses a
 * lone space or newline and any edit that would pass 13 characters. onTextChanged rebuilds the
 * text, keeps spaces only at positions 3 and 8 and inserts them when needed, writes the result
 * back and moves the cursor. getPhoneText returns the text with all whitespace removed.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.talreto.common.android.lib.util.LogUtil
import java.util.regex.Pattern

/**
 * Programme description:
 *
 * Formats the phone number while it is typed (xxx xxxx xxxx).
 *
 */
class CustomPhoneEditText : AppCompatEditText, TextWatcher {

    constructor(context: Context) : super(context) {
        initFilters()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initFilters()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initFilters()
    }

    private fun initFilters() {
        // 13 is 11 digits plus the two spaces of xxx xxxx xxxx. The existing length is
        // counted less the replaced range.
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            //protected the length of phone number 13
            val count =
                source.length + (if (TextUtils.isEmpty(dest)) 0 else dest.length - (dend - dstart)) <= 13
            // null keeps the source unchanged, while "" drops it; with 13 characters present,
            // replacing a 2-character selection by 1 gives 1 + 11 = 12, which passes.
            if (" " != source.toString() && "\n" != source.toString() && count) {
                null
            } else {
                //forbidden to input " " and "\n"
                ""
            }
        })
    }

    /**
     * "\s*" also matches the empty string, so find succeeds for any non-null text and replaceAll
     * strips all whitespace: "138 1234 5678" becomes "13812345678"; null gives "".
     */
    private fun getRealText(s: String?): String {
        var realText = ""
        s?.let {
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(s)
            if (m.find()) {
                realText = m.replaceAll("")
            }
        }

        return realText
    }

    fun getPhoneText(): String {
        return getRealText(text.toString())
    }

    //format phone number
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)

        LogUtil.debug(
            "CustomPhoneEdit",
            "-----onTextChanged start $start before $before count $count"
        )
        // Empty text needs no formatting.
        if (s.isEmpty()) {
            return
        }

        val builder = StringBuilder()
        try {
            var i = 0
            while (i < s.length) {
                // Spaces typed anywhere except indexes 3 and 8 are dropped.
                if (i != 3 && i != 8 && s[i] == ' ') {
                    ++i
                    continue
                } else {
                    builder.append(s[i])
                }
                // When the builder reaches 4 or 9 characters without a trailing space, a space
                // goes before the last one: "1384" becomes "138 4".
                if (builder.length == 4 || builder.length == 9) {
                    if (builder[builder.length - 1] != ' ') {
                        builder.insert(builder.length - 1, ' ')
                    }
                }
                ++i
            }
        } catch (e: Exception) {
        }


        // setText re-enters this method; the rebuilt text then equals the input, which ends the
        // recursion.
        if (builder.toString() != s.toString()) {
            // Typing the fourth digit: s "1384", start 3, count 1 gives builder "138 4" with a
            // space at 3 and before 0, so index 5, after the 4.
            var index = start + 1

            if (builder.length > start && builder[start] == ' ') {
                if (before == 0) {
                    index++
                } else {
                    index--
                }
            } else if (before == 1) {
                index--
            }
            if (count > 1) {
                // For a paste the cursor goes after the pasted digits plus one space per boundary
                // passed: 8 digits give 8 + 1 + 1 = 10.
                val digits = s.subSequence(0, start + count).count { it != ' ' }
                index = digits + (if (digits > 3) 1 else 0) + (if (digits > 7) 1 else 0)
            }

            if (builder.length >= 13) {// protected the length of phone number 13
                // Results of 13 or more characters are cut to 13 and written 100 ms later, with
                // the cursor at the end.
                postDelayed({
                    try {
                        if (builder.length >= 13) {
                            //cut off text beyond 13 characters
                            setText(builder.substring(0, 13).toString())
                            setSelection(13)
                        }
                    } catch (e: Exception) {
                    }
                }, 100)
            } else {
                try {
                    setText(builder.toString())
                    setSelection(index)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Empty, as all formatting runs in onTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
