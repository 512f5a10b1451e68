package com.ximalaya.ting.kid.bookview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.ximalaya.ting.kid.bookview.internal.BookPagerAdapter
import com.ximalaya.ting.kid.bookview.internal.BookViewPager
import com.ximalaya.ting.kid.bookview.internal.PageContainerTransformer
import com.ximalaya.ting.kid.bookview.transformer.FlipPageTransformer
import com.ximalaya.ting.kid.bookview.transformer.PageTransformer

/**
 * A book whose pages turn with a flip. Pages come from a BookAdapter; the listener hears which
 * page is coming, which one is selected and which one left, plus taps, the page limit and a drag
 * past the last page.
 */
class BookView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface BookViewListener {
        fun onPageEntering(page: View, pageIndex: Int)

        fun onPageSelected(view: View, pageIndex: Int)

        fun onPageExitSoon(exitedPageView: View, pageIndex: Int)

        fun onPageExited(exitedPageView: View, pageIndex: Int)

        /**
         * A page past the limit was asked for; the book stays on the limit page.
         */
        fun onPageLimit(pageIndex: Int)

        fun onSingleTap()

        fun onDoubleTap()

        /**
         * The user dragged on past the last page.
         */
        fun onScrollEnd()
    }

    /**
     * How much of the drag turns a page completely: 1 means the whole page width.
     */
    var pageDragFactor = 1f

    private val viewPager = BookViewPager(context)
    private val pageTransformer: PageTransformer = FlipPageTransformer()
    private var pagerAdapter: BookPagerAdapter? = null
    private var listener: BookViewListener? = null
    private var pageLimit = -1
    private var initPosition = 0

    // State of the drag in progress.
    private var exitSoonSent = false
    private var enteringIndex = -1
    private var pageBeforeDrag = -1
    private var downX = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap()
            return true
        }
    })

    val currentPage: Int
        get() = viewPager.currentItem

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.setPageTransformer(false, PageContainerTransformer())
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (positionOffset <= 0f) return
                val current = viewPager.currentItem
                // The page coming into view is the one the drag is heading for.
                val entering = if (position < current) position else position + 1
                if (!exitSoonSent) {
                    exitSoonSent = true
                    findPageView(current)?.let { listener?.onPageExitSoon(it, current) }
                }
                if (entering != current && entering != enteringIndex && !isBeyondLimit(entering)) {
                    enteringIndex = entering
                    findPageView(entering)?.let { listener?.onPageEntering(it, entering) }
                }
            }

            override fun onPageSelected(position: Int) {
                if (isBeyondLimit(position)) {
                    // Turns back to the last allowed page.
                    post { viewPager.setCurrentItem(pageLimit, true) }
                    listener?.onPageLimit(position)
                    return
                }
                val page = findPageView(position)
                if (page != null) {
                    if (enteringIndex != position) {
                        listener?.onPageEntering(page, position)
                    }
                    listener?.onPageSelected(page, position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        pageBeforeDrag = viewPager.currentItem
                    }
                    ViewPager.SCROLL_STATE_IDLE -> {
                        val left = pageBeforeDrag
                        if (left >= 0 && left != viewPager.currentItem) {
                            findPageView(left)?.let { listener?.onPageExited(it, left) }
                        }
                        pageBeforeDrag = -1
                        exitSoonSent = false
                        enteringIndex = -1
                    }
                }
            }
        })
    }

    private fun isBeyondLimit(index: Int) = pageLimit >= 0 && index > pageLimit

    fun setBookAdapter(adapter: BookAdapter) {
        val bookPagerAdapter = BookPagerAdapter(context, adapter).also {
            it.bookView = this
            it.pageTransformer = pageTransformer
        }
        pagerAdapter = bookPagerAdapter
        viewPager.setBookAdapter(bookPagerAdapter)
        viewPager.setCurrentItem(initPosition, false)
    }

    fun setBookViewListener(listener: BookViewListener?) {
        this.listener = listener
    }

    /**
     * The page a book shows first when its adapter is set; applied at once if one is set already.
     */
    fun setInitPosition(position: Int) {
        initPosition = position
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(position, false)
        }
    }

    fun setCurrentPage(position: Int) {
        if (position != viewPager.currentItem) {
            viewPager.setCurrentItem(position, true)
        }
    }

    /**
     * Pages after this index cannot be turned to; a negative value removes the limit.
     */
    fun setPageLimit(position: Int) {
        pageLimit = position
    }

    fun setScrollEnabled(enabled: Boolean) {
        viewPager.setScrollEnabled(enabled)
    }

    /**
     * The adapter's view for the page at index, or null while that page is not built.
     */
    fun findPageView(index: Int): View? {
        for (i in 0 until viewPager.childCount) {
            val child = viewPager.getChildAt(i)
            if (child.tag == index && child is FrameLayout && child.childCount > 0) {
                return child.getChildAt(0)
            }
        }
        return null
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_UP -> {
                val count = viewPager.adapter?.count ?: 0
                // A leftward drag on the last page has nowhere to go: the book is over.
                if (count > 0 && viewPager.currentItem == count - 1 && downX - ev.x > touchSlop * 4) {
                    listener?.onScrollEnd()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
