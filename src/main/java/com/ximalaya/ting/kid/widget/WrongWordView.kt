/*
 * Shows the wrong-word result of a reading check: a state line and, for scored text, an expandable
 * copy of the original passage with wrong characters in red. The companion finders turn a
 * ChineseParagraphResult or EnglishParagraphResult into character indexes of the original string,
 * which showWrongWords takes as wrongList. Each finder walks the scored words in order and matches
 * each one against the text, starting where the previous match ended. It then marks every index of
 * a matched word that scores under 75. Header taps toggle the block only while the expand icon is
 * visible.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanvatia.model.result.ChineseParagraphResult
import com.lanvatia.model.result.EnglishParagraphResult
import com.miroria.pad.tingkid.R
import java.util.Locale

class WrongWordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_voice_wrong_word, this)

        // Does nothing while the icon is hidden, which is how the state methods below turn the
        // toggle off.
        findViewById<FrameLayout>(R.id.flExpandWrongWord).setOnClickListener {
            if (findViewById<ImageView>(R.id.imgExpandIcon).visibility == View.VISIBLE) {
                if (findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).isExpanded()) {
                    findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).collapse()
                    findViewById<ImageView>(R.id.imgExpandIcon)
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_misspelling_close))
                } else {
                    findViewById<ImageView>(R.id.imgExpandIcon)
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_misspelling_open))
                    findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).expand()
                }
            }
        }
    }

    /**
     * Hides the toggle and the block and shows the not-completed message in the muted color. The
     * detail text is left unchanged. showLowScoreState does the same with the low-score message.
     */
    fun showNoCompleteState() {
        findViewById<ImageView>(R.id.imgExpandIcon).visibility = View.GONE
        findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).visibility = View.GONE
        findViewById<TextView>(R.id.tvWrongState).text = context.getString(R.string.no_complete_no_show)
        findViewById<TextView>(R.id.tvWrongState).setTextColor(ContextCompat.getColor(context, R.color.download_tab_txt_color))
    }
    fun showLowScoreState() {
        findViewById<ImageView>(R.id.imgExpandIcon).visibility = View.GONE
        findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).visibility = View.GONE
        findViewById<TextView>(R.id.tvWrongState).text = context.getString(R.string.low_score_no_show)
        findViewById<TextView>(R.id.tvWrongState).setTextColor(ContextCompat.getColor(context, R.color.download_tab_txt_color))
    }
    /**
     * Leaves the block expanded and hides the icon, so header taps stop toggling and the text
     * stays open.
     */
    fun hideExpandable() {
        findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).expand()
        findViewById<ImageView>(R.id.imgExpandIcon).visibility = View.GONE
    }

    fun showWrongWords(origin: String, wrongList: List<Int>) {
        // With empty text or no indexes nothing changes, and the view keeps whatever state it
        // showed before.
        if (origin.isNotEmpty() && wrongList.isNotEmpty()) {

            findViewById<TextView>(R.id.tvWrongState).text = context.getString(R.string.expand_wrong_words)
            findViewById<TextView>(R.id.tvWrongState).setTextColor(ContextCompat.getColor(context, R.color.positive_txt_color))

            findViewById<ExpandableLayout>(R.id.wrongWordExpandLayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgExpandIcon).visibility = View.VISIBLE

            val tempWords = origin
            val tempIndex = wrongList
            var index = 0
            // Indexes are UTF-16 char positions, the same positions the finders return. Each char
            // is escaped on its own and wrapped in a red font tag when listed; e.g. "ab\nc" with
            // [1] becomes a, red b, <br>, c.
            val result = tempWords.indices.map {
                val result = if (tempIndex.contains(index)) {
                    "<font color=\"#FF5F5F\">${TextUtils.htmlEncode(tempWords[index].toString())}</font>"
                } else {
                    TextUtils.htmlEncode(tempWords[index].toString())
                }
                index++
                result
            }.joinToString(separator = "")
                .replace("\n", "<br>")

            // Html.fromHtml would treat raw newlines as spaces, which is why they were turned into
            // <br> above; htmlEncode leaves newlines alone.
            findViewById<TextView>(R.id.tvWrongWordDetail).text = Html.fromHtml(result)
        }
    }

    companion object WrongWordFinder {

        /**
         * Drops details with a null or empty word list before the English walk.
         */
        private object EmptyDetailsFilter : (EnglishParagraphResult.Details) -> Boolean {
            override fun invoke(detail: EnglishParagraphResult.Details): Boolean {
                return detail.words.isNullOrEmpty()
            }
        }

        /**
         * Example: origin "ab cd" with words "ab" (80) and "cd" (60). "ab" matches at 0 and moves
         * the start to 2. "cd" first fails against " c", then matches at 3 and scores under 75,
         * giving [3, 4].
         */
        fun findChineseWrongIndexes(origin: String, result: ChineseParagraphResult): List<Int> {
            //定义起始位置
            var currentIndex = 0
            val indexes = ArrayList<Int>()
            // A null or empty sentence list yields an empty result.
            result.sentence?.takeUnless { it.isNullOrEmpty() }?.let { sentences ->
                sentences.forEachIndexed { _, sentence ->
                    sentence.words.forEachIndexed { _, word ->
                        //给子串的每个单词找到其在字符串中的位置，如果找不到，则向右移动一位继续寻找
                        val startIndex = currentIndex
                        var end = currentIndex + word.char.length
                        var subOrigin: String? = null
                        // Windows are tried only while end <= origin.length.
                        while (end <= origin.length) {
                            // Slides a window of the word's length one char at a time. The
                            // comparison is exact and the first match wins, so a repeated word
                            // binds to its nearest occurrence ahead.
                            subOrigin = origin.substring(currentIndex, end)
                            if (subOrigin == word.char) break
                            currentIndex++
                            end = currentIndex + word.char.length
                        }
                        // No match was found before the end of origin, so the start is restored;
                        // this word marks nothing and the next word searches from the same place.
                        if (end > origin.length) currentIndex = startIndex
                        //开始统计WrongWords
                        if (end <= origin.length) {
                            if (word.overall < 75) {
                                // An empty word matches at once with end equal to currentIndex, so
                                // it adds nothing.
                                if (currentIndex < end) {
                                    for (pointer in currentIndex until end) {
                                        indexes.add(pointer)
                                    }
                                }
                            }
                            // Every matched word, good or bad, moves the search start past itself,
                            // so later words cannot match inside it.
                            currentIndex = end
                        }
                    }
                }
            }

            return indexes
        }

        /**
         * Same walk as the Chinese finder, but over details instead of sentences. It compares text
         * case-insensitively in the default locale and uses score instead of overall.
         */
        fun findEnglishWrongIndexes(origin: String, result: EnglishParagraphResult): List<Int> {
            //定义起始位置
            var currentIndex = 0
            val indexes = ArrayList<Int>()
            result.details?.takeUnless { it.isNullOrEmpty() }
                ?.filterNot(EmptyDetailsFilter)
                ?.let { details ->
                    details.forEachIndexed { _, detail ->
                        detail.words.forEachIndexed { _, word ->
                            //给子串的每个单词找到其在字符串中的位置，如果找不到，则向右移动一位继续寻找
                            val startIndex = currentIndex
                            var end = currentIndex + word.text.length
                            var subOrigin: String?
                            while (end <= origin.length) {
                                subOrigin = origin.substring(currentIndex, end)
                                if (subOrigin.lowercase(Locale.getDefault()) == word.text.lowercase(Locale.getDefault())) break
                                currentIndex++
                                end = currentIndex + word.text.length
                            }
                            if (end > origin.length) currentIndex = startIndex
                            //开始统计WrongWords
                            if (end <= origin.length) {
                                if (word.score < 75) {
                                    if (currentIndex < end) {
                                        for (pointer in currentIndex until end) {
                                            indexes.add(pointer)
                                        }
                                    }
                                }
                                currentIndex = end
                            }
                        }
                    }
                }
            return indexes
        }
    }
}
