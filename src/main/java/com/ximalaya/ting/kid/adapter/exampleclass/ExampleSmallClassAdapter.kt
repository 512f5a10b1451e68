/*
 * Shows a vertical list of small classes. Each row has a title, an optional unit heading, a report
 * icon and a horizontal list of its sections. setUnits flattens the units into one list and
 * records each unit's start position and title. onBindViewHolder uses these to show the heading
 * and widen the title margin on a unit's first row. All inner section lists share one item
 * decoration, one recycled view pool and the outer listener, so section clicks and report clicks
 * reach the same OnItemClickListener.
 */
package com.ximalaya.ting.kid.adapter.exampleclass

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleSmallClass
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.miroria.pad.tingkid.R

class ExampleSmallClassAdapter(
    private val context: Context,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ExampleSmallClassAdapter.UnitViewHolder>() {

    private val smallClasses: MutableList<ExampleSmallClass> = mutableListOf()
    /**
     * Flat positions where a unit begins, rebuilt by flattenUnits on each setUnits call.
     */
    private val unitStartPositions: MutableList<Int> = mutableListOf()
    /**
     * Unit titles keyed by the flat position of the unit's first small class.
     */
    private val unitTitles: MutableMap<Int, String?> = mutableMapOf()
    private val itemDecoration: UnitItemDecoration = UnitItemDecoration(context)
    /**
     * Shared by every inner section list so that section cards can be reused across rows.
     */
    private val recycledViewPool: RecyclerView.RecycledViewPool

    /**
     * Attached to every report icon. It reads the small class from the tag set during binding.
     */
    private val clickListener = GuardedClickListener { v ->
        (v.tag as? ExampleSmallClass)?.let {
            listener.onClickReport(it)
        }
    }

    init {
        recycledViewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 10)
        }
    }

    /**
     * Walks the units in order, appending each unit's instructions and advancing a running start
     * index. Example: unit A with 3 instructions and unit B with 2 give 5 items, starts [0, 3, 5]
     * and titles {0: A, 3: B}. The final start equals the item count and matches no row. A unit
     * with null or empty instructions leaves the index unchanged, so the next unit's title
     * overwrites its entry.
     */
    private fun flattenUnits(units: List<ExampleUnit>): List<ExampleSmallClass> {
        val data = mutableListOf<ExampleSmallClass>()
        unitStartPositions.clear()
        unitStartPositions.add(0)
        unitTitles.clear()

        var startIndex = 0
        units.forEach { unit ->
            unitTitles[startIndex] = unit.title
            unit.instructions?.let {
                data.addAll(it)
                startIndex += it.size
                unitStartPositions.add(startIndex)
            }
        }

        return data
    }

    fun getSectionCount(position: Int): Int {
        // Returns 0 when the small class has no items list.
        return smallClasses[position].items?.size ?: 0
    }

    fun getUnitTitle(position: Int): String? {
        return unitTitles[position]
    }

    fun isUnitStart(position: Int): Boolean {
        return unitStartPositions.contains(position)
    }

    override fun getItemCount(): Int {
        return smallClasses.size
    }

    override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
        val smallClass = smallClasses[position]
        val unitStart = isUnitStart(position)
        holder.reportIcon.tag = smallClass
        holder.titleView.text = smallClass.title
        val params = holder.titleView.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            // The margin is 42dp on a unit's first row and 26dp otherwise. It is set on every bind
            // because holders are reused.
            params.marginStart = ScreenUtils.dpToPx(context, if (unitStart) 42f else 26f)
        }
        if (unitStart) {
            holder.unitTitleView.visibility = View.VISIBLE
            holder.unitTitleView.text = getUnitTitle(position)
            holder.unitTitleView.requestLayout()
        } else {
            holder.unitTitleView.visibility = View.GONE
        }

        // Status 0 hides the icon but keeps its space, while 2 and 1 show different images. Any
        // other value leaves the icon as the last bind left it.
        when (smallClass.reportStatus) {
            0 -> {
                holder.reportIcon.visibility = View.INVISIBLE
            }
            2 -> {
                holder.reportIcon.visibility = View.VISIBLE
                holder.reportIcon.setImageResource(R.drawable.bin_learning_report)
            }
            1 -> {
                holder.reportIcon.visibility = View.VISIBLE
                holder.reportIcon.setImageResource(R.drawable.bin_learning_report_pressed)
            }
        }

        val adapter = holder.sectionsView.adapter
        // The inner adapter is created once per holder. When items is null, it keeps the sections
        // from its previous binding.
        if (adapter is ExampleSectionAdapter) {
            smallClass.items?.let(adapter::setSections)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_example_unit, parent, false)
        return UnitViewHolder(itemView, itemDecoration, recycledViewPool, listener).apply {
            // The report listener is set once per created holder, not on each bind.
            reportIcon.setOnClickListener(clickListener)
        }
    }

    fun setUnits(units: List<ExampleUnit>) {
        smallClasses.clear()
        smallClasses.addAll(flattenUnits(units))
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onClickSection(section: ExampleSection)
        fun onClickReport(smallClass: ExampleSmallClass)
    }

    class UnitViewHolder(
        itemView: View,
        itemDecoration: RecyclerView.ItemDecoration,
        pool: RecyclerView.RecycledViewPool,
        listener: OnItemClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        val unitTitleView: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val reportIcon: ImageView = itemView.findViewById(R.id.ivReport)
        val sectionsView: RecyclerView = itemView.findViewById(R.id.rvSections)

        init {
            // The inner list is horizontal. With recycleChildrenOnDetach false, its children are
            // not returned to the shared pool when it detaches.
            sectionsView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false).apply {
                recycleChildrenOnDetach = false
            }
            sectionsView.adapter = ExampleSectionAdapter(itemView.context, listener)
            // Lets the inner list skip re-measuring itself when its contents change.
            sectionsView.setHasFixedSize(true)
            sectionsView.addItemDecoration(itemDecoration)
            sectionsView.setRecycledViewPool(pool)
        }
    }

    /**
     * Puts a 10dp gap on the left of every section card except the first card in each inner list.
     */
    private class UnitItemDecoration(
        context: Context
    ) : RecyclerView.ItemDecoration() {

        private val spacing = ScreenUtils.dpToPx(context, 10f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Position 0 gets no offset, so each row starts flush. A view with no adapter position
            // still falls into the spaced branch.
            if (position != 0) {
                outRect.set(spacing, 0, 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
