/*
 * Wraps each page supplied by a BookAdapter in a PageContainer, so the pager works with containers
 * while BookAdapter only sees its own page views. Construction registers this wrapper with the
 * BookAdapter. bookView and pageTransformer must be assigned before the first instantiateItem,
 * because every container copies them. Containers are kept by position so destroyItem can detach
 * and drop them, while count, primary item and view matching are forwarded to BookAdapter after
 * unwrapping the first child.
 */
package com.ximalaya.ting.kid.bookview.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ximalaya.ting.kid.bookview.BookAdapter
import com.ximalaya.ting.kid.bookview.BookView
import com.ximalaya.ting.kid.bookview.transformer.PageTransformer

class BookPagerAdapter(
    private val context: Context,
    private val bookAdapter: BookAdapter
) : BookPagerAdapter2() {
    /**
     * One container per live position; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private val containers = mutableMapOf<Int, PageContainer>()
    private var currentContainer: PageContainer? = null

    lateinit var bookView: BookView
    lateinit var pageTransformer: PageTransformer

    init {
        bookAdapter.setPagerAdapter(this)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The inner page is read before removeAllViews empties the container, so BookAdapter
        // receives its own view back.
        val page = (`object` as PageContainer).getChildAt(0)!!
        container.removeView(containers[position])
        containers[position]!!.removeAllViews()
        containers.remove(position)
        bookAdapter.destroyItem(container, position, page)
    }

    override fun getCount(): Int {
        return bookAdapter.count
    }

    /**
     * Matches by the inner pages, so BookAdapter compares the same views it created.
     */
    override fun isViewFromObject(page: View, `object`: Any): Boolean {
        return bookAdapter.isViewFromObject(
            (page as PageContainer).getChildAt(0),
            (`object` as PageContainer).getChildAt(0)
        )
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any?) {
        `object` ?: return
        (`object` as PageContainer).also {
            currentContainer = it
            bookAdapter.setPrimaryItem(
                container,
                position,
                it.getChildAt(0)!!
            )
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageContainer = PageContainer(context).apply {
            // The position is kept as the container's tag.
            tag = position
            bookView = this@BookPagerAdapter.bookView
            pageTransformer = this@BookPagerAdapter.pageTransformer
            val page = bookAdapter.instantiateItem(container, position) as View
            addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        container.addView(pageContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        containers[position] = pageContainer

        return pageContainer
    }

}
