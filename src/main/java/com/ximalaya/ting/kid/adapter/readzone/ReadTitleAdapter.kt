/*
 * Emits exactly one title row whose text is the String given at construction.
 */
package com.ximalaya.ting.kid.adapter.readzone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem
import com.miroria.pad.tingkid.R

class ReadTitleAdapter(
    private val title: String
) : DelegateItem<Any, RecyclerView.ViewHolder>() {

    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, o: Any?) {
        // Binds only when o is a String and the holder is a TitleViewHolder; otherwise the view
        // keeps its previous text.
        if (o is String && holder is TitleViewHolder) {
            holder.titleView.text = o
        }
    }

    override fun createItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return TitleViewHolder(
            LayoutInflater.from(group?.context).inflate(R.layout.item_read_zone_title, group, false)
        )
    }

    override fun getItem(position: Int): String {
        return title
    }

    override fun getCount(): Int {
        return 1
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout's root view itself must be a TextView, or this cast throws
         * ClassCastException.
         */
        val titleView: TextView = itemView as TextView
    }
}
