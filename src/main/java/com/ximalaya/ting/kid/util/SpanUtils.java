/*
 * Colors keyword matches inside a string.
 */
package com.ximalaya.ting.kid.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {

    /**
     * Only the first occurrence of each keyword is colored, e.g. "abcab" with "ab" colors only
     * positions 0 to 2. colorRes goes straight into ForegroundColorSpan as a color, so a resolved
     * ARGB int must be passed. Empty text or a null keyword array gives an empty string.
     */
    public static SpannableString highlightKeywords(String baseString, int colorRes, String... keywords) {
        if (TextUtils.isEmpty(baseString) || keywords == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(baseString);
        for (String spannableKeyword : keywords) {
            if (TextUtils.isEmpty(spannableKeyword)) {
                continue;
            }
            int start = baseString.indexOf(spannableKeyword);
            if (start == -1) {
                continue;
            }
            int end = start + spannableKeyword.length();
            spannableString.setSpan(new ForegroundColorSpan(colorRes), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
