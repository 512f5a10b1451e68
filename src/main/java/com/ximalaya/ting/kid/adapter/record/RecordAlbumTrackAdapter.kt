/*
 * Shows uploaded recordings in an album list and reports taps through OnRecordAlbumTrackClick. A
 * row tap passes the whole FollowTrack and a tap on the more icon passes its recordId; both values
 * travel in view tags set at bind time. Playback state lives in playingRecordId and playing.
 * setPlayingRecord updates them and refreshes only the rows of the previous and current record,
 * which onBindViewHolder then draws with an animated indicator in place of the play icon.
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
import com.ximalaya.ting.kid.widget.AnimationImageView
import com.miroria.pad.tingkid.R

class RecordAlbumTrackAdapter(private val context: Context):
    RecyclerView.Adapter<RecordAlbumTrackAdapter.RecordAlbumTrackViewHolder>() {
    private val tracks = mutableListOf<FollowTrack>()
    var listener: OnRecordAlbumTrackClick? = null
    /**
     * Starts at 0 until setPlayingRecord is called; the row whose recordId equals it shows the
     * indicator.
     */
    private var playingRecordId = 0L
    private var playing = false
    /**
     * Forwards only when the tag holds a FollowTrack, as onBindViewHolder sets it; with no
     * listener the tap does nothing.
     */
    private val trackClickListener = View.OnClickListener { v ->
        if (v.tag is FollowTrack) {
            listener?.onTrackClick(v.tag as FollowTrack)
        }
    }
    private val moreClickListener = View.OnClickListener { v ->
        if (v.tag is Long) {
            listener?.onMoreClick(v.tag as Long)
        }
    }

    fun addTracks(list: List<FollowTrack>) {
        tracks.addAll(list)
    }

    /**
     * Returns the live backing list, not a copy, so later adds and removals show through it.
     */
    fun getTracks(): List<FollowTrack> {
        return tracks
    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    override fun onBindViewHolder(holder: RecordAlbumTrackViewHolder, position: Int) {
        val track = tracks[position]
        holder.itemView.tag = track
        holder.moreImage.tag = track.recordId
        holder.itemView.setOnClickListener(trackClickListener)
        holder.moreImage.setOnClickListener(moreClickListener)
        holder.nameText.text = track.title
        holder.uploadTimeText.text = TimeUtils.formatRelativeTime(track.createTime)
        holder.typeImage.setImageDrawable(
            ContextCompat.getDrawable(context,
                if (track.readType == 1) R.drawable.label_read else R.drawable.label_recite))
        if (track.scoreInfo == null) {
            holder.scoreText.visibility = View.GONE
        } else {
            holder.scoreText.visibility = View.VISIBLE
            holder.scoreText.text = String.format(context.getString(R.string.voice_test_score_format), track.scoreInfo!!.overall)
        }
        holder.durationText.text = TimeUtils.formatTime(track.duration)
        // The playing row hides the play icon and shows the indicator, paused when playing is
        // false; every other row switches back, which matters because holders are recycled.
        if (playingRecordId == track.recordId) {
            holder.playIndicator.visibility = View.VISIBLE
            holder.playStateImage.visibility = View.INVISIBLE
            holder.playIndicator.setPaused(!playing)
        } else {
            holder.playIndicator.visibility = View.INVISIBLE
            holder.playStateImage.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAlbumTrackViewHolder {
        return RecordAlbumTrackViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_upload_album_track, parent, false))
    }
    fun removeTrack(recordId: Long) {
        // indexOfFirst takes the first match, so with duplicate ids only that one entry is
        // removed.
        val index = tracks.indexOfFirst { it.recordId == recordId }
        tracks.removeAt(index)
        // Adapter positions are offset by one from list indices
        notifyItemRemoved(index + 1)
    }

    fun setPlayingRecord(recordId: Long, playing: Boolean) {
        // State is stored before the empty-list return, so rows bound later still draw the right
        // indicator.
        this.playing = playing
        val oldPlaying = playingRecordId
        playingRecordId = recordId
        if (tracks.isEmpty()) {
            return
        }
        // One pass finds the rows of the old and new ids. With the old id at index 2 and the new
        // id at index 5, it ends with oldRecord 2 and newRecord 5 and stops as soon as both are
        // found.
        var oldRecord = -1
        var newRecord = -1
        for (i in 0..tracks.size-1) {
            val track = tracks[i]
            // When the old and new ids are equal, as when only the pause state changes, one row
            // stands for both and the search stops.
            if (track.recordId == oldPlaying &&
                track.recordId == recordId) {
                oldRecord = i
                newRecord = i
                break
            }
            if (track.recordId == oldPlaying) {
                oldRecord = i
            } else if (track.recordId == recordId) {
                newRecord = i
            }
            if (oldRecord != -1 && newRecord != -1) {
                break
            }
        }
        // If neither id is in the list, no visible row needs redrawing.
        if (oldRecord == -1 && newRecord == -1) {
            return
        }
        // A single refresh when both point at the same row; otherwise each row that was found is
        // refreshed and a -1 is skipped.
        if (oldRecord == newRecord) {
            notifyItemChanged(oldRecord + 1)
        } else {
            if (oldRecord != -1) {
                notifyItemChanged(oldRecord + 1)
            }
            if (newRecord != -1) {
                notifyItemChanged(newRecord + 1)
            }
        }
    }

    /**
     * Replaces the contents without a notify call; the playing state is kept and applies to the
     * new rows by recordId.
     */
    fun setTracks(list: List<FollowTrack>) {
        tracks.clear()
        tracks.addAll(list)
    }

    inner class RecordAlbumTrackViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        val playIndicator = itemView.findViewById<AnimationImageView>(R.id.imgPlayIndicator)
        val playStateImage = itemView.findViewById<ImageView>(R.id.imgPlayState)
        val typeImage = itemView.findViewById<ImageView>(R.id.imgType)
        val moreImage = itemView.findViewById<ImageView>(R.id.imgMore)
        val nameText = itemView.findViewById<TextView>(R.id.tvName)
        val uploadTimeText = itemView.findViewById<TextView>(R.id.tvUploadTime)
        val durationText = itemView.findViewById<TextView>(R.id.tvDuration)
        val scoreText = itemView.findViewById<TextView>(R.id.tvScore)
    }

    interface OnRecordAlbumTrackClick {
        fun onTrackClick(track: FollowTrack)
        fun onMoreClick(recordId: Long)
    }
}
