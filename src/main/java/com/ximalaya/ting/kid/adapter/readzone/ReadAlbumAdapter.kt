/*
 * Supplies album cells for a read-zone list through the DelegateItem contract. getCount trims the
 * album list to whole rows of spanCount, createItemViewHolder inflates each cell and hooks
 * exposure reporting, and bindItem fills the title and cover and stores the album in the view's
 * tag. The click path and the exposure path both read that tag back later, so a cell reports the
 * album it was last bound to.
 */
package com.ximalaya.ting.kid.adapter.readzone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceExposureHelper
import com.jaltalor.platform.utils.exposure.ExposureListener
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.album.ReadAlbum
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.miroria.pad.tingkid.R

class ReadAlbumAdapter(
    context: Context?,
    private val albums: List<ReadAlbum>?,
    private val onItemClick: ((ReadAlbum?) -> Unit)?,
) : DelegateItem<Any, RecyclerView.ViewHolder>() {

    /**
     * Column count, 5 on a pad and 3 otherwise; it is also returned as the span size and used to
     * round getCount.
     */
    private val spanCount = if (DeviceUtils.isPad()) 5 else 3

    override fun getSpanSize(): Int {
        return spanCount
    }

    override fun getCount(): Int {
        val count = albums?.size ?: 0
        // Only whole rows are shown once there is at least one full row
        return if (count < spanCount) {
            count
        } else {
            // Example with spanCount 3: 7 albums give 7 - 7 % 3 = 6, while 2 albums stay 2; a null
            // list counts as 0.
            count - count % spanCount
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, o: Any?) {
        if (holder is AlbumViewHolder && o is ReadAlbum) {
            // The tag is the only link from the view back to its album for clicks and exposure.
            holder.itemView.tag = o
            holder.itemView.setOnClickListener(GuardedClickListener(clickListener))
            holder.titleView.text = o.title
            GlideImageLoader.forView(holder.coverView).run {
                setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(o.coverPath, 0.35F))
                placeholder(R.drawable.bg_place_holder)
                error(R.drawable.bg_place_holder)
                into(holder.coverView)
            }
        }
    }

    override fun createItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(group?.context)
        val view = inflater.inflate(R.layout.item_read_zone_album, group, false)
        if (view is ExposureListener) {
            // Only layouts whose root implements ExposureListener report exposure; other layouts
            // are never tracked.
            view.setExposureCallback { v, time -> reportExposure(v, time) }
        }
        return AlbumViewHolder(view)
    }

    override fun getItem(position: Int): ReadAlbum? {
        return albums?.get(position)
    }

    private val clickListener = View.OnClickListener { dispatchClick(this@ReadAlbumAdapter, it) }

    private fun dispatchClick(target: ReadAlbumAdapter, view: View?) {
        // A null tag reaches the callback as a null album.
        target.onItemClick?.invoke(view?.tag as ReadAlbum?)
    }

    private fun reportExposure(view: View?, time: Long) {
        when (val tag = view?.tag) {
            is ReadAlbum -> {
                TraceExposureHelper.exposureReadAlbum(tag.id.toString(), tag.title, time)
            }
        }
    }

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.ivReadAlbum)
        val titleView: TextView = itemView.findViewById(R.id.tvName)
    }
}
