/*
 * Shows page cards as selectable titles, each with a selected and an unselected top icon looked up
 * by the card's title. The selection lives in two places: each card's isSelected flag, which
 * binding copies to the row's selected state, and selectedIndex, which selectTitle keeps in step
 * with the flags. A row click first moves the selection and then notifies the title listener.
 * setData swaps the list and resets the selection to the first card.
 */
package com.ximalaya.ting.kid.adapter.growth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.ting.kid.domain.model.column.AgePageView
import com.ximalaya.ting.kid.util.GrowthSideIconStore
import com.ximalaya.ting.kid.widget.DrawableTextView
import com.miroria.pad.tingkid.R

class GrowthPageTitleAdapter(mPageCards: List<AgePageView.PageCard>) : RecyclerView.Adapter<GrowthPageTitleAdapter.PageTitleHolder>() {

    private var mPageCards = mPageCards

    /**
     * Index of the card currently flagged selected; selectTitle clears that card before marking a
     * new one.
     */
    private var selectedIndex = 0

    private var mTitleClickListener: ((pageCard: AgePageView.PageCard, index: Int) -> Unit)? = null


    /**
     * Selection is updated before the listener runs, so the listener sees the new state.
     */
    private fun onTitleClick(index: Int, pageCard: AgePageView.PageCard, view: View) {
        selectTitle(index)
        mTitleClickListener?.invoke(pageCard, index)
    }

    override fun onBindViewHolder(holder: PageTitleHolder, position: Int) {
        val pageCard = mPageCards[position]
        holder.itemView.setOnClickListener { view ->
            onTitleClick(position, pageCard, view)
        }
        val context = holder.itemView.context
        // The pair's first icon is the selected one and its second the unselected one; they are
        // passed in the opposite order, with a default drawable as fallback.
        GrowthSideIconStore.getInstance(context).getIconPair(pageCard.title).let { pair ->
            val selected = pair.first
            val unSelected = pair.second
            holder.titleView.text = pageCard.title
            holder.titleView.setDualDrawableTopWithFallback(unSelected, selected,
                R.drawable.icon_growth_side_default)
        }
        // Row selection follows the card's flag, not selectedIndex.
        holder.itemView.isSelected = pageCard.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageTitleHolder {
        return PageTitleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_growth_page_title, parent, false)
        )
    }

    override fun getItemCount() = mPageCards.size

    class PageTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<DrawableTextView>(R.id.tv_growth_page_title)
        val titleView: DrawableTextView
            get() {
                return tvTitle
            }
    }

    /**
     * Clears every flag and marks only the first card, so selection is at index 0 again; an empty
     * list leaves nothing selected.
     */
    fun setData(data: List<AgePageView.PageCard>) {
        selectedIndex = 0
        mPageCards = data
        for (pageCard in mPageCards) {
            pageCard.isSelected = false
        }
        mPageCards.firstOrNull()?.isSelected = true
        notifyDataSetChanged()
    }

    fun setTitleClickListener(titleClickListener: (pageCard: AgePageView.PageCard, index: Int) -> Unit) {
        this.mTitleClickListener = titleClickListener
    }

    /**
     * Does nothing when the index is already selected or out of range. With 4 cards,
     * selectTitle(4) returns at once, while selectTitle(2) from 0 clears card 0, marks card 2 and
     * rebinds both rows.
     */
    fun selectTitle(index: Int) {
        if (index == selectedIndex) return
        if (index !in mPageCards.indices) return
        // Guards the case where the list is empty, since index 0 then has no card.
        if (selectedIndex in mPageCards.indices) {
            mPageCards[selectedIndex].isSelected = false
            notifyItemChanged(selectedIndex)
        }
        selectedIndex = index
        mPageCards[selectedIndex].isSelected = true
        notifyItemChanged(selectedIndex)
    }

}
