/*
 * Shows a fixed HotSearches list as ranked rows, each with a two-digit rank, cover image, optional
 * hot or new badge, title and intro. The list is taken at construction and never changed here, so
 * the item count is always hotSearches.list.size. Row clicks go to onItemClickListener together
 * with this adapter and the row position, so the receiver can read the item back from hotSearches.
 */
package com.ximalaya.ting.kid.adapter.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.search.HotSearches
import com.miroria.pad.tingkid.R
import java.util.Locale

class HotSearchAdapter(val hotSearches: HotSearches) :
    RecyclerView.Adapter<HotSearchAdapter.HotSearchViewHolder>() {
    var onItemClickListener: OnHotSearchClickListener? = null

    override fun onBindViewHolder(holder: HotSearchViewHolder, position: Int) {
        val search = hotSearches.list[position]
        // Rank is 1-based and zero-padded to two digits: position 0 shows 01, position 11 shows
        // 12, and ranks of three digits print in full.
        holder.serial.text = String.format(Locale.getDefault(), "%02d", position + 1)

        GlideImageLoader.forContext(holder.itemView.context).also {
            it.setUrl(search.albumCover)
            it.placeholder(R.mipmap.jaltalor_loading_img_1_to_1)
            it.error(R.mipmap.jaltalor_loading_img_1_to_1)
            it.into(holder.cover)
        }

        // labelType 1 shows the fire badge and 2 the new badge; any other value hides the badge,
        // so a recycled row does not keep an earlier one.
        when (search.labelType) {
            1 -> {
                holder.label.setImageResource(R.drawable.labels_search_fire)
                holder.label.visibility = View.VISIBLE
            }
            2 -> {
                holder.label.setImageResource(R.drawable.labels_search_new)
                holder.label.visibility = View.VISIBLE
            }
            else -> holder.label.visibility = View.GONE
        }

        holder.albumTitle.text = search.albumTitle
        holder.albumIntro.text = search.albumIntro

        // The position is fixed at bind time, while onItemClickListener is read only on click, so
        // the listener may be set after binding.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(this, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotSearchViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot,
            parent,
            false)
        return HotSearchViewHolder(itemView)
    }

    override fun getItemCount() = hotSearches.list.size

    class HotSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serial: TextView = itemView.findViewById(R.id.tvSerial)
        val cover: ImageView = itemView.findViewById(R.id.ivCover)
        val label: ImageView = itemView.findViewById(R.id.ivLabel)
        val albumTitle: TextView = itemView.findViewById(R.id.tvAlbumTitle)
        val albumIntro: TextView = itemView.findViewById(R.id.tvAlbumIntro)
    }

    interface OnHotSearchClickListener {
        fun onItemClick(adapter: HotSearchAdapter, position: Int)
    }
}
