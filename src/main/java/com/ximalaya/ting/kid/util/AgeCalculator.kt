/*
 * Turns a stored birthday string into an age label for display. formatAge trims the birthday to
 * year and month with toYearMonth, calculateAge turns that into whole years, and the result is
 * bucketed into a label.
 */
package com.ximalaya.ting.kid.util

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object AgeCalculator {

    /**
     * 根据 yyyy-MM 格式的生日计算年龄
     */
    fun calculateAge(birthDay: String): Int {
        val yearMinute = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val yearNow = calendar.get(Calendar.YEAR)
        val monthNow = calendar.get(Calendar.MONTH) // 月份从0开始, 西方习惯
        // parse throws ParseException when the text does not match yyyy-MM, and formatAge does not
        // catch it.
        calendar.time = yearMinute.parse(birthDay)
        val year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)//月份从0开始, 西方习惯
        // Counts elapsed months from 0-based months on both sides, then truncates to years. For
        // example, seven years apart with current month index 2 and birth month index 5 gives 84 -
        // 3 = 81 months, so age 6.
        val age = (yearNow - year) * 12 + (monthNow - month)
        return age / 12
    }

    /**
     * @param birthday 格式 2017-06-22
     */
    fun formatAge(birthday: String?): String {
        var age = "未填"
        if (birthday != null && !TextUtils.isEmpty(birthday)) {
            val yearMonth = toYearMonth(birthday)
            if (yearMonth == null || yearMonth.isEmpty()) {
                return age
            }
            val years = calculateAge(yearMonth)
            // Results under 1, including negative ones from future birthdays, show as under one,
            // and results above 12 are capped.
            age = when {
                years < 1 -> {
                    "<1岁"
                }
                years > 12 -> {
                    "12岁+"
                }
                else -> {
                    "${years}岁"
                }
            }
        }
        return age
    }

    fun toYearMonth(birthday: String?): String? {
        var res = birthday
        if (birthday.isNullOrEmpty()) {
            return res
        }
        val split = birthday.split("-")
        // Only a value with exactly three dash-separated parts is trimmed to its first two; any
        // other shape is returned unchanged.
        if (split.size == 3) {
            res = "${split[0]}-${split[1]}"
        }
        return res
    }
}
