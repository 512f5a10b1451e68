/*
 * Compound view that inflates the voice test result layout and fills its score, rank and
 * wrong-word parts. Callers push results in through showScores, showWrongWords and showCurRank or
 * showUploadRankHint. The hide and setTitleVisibility methods toggle the groups. All widgets come
 * from the inflated layout, so the constructor must finish inflating before any setter is called.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.ting.kid.util.NumberUtils
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.view_voice_test_score_result.view.*

class TestScoreViewGroup : ConstraintLayout {

    companion object ScoreInfoProvider {
        /**
         * Picks a praise line by score % 4. For example, 85 gives 1, which selects the second
         * text. It is only reached for scores from 80 to 100, so no negative remainder can occur.
         */
        fun getScoreInfo(score: Int): String {
            return when (
                score % 4
            ) {
                0 -> "感情真挚的\n好声音！"
                1 -> "字正腔圆，\n太赞了！"
                2 -> "百里挑一\n朗读小天才！"
                else -> "十分动听，\n你真棒！"
            }
        }
    }

    constructor(context: Context) : this(context, null)
    // Passes -1 as the default style attribute into the three-argument constructor, which inflates
    // the layout.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaches the inflated layout to this view, so the synthetic widget references resolve
        // against it.
        LayoutInflater.from(context).inflate(R.layout.view_voice_test_score_result, this, true)
    }

    fun setAuthor(author: String) {
        tv_voice_test_author.text = author
    }

    fun hideScoreViews() {
        grpScoreTitle.visibility = View.GONE
        grpScoreBottom.visibility = View.GONE
        testWrongWord.visibility = View.GONE
    }

    fun hideWrongWord() {
        testWrongWord.visibility = View.GONE
    }

    fun clearWrongWords() {
        testWrongWord.showNoCompleteState()
    }

    fun showScores(score: Int, accuracy: Int, fluency: Int, integrity: Int) {
        // The overall score text is set, but both score views are left GONE here.
        tv_voice_test_score.visibility = View.GONE
        tv_voice_test_score_text.visibility = View.GONE
        tv_voice_test_score.text = score.toString()

        tv_result_accuracy_score.text = String.format(context.getString(R.string.voice_test_score_format), accuracy)
        tv_result_accuracy_score.visibility = View.INVISIBLE
        // Each bar shows its value plus 30. For example, accuracy 70 sets progress 100. The number
        // labels stay INVISIBLE, so they still take up space.
        progress_result_accuracy.progress = accuracy + 30

        tv_result_fluency_score.text = String.format(context.getString(R.string.voice_test_score_format), fluency)
        tv_result_fluency_score.visibility = View.INVISIBLE
        progress_result_fluency.progress = fluency + 30

        tv_result_integrity_score.text = String.format(context.getString(R.string.voice_test_score_format), integrity)
        tv_result_integrity_score.visibility = View.INVISIBLE
        progress_result_integrity.progress = integrity + 30

        // Only scores from 80 to 100 get a varied praise line; any other score, including one
        // above 100, gets the encouragement text.
        if (score in 80..100) {
            tv_score_info.text = ScoreInfoProvider.getScoreInfo(score)
        } else {
            tv_score_info.text = "小朋友，\n继续加油！"
        }
    }

    fun showCurRank(rank: Long) {
        // A rank of zero or less leaves the current text untouched.
        if (rank > 0) {
            val rankText =
                String.format(resources.getString(R.string.rank_no), NumberUtils.formatCountCn(rank))
            // The text is only reassigned when it differs, so repeated calls with the same rank do
            // not reset the view.
            if (tvCurRank.text != rankText) {
                tvCurRank.text = rankText
            }
        }

    }

    fun showUploadRankHint() {
        val rankText =
            resources.getString(R.string.show_rank_after_upload)
        if (tvCurRank.text != rankText) {
            tvCurRank.text = rankText
        }
    }

    fun showWrongWords(score: Int, origin: String, wrongWordIndexList: List<Int>?) {
        // A null or empty index list hides the wrong-word view whatever the score.
        if (wrongWordIndexList.isNullOrEmpty()) {
            testWrongWord.visibility = View.GONE
        } else {
            // Low scores get the low-score state instead of the marked words
            if (score < 50) {
                testWrongWord.showLowScoreState()
            } else {
                testWrongWord.showWrongWords(origin, wrongWordIndexList)
            }
        }
    }

    fun setCurRankClickListener(listener: OnClickListener){
        llCurRank.setOnClickListener(listener)
    }

    // Takes a View visibility constant and applies it to the title group only.
    fun setTitleVisibility(visible: Int) {
        grpScoreTitle.visibility = visible
    }
}
