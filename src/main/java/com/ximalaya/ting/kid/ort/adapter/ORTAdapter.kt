/*
 * Maps each OrtAction item to a custom item view chosen by its itemType, and pushes shared state
 * into those views on every bind. The view factory builds one view per type and passes the
 * pre-sale image and link through to the views that use them. onBindViewHolder first gives the
 * current ortChild to any ORTBaseView and the edit listener to the week plan view, and only then
 * lets the base adapter bind the item.
 */
package com.ximalaya.ting.kid.ort.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.http.bean.ort.ORTChildResult
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter
import com.ximalaya.ting.kid.ort.action.OrtAction
import com.ximalaya.ting.kid.ort.adapter.view.ORTBaseView
import com.ximalaya.ting.kid.ort.adapter.view.ORTFooterView
import com.ximalaya.ting.kid.ort.adapter.view.ORTFunctionView
import com.ximalaya.ting.kid.ort.adapter.view.ORTReadHotView
import com.ximalaya.ting.kid.ort.adapter.view.ORTReadStatusView
import com.ximalaya.ting.kid.ort.adapter.view.ORTWeekPlanView

class ORTAdapter(
	context: Context,
	val preSaleImageUrl: String?,
	val preSaleLink: String?
) : BaseRecyclerAdapter<OrtAction<*>>(context) {
	
	/**
	 * Read on each bind, so a new value only reaches views that are bound again after it is set.
	 */
	var ortChild: ORTChildResult.ORTChild? = null
	var weekPlanEditListener: OnClickWeekPlanEditListener? = null
	
	override fun getItemViewType(position: Int): Int {
		return getItem(position).itemType
	}
	
	override fun createViewFactory(): BaseRecyclerAdapter.ItemViewFactory {
		return object : BaseRecyclerAdapter.DefaultLayoutProvider() {
			override fun createItemView(viewType: Int): View? {
				// Item types: 1 read status, 2 week plan, 3 function, 4 read hot, 5 footer
				return when (viewType) {
					1 -> ORTReadStatusView(
						context, preSaleImageUrl, preSaleLink
					)
					2 -> ORTWeekPlanView(context, preSaleLink)
					3 -> ORTFunctionView(context, preSaleLink)
					4 -> ORTReadHotView(context, preSaleLink)
					// Type 5 and any unlisted type, such as 0 or 9, both produce a footer view.
					5 -> ORTFooterView(context)
					else -> ORTFooterView(context)
				}
			}
		}
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder.itemView is ORTBaseView) {
			(holder.itemView as ORTBaseView).mORTChild = ortChild
		}
		if (holder.itemView is ORTWeekPlanView) {
			(holder.itemView as ORTWeekPlanView).setOnClickWeekPlanEditListener(weekPlanEditListener)
		}
		// Runs after the assignments, so the view already holds ortChild and the listener when the
		// base adapter binds its item.
		super.onBindViewHolder(holder, position)
	}
	
	/**
	 * The caller gets the current level and count plus a listener, and reports the chosen values
	 * back through that listener.
	 */
	interface OnClickWeekPlanEditListener {
		fun onClickWeekPlanEdit(level: Int, count: Int, listener: OnClickWeekPlanEditListener?)
	}
}
