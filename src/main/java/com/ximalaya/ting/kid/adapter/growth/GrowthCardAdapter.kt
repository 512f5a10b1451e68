/*
 * Supplies one row holding a GrowthItemView that shows a single page card, and passes the outer
 * list's scroll state to that view. The scroll listener is added to recyclerView once, at
 * construction. bindItem records the bound view as scrollCallback, then gives it the click
 * listeners, the shared view pool, and the card with its load manager. Until a view is bound,
 * scroll changes are dropped.
 */
package com.ximalaya.ting.kid.adapter.growth

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem
import com.ximalaya.ting.kid.domain.model.column.AgePageView
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.util.CourseLoadManager
import com.ximalaya.ting.kid.widget.course.GrowthItemView

class GrowthCardAdapter(
    private val recyclerView: RecyclerView,
    private val pageCard: AgePageView.PageCard,
    private val recyclerViewPool: RecyclerView.RecycledViewPool,
    private val loadManager: CourseLoadManager,
    private val itemClickListener: (Course) -> Unit,
    private val cardClickListener: ((AgePageView.PageCard?) -> Unit)?) : DelegateItem<Any, RecyclerView.ViewHolder>() {

    /**
     * Points at the most recently bound GrowthItemView, which is the only view that receives
     * scroll updates.
     */
    private var scrollCallback: OnRecyclerViewScrollCallback? = null

    init {
        // Tells the bound item view whether the outer list is currently scrolling
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Any state other than idle, such as dragging or settling, counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollCallback?.onContentScroll(false)
                } else {
                    scrollCallback?.onContentScroll(true)
                }

            }
        })
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: Any?) {
        holder.itemView.run {
            if (this is GrowthItemView) {
                this@GrowthCardAdapter.scrollCallback = this
                this.setListeners(itemClickListener, cardClickListener)
                this.setRecyclerViewPool(this@GrowthCardAdapter.recyclerViewPool)
                this.bind(pageCard, loadManager)
            }
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CardViewHolder(GrowthItemView(parent.context))
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The row's item is always the card given at construction, whatever the position.
     */
    override fun getItem(position: Int): AgePageView.PageCard {
        return pageCard
    }

    override fun getCount(): Int {
        return 1
    }

    /**
     * Implemented by the bound item view, which gets true while the outer list moves and false
     * once it stops.
     */
    interface OnRecyclerViewScrollCallback {
        fun onContentScroll(isScroll: Boolean)
    }
}
