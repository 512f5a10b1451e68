/*
 * Builds a row of book cards, one per ORTBook, followed by a single "more" card, and forwards
 * every card click to one external listener. setData hides the layout on null input, otherwise
 * shows it and defers renderBooks with post, which rebuilds all children each time. Each book card
 * carries its book as its tag, so the listener can read v.tag to find the clicked book, with null
 * meaning the more card. setOnClickListener is overridden to store the listener instead of
 * attaching it to the layout.
 */
package com.ximalaya.ting.kid.ort.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltalor.platform.http.bean.ort.ORTBook
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.ort.R

class ORTWeekPlanBookLayout @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var clickListener: OnClickListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun renderBooks(books: List<ORTBook>) {
        // Clearing first stops repeated setData calls from stacking duplicate cards.
        removeAllViews()
        books.forEach {
            val bookView: View = inflater.inflate(R.layout.item_ort_week_plan_book, this, false)
            bookView.tag = it
            bookView.setOnClickListener(this)
            val imageView: ImageView = bookView.findViewById(R.id.iv_ort_book)
            val imageLoader = GlideImageLoader.forContext(context)
            imageLoader.setUrl(it.frontCoverUrl)
            imageLoader.placeholder(R.drawable.icon_ort_loading_img)
            imageLoader.into(imageView)

            val starView: TextView = bookView.findViewById(R.id.tv_ort_star)
            // The star text is hidden but keeps its space only when both counts are zero; it is
            // still set, for example to 0/0.
            if (it.acquiredStarCount == 0 && it.starTotalCount == 0) {
                starView.visibility = View.INVISIBLE
            }
            starView.text = String.format("%s/%s", it.acquiredStarCount, it.starTotalCount)

            val vipView: ImageView = bookView.findViewById(R.id.iv_ort_vip)
            vipView.visibility = if (it.isVip) View.VISIBLE else View.GONE

            addView(bookView)
        }

        // Trailing "more" entry; its null tag tells it apart from book items
        val moreView: View = inflater.inflate(R.layout.item_ort_week_plan_more, this, false)
        moreView.setOnClickListener(this)
        moreView.tag = null
        addView(moreView)
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    fun setData(books: List<ORTBook>?) {
        if (books == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // post runs the rebuild later on the UI thread; a null list skips this, so old cards
            // stay in place while the layout is hidden.
            this.post {
                renderBooks(books)
            }
        }
    }

    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }
}
