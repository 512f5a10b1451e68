/*
 * Supplies one footer row: a centered TextView saying the list has ended, in which the quoted word
 * 全部 is bold, underlined, colored and clickable. createItemViewHolder builds the TextView in code
 * with a link movement method. bindItem fills its text and wires the clickable part to the
 * optional clickListener, passing the item view.
 */
package com.ximalaya.ting.kid.adapter.growth

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem

class EndFooterAdapter(
    private val clickListener: ((View) -> Unit)?
) :
    DelegateItem<Any, RecyclerView.ViewHolder>() {

    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, content: Any) {
        // Only a FooterViewHolder gets the text; any other holder is left unchanged.
        if (holder is FooterViewHolder) {

            (holder.itemView as TextView).text = SpannableStringBuilder().run {
                append("已经到底啦～更多精彩内容请在")
                val spans = arrayOf(
                    StyleSpan(Typeface.BOLD),
                    UnderlineSpan(),
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            clickListener?.invoke(holder.itemView)
                        }

                        // Sets the link color and underline on the paint instead of the TextView's
                        // default link color.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = Color.parseColor("#FFC108")
                            ds.isUnderlineText = true
                        }
                    }
                )
                // start marks where the quoted word begins, so the spans cover only that word. The
                // later 查看 falls outside them because the span end is exclusive.
                var start = length

                append("“全部”")
                spans.forEach {
                    setSpan(it, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                append("查看")
                SpannedString(this)
            }

        }
    }

    class FooterViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FooterViewHolder(TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(0, DensityUtils.dp2px(30f), 0, DensityUtils.dp2px(30f))
            gravity = Gravity.CENTER
            textSize = 18f
            setTextColor(Color.parseColor("#BAB3B1"))
            // LinkMovementMethod lets the ClickableSpan react to taps, and the transparent
            // highlight hides the press highlight on the tapped word.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        })
    }

    /**
     * The footer has no data of its own; this empty item and a count of 1 give the delegate
     * exactly one row.
     */
    override fun getItem(position: Int): String {
        return ""
    }

    override fun getCount(): Int {
        return 1
    }

}
