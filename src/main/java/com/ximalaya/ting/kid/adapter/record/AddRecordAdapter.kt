/*
 * Backs a selectable list of recorded tracks. Callers load FollowTrack items with addTracks or
 * replaceTracks, and onBindViewHolder draws each one with its title, read/recite label, optional
 * score and duration. Each row's list index is stored in its view tag, so one shared click
 * listener can find the tapped track, flip its isCheck flag and refresh the row.
 * getCheckedRecordIds then collects the ids of every ticked track.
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
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.util.TimeUtils
import com.miroria.pad.tingkid.R

class AddRecordAdapter(private val context: Context):
    RecyclerView.Adapter<AddRecordAdapter.AddRecordViewHolder>() {
    private val tracks = mutableListOf<FollowTrack>()
    /**
     * One instance serves every row; it reads the list index that onBindViewHolder stored in the
     * view tag, so that tag must be an Int.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val index = v.tag as Int
        val track = tracks[index]
        track.isCheck = !track.isCheck
        // Adapter positions are offset by one from list indices
        notifyItemRangeChanged(index + 1, 1)
    }

    /**
     * Only appends to the backing list; no notify call is made here.
     */
    fun addTracks(list: List<FollowTrack>) {
        tracks.addAll(list)
    }

    /**
     * Swaps the whole contents without a notify call, so isCheck state comes from the new items.
     */
    fun replaceTracks(list: List<FollowTrack>) {
        tracks.clear()
        tracks.addAll(list)
    }

    /**
     * Keeps list order: tracks with ids 5, 8 and 9 where only 8 and 9 are checked give [8, 9], and
     * an empty list gives an empty result.
     */
    fun getCheckedRecordIds(): List<Long> {
        return tracks.filter { it.isCheck }.map { it.recordId }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddRecordViewHolder {
        return AddRecordViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_upload_select_track, parent, false))
    }

    override fun onBindViewHolder(holder: AddRecordViewHolder, position: Int) {
        val track = tracks[position]
        // The position is stored so the shared listener can index back into tracks.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(itemClickListener)
        holder.nameText.text = track.title
        holder.typeImage.setImageDrawable(
            ContextCompat.getDrawable(context,
                if (track.readType == 1) R.drawable.label_read else R.drawable.label_recite))
        if (track.scoreInfo == null) {
            holder.scoreText.visibility = View.GONE
        } else {
            holder.scoreText.visibility = View.VISIBLE
            holder.scoreText.text = String.format(context.getString(R.string.voice_test_score_format), track.scoreInfo!!.overall)
        }
        holder.selectImage.isSelected = track.isCheck
        holder.durationText.text = TimeUtils.formatTime(track.duration)
    }

    override fun getItemCount() = tracks.size

    inner class AddRecordViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val selectImage = itemView.findViewById<ImageView>(R.id.imgSelect)
        val typeImage = itemView.findViewById<ImageView>(R.id.imgType)
        val nameText = itemView.findViewById<TextView>(R.id.tvName)
        val durationText = itemView.findViewById<TextView>(R.id.tvDuration)
        val scoreText = itemView.findViewById<TextView>(R.id.tvScore)
    }
}
