/*
 * Lists tag albums in a RecyclerView. The adapter keeps its own list, which callers fill through
 * appendAlbums or replaceAlbums, and each fill is followed by a full refresh. Each bind stores the
 * album in the row's tag. Both the shared click listener and the exposure callback read the album
 * back from that tag. Exposure tracking is wired once per inflated view, only when the layout root
 * implements ExposureListener. It reports only when pageTitle is non-empty.
 */
package com.ximalaya.ting.kid.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceExposureHelper
import com.jaltalor.platform.utils.JaltalorLog
import com.jaltalor.platform.utils.exposure.ExposureListener
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.search.TagAlbum
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.miroria.pad.tingkid.R

class TagAlbumAdapter(
    private val context: Context,
    val pageTitle: String? = "",
) : RecyclerView.Adapter<TagAlbumAdapter.AlbumViewHolder>() {

    private val logTag = "TagAlbumAdapter"

    /**
     * appendAlbums copies elements into this list, so later changes to the caller's list do not
     * show here.
     */
    private val albums = ArrayList<TagAlbum>()

    var listener: OnTagAlbumListener? = null

    private val clickListener = View.OnClickListener { view ->
        listener?.onAlbumClick(view.tag as TagAlbum)
    }

    /**
     * A null or untagged view, such as one that is not yet bound, is ignored. A null or empty
     * pageTitle turns tracing off; the default is empty.
     */
    private fun itemViewExposed(view: View?, exposureTime: Long) {
        if (view?.tag is TagAlbum && !pageTitle.isNullOrEmpty()) {
            (view.tag as TagAlbum).run {
                TraceExposureHelper.exposureAlbumNoStyle(albumId.toString(), title, exposureTime, pageTitle)
            }
        }
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        JaltalorLog.debug(logTag, "onCreateViewHolder: ", viewType)
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_tag_album, parent, false)
        if (itemView is ExposureListener) {
            // The callback is set once at creation, not at bind. It reads the tag when the
            // exposure happens, so a recycled view reports the album it currently shows.
            itemView.setExposureCallback { view, exposureTime -> itemViewExposed(view, exposureTime) }
        }
        return AlbumViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        bindAlbum(holder, albums[position])
    }

    private fun bindAlbum(holder: AlbumViewHolder, album: TagAlbum) {
        JaltalorLog.debug(logTag, "bindData: ", "title", album.title, "holder", holder)
        holder.itemView.tag = album

        holder.itemView.setOnClickListener(clickListener)

        holder.typeIcon.setImageResource(getAlbumTypeIcon(album.albumType))
        holder.nameView.text = album.title
        holder.descView.text = album.shortIntro
        holder.playTimesView.text = NumberUtils.formatCountCn(album.playCount.toLong())
        holder.episodeCountView.text = "${album.trackCount}集"
        // INVISIBLE rather than GONE keeps the row layout from shifting when an album has no
        // episodes.
        holder.episodeCountView.visibility = if (album.trackCount > 0) View.VISIBLE else View.INVISIBLE
        holder.coverView.setVipType(album.labelType)
        holder.coverView.setRead(album.isRead)
        // The placeholder is set on the builder before into is called with the cover view.
        val request: GlideRequestBuilder<Drawable> = GlideRequestFactory.withContext(context)
            .load(album.coverPath)
        request.placeholderResId(R.mipmap.jaltalor_loading_img_1_to_1)
        request.into(holder.coverView)
    }

    fun appendAlbums(albums: List<TagAlbum>) {
        this.albums.addAll(albums)
        // Refreshes the whole list even for an append, so every visible row rebinds.
        notifyDataSetChanged()
    }

    /**
     * Clears and then appends, so passing an empty list empties the adapter and still triggers a
     * refresh.
     */
    fun replaceAlbums(albums: List<TagAlbum>) {
        this.albums.clear()
        appendAlbums(albums)
    }

    // album types 0/1 are audio, 3/4 are video
    private fun getAlbumTypeIcon(albumType: Int): Int {
        // Any other type returns 0, which clears the icon so a recycled row does not keep the
        // previous album's icon.
        return when (albumType) {
            0, 1 -> R.drawable.icon_album_res_audio
            3, 4 -> R.drawable.icon_album_res_video
            else -> 0
        }
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.txt_name)
        val descView: TextView = itemView.findViewById(R.id.txt_desc)
        val playTimesView: TextView = itemView.findViewById(R.id.txt_play_times)
        val episodeCountView: TextView = itemView.findViewById(R.id.tv_episode_count)
        val typeIcon: ImageView = itemView.findViewById(R.id.iv_album_res_type)
        val coverView: AlbumTagImageView = itemView.findViewById(R.id.img_cover)
    }

    /**
     * Receives the album read from the tapped row's tag.
     */
    interface OnTagAlbumListener {

        fun onAlbumClick(album: TagAlbum)
    }
}
