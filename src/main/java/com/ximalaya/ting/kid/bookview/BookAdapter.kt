/*
 * Base PagerAdapter for book pages: it holds the current Book and the wrapping BookPagerAdapter,
 * and a change to either asks that wrapper to refresh.
 */
package com.ximalaya.ting.kid.bookview

import androidx.viewpager.widget.PagerAdapter
import com.ximalaya.ting.kid.bookview.internal.BookPagerAdapter

abstract class BookAdapter : PagerAdapter() {
    private var book: Book? = null
    private var pagerAdapter: BookPagerAdapter? = null

    fun setBook(book: Book?) {
        this.book = book
        pagerAdapter?.notifyDataSetChanged()
    }

    fun setPagerAdapter(pagerAdapter: BookPagerAdapter?) {
        this.pagerAdapter = pagerAdapter
        pagerAdapter?.notifyDataSetChanged()
    }
}
