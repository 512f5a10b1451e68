/*
 * Displays the albums that recordings belong to as a RecyclerView list, where the album list
 * starts null and grows only by appending through addAlbums. Each bound row shows cover, title,
 * info, record count, a year-month update time and an audit-state label, and stores the album id
 * in the row's tag. One shared click listener reads that tag back and hands the id to
 * onAlbumClickListener, so the listener can be set after rows are bound.
 */
package com.ximalaya.ting.kid.adapter.record

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum
import com.ximalaya.ting.kid.widget.AlbumTitleTextView
import com.miroria.pad.tingkid.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * 录音所属专辑
 */
class RecordAlbumAdapter(private val context: Context) :
    RecyclerView.Adapter<RecordAlbumAdapter.RecordAlbumViewHolder>() {
    /**
     * Null until the first non-null addAlbums call; getItemCount treats null as an empty list.
     */
    var albums: List<FollowAlbum>? = null
    /**
     * Used both to parse createTime and to print it again, so only year and month are shown; a
     * createTime whose start does not match this pattern makes parse throw ParseException.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM", Locale.CHINESE)
    var onAlbumClickListener: OnRecordAlbumClick? = null

    /**
     * Appends rather than replaces: with 3 albums held and 2 passed, a new 5-element list is built
     * in that order and the whole list is redrawn; a null argument changes nothing.
     */
    fun addAlbums(albums: List<FollowAlbum>?) {
        if (albums == null) {
            return
        }
        var result: List<FollowAlbum> = albums
        if (this.albums != null) {
            val merged = ArrayList<FollowAlbum>()
            merged.addAll(this.albums!!)
            merged.addAll(albums)
            result = merged
        }
        this.albums = result
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecordAlbumViewHolder, position: Int) {
        // albums is non-null here because getItemCount returns 0 while it is null, so no row is
        // bound then.
        val album = albums!![position]
        // The tag carries the album id for itemClickListener, which reads it back on click.
        holder.itemView.tag = album.albumId
        holder.info.text = album.shortInfo
        holder.title.text = album.title
        holder.count.text =
            String.format(
                context.getString(R.string.upload_item_album_record_count),
                album.trackCount
            )
        holder.updateTime.text = String.format(
            context.getString(R.string.fmt_last_update_at),
            dateFormat.format(dateFormat.parse(album.createTime)).toString()
        )
        val request = GlideRequestFactory.withContext(context)
            .load(album.coverPath)
        request.placeholderResId(R.drawable.bg_place_holder)
        request.into(holder.cover)

        // All rows share one listener, so the clicked album is told apart only by the tag set
        // above.
        holder.itemView.setOnClickListener(itemClickListener)

        when (album.auditStatus) {
            //审核中
            0 -> {
                holder.auditState.text = context.getString(R.string.ugc_album_in_audit)
                holder.auditState.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_highlight
                    )
                )
                holder.auditState.visibility = View.VISIBLE
            }
            //审核通过
            1 -> {
                holder.auditState.visibility = View.GONE
            }
            //审核不通过
            2 -> {
                holder.auditState.visibility = View.VISIBLE
                holder.auditState.text = context.getString(R.string.ugc_album_audit_fail)
                holder.auditState.setTextColor(
                    ContextCompat.getColor(context, R.color.option_error)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return if (albums == null) 0 else albums!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAlbumViewHolder {
        val itemView: View =
            LayoutInflater.from(context).inflate(R.layout.item_record_album, parent, false)
        return RecordAlbumViewHolder(itemView)
    }

    /**
     * Calls back only when the tag is a Long; a tag of any other type produces no callback.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val tag = v.tag
        if (tag is Long) {
            onAlbumClickListener?.onAlbumClick(tag)
        }
    }

    interface OnRecordAlbumClick {
        fun onAlbumClick(albumId: Long)
    }

    /**
     * Child views are looked up once per holder so binding reuses them, and the title icon is
     * switched off for every row.
     */
    inner class RecordAlbumViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.imgAlbumCover)
        val title: AlbumTitleTextView = itemView.findViewById(R.id.tvName)
        val info: TextView = itemView.findViewById(R.id.tvAlbumInfo)
        val count: TextView = itemView.findViewById(R.id.tvRecordCount)
        val updateTime: TextView = itemView.findViewById(R.id.tvUpdateTime)
        val auditState: TextView = itemView.findViewById(R.id.tvCheckState)

        init {
            title.setEnableIcon(false)
        }
    }
}
