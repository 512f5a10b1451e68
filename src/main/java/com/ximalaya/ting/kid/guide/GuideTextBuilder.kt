/*
 * Builds the styled hint text for the guide screen: with a birthday it describes the child's age
 * stage using ChildCategories, and without one it shows a fixed default message. Each method
 * appends text in segments, recording the length before each append and applying that segment's
 * size, weight and colour spans over exactly the new range. The result is returned as an immutable
 * SpannedString.
 */
package com.ximalaya.ting.kid.guide

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.util.AgeCalculator
import com.ximalaya.ting.kid.widget.RoundedBackgroundSpan

object GuideTextBuilder {
    @JvmStatic
    fun buildAgeHint(birthday: String?): SpannedString {
        // Null, empty or whitespace-only birthdays take the default hint instead of calculating an
        // age.
        if (birthday.isNullOrBlank()) {
            return buildDefaultHint()
        }
        // The age goes to ChildCategories unchecked; its methods clamp out-of-range values
        // themselves.
        val age: Int = AgeCalculator.calculateAge(birthday)
        return buildBabyHint(age)
    }

    /**
     * Builds six segments: age, audience phrase, stage title, a line break, then a listening
     * prefix and the stage description. Segments 1 and 3 share the larger highlighted style, 2 and
     * 4 the medium bold style, and 5 and 6 the small unbolded style in different colours.
     */
    private fun buildBabyHint(age: Int): SpannedString {
        val builder = SpannableStringBuilder()

        // 1
        run {
            // Capturing start before appending makes the spans cover only this segment's text.
            val start = builder.length
            builder.append(ChildCategories.formatAge(age))
            // AbsoluteSizeSpan with dip set to true sizes the text in dp rather than pixels.
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(26, true), StyleSpan(Typeface.BOLD), RoundedBackgroundSpan(-0xf3e, ScreenUtils.dpToPx(TingApplication.getAppContext(), 2.0f), -0x66a3ec))
            for (span in spans) {
                // INCLUSIVE_EXCLUSIVE means text later inserted at the segment's start takes these
                // spans while text appended after its end does not, so the next segment starts
                // unstyled.
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 2
        run {
            val start = builder.length
            builder.append("的")
            // The three pieces share one span set, so the whole phrase gets one style.
            builder.append(ChildCategories.getAudienceLabel(age))
            builder.append("正处在")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 3
        run {
            val start = builder.length
            builder.append(ChildCategories.getCategoryTitle(age))
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(26, true), StyleSpan(Typeface.BOLD), RoundedBackgroundSpan(-0xf3e, ScreenUtils.dpToPx(TingApplication.getAppContext(), 2.0f), -0x66a3ec))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 4
        run {
            val start = builder.length
            // appendLine adds a line break after the text, and the break falls inside this
            // segment's spans because start is taken before the append.
            builder.appendLine("关键期")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 5
        run {
            val start = builder.length
            builder.append("适合听")
            // Unlike the segments above, there is no StyleSpan here, so this text is regular
            // weight.
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(18, true), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 6
        run {
            val start = builder.length
            builder.append(ChildCategories.getCategoryDesc(age))
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(18, true), ForegroundColorSpan(-0x66a3ec))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // Copies into an immutable SpannedString, so later changes to the builder do not reach
        // callers.
        return SpannedString(builder)
    }

    /**
     * Default hint: six segments in the medium bold style except the second and fifth, which take
     * the larger highlighted style, with a line break after the third.
     */
    private fun buildDefaultHint(): SpannedString {
        val builder = SpannableStringBuilder()

        // 1
        run {
            val start = builder.length
            builder.append("系统将根据宝贝年龄")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 2
        run {
            val start = builder.length
            builder.append("推荐更适龄")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(26, true), StyleSpan(Typeface.BOLD), RoundedBackgroundSpan(-0xf3e, ScreenUtils.dpToPx(TingApplication.getAppContext(), 2.0f), -0x66a3ec))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 3
        run {
            val start = builder.length
            // The line break ends the first line, so segments 4 to 6 form the second line.
            builder.appendLine("的专属内容")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 4
        run {
            val start = builder.length
            builder.append("且严格")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 5
        run {
            val start = builder.length
            builder.append("保密")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(26, true), StyleSpan(Typeface.BOLD), RoundedBackgroundSpan(-0xf3e, ScreenUtils.dpToPx(TingApplication.getAppContext(), 2.0f), -0x66a3ec))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // 6
        run {
            val start = builder.length
            builder.append("孩子信息")
            val spans: Array<Any> = arrayOf<Any>(AbsoluteSizeSpan(22, true), StyleSpan(Typeface.BOLD), ForegroundColorSpan(-0xdfdfe0))
            for (span in spans) {
                builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return SpannedString(builder)
    }
}
