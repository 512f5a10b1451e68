/*
 * Shows a fixed list of background music entries. Each row reflects its download state, whether
 * its saved file is the one playing, and whether its track is selected. A tap is routed by
 * download state: not-downloaded and failed rows ask for a download, downloaded rows ask for
 * playback, and downloading rows do nothing. The host pushes the playing path and the current
 * track id through setters. Each setter remembers the old value and refreshes only the rows for
 * the old and new values. The list is kept by reference and is not modified by the adapter.
 */
package com.ximalaya.ting.kid.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm
import com.ximalaya.ting.kid.util.TimeUtils
import com.ximalaya.ting.kid.widget.AnimationImageView
import com.miroria.pad.tingkid.R

// downloadState: -1 not downloaded, 0/1 downloading, 2 downloaded, 3 failed
class RecordBgmAdapter(
    private val context: Context,
    private val bgmList: List<DownloadBgm>
) : RecyclerView.Adapter<RecordBgmAdapter.BgmViewHolder>() {

    var listener: OnRecordBgmListener? = null
    /**
     * Starts at 0, so before any selection a row whose trackId is 0 shows as selected.
     */
    private var currentTrackId: Long = 0
    /**
     * Empty means nothing is playing. onBindViewHolder also requires a non-empty saved path, so
     * rows without a file never count as playing.
     */
    private var playingPath: String = ""

    /**
     * One listener is shared by every row. It takes the row's DownloadBgm from the view tag set in
     * onBindViewHolder.
     */
    private val clickListener = View.OnClickListener { view ->
        val bgm = view.tag as DownloadBgm
        when (bgm.downloadState) {
            -1 -> listener?.onBgmDownloadClick(bgm)
            2 -> listener?.onBgmPlayClick(bgm)
            3 -> listener?.onBgmDownloadClick(bgm)
            else -> {
                // downloading
            }
        }
    }

    /**
     * Example: changing the path from "a" to "b" refreshes the row saved at "a" and the row saved
     * at "b", and leaves all other rows untouched.
     */
    fun setPlayingPath(path: String) {
        val oldPath = playingPath
        playingPath = path
        refreshByPath(oldPath, path)
    }

    fun setCurrentTrackId(trackId: Long) {
        val oldId = currentTrackId
        currentTrackId = trackId
        refreshByTrackIds(oldId, trackId)
    }

    /**
     * Finds the row with indexOf. The argument must therefore be equal to an element of bgmList,
     * or nothing is refreshed.
     */
    fun notifyBgmChanged(bgm: DownloadBgm) {
        val index = bgmList.indexOf(bgm)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Only the first row matching each path is refreshed. An empty path is skipped because it
     * means nothing is playing.
     */
    private fun refreshByPath(oldPath: String, newPath: String) {
        if (oldPath.isNotEmpty()) {
            var index = bgmList.indexOfFirst { it.savedFileToSdcardPath == oldPath }
            if (index != -1) {
                notifyItemChanged(index)
            }
        }
        if (newPath.isNotEmpty()) {
            var index = bgmList.indexOfFirst { it.savedFileToSdcardPath == newPath }
            if (index != -1) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * No empty-value check is done here. On the first call the old id is 0, so the first row with
     * trackId 0, if there is one, is also refreshed. Example: changing from 5 to 9 refreshes the
     * first rows with ids 5 and 9.
     */
    private fun refreshByTrackIds(oldId: Long, newId: Long) {
        var index = bgmList.indexOfFirst { it.trackId == oldId }
        if (index != -1) {
            notifyItemChanged(index)
        }
        index = bgmList.indexOfFirst { it.trackId == newId }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return bgmList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgmViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_record_background, parent, false)
        return BgmViewHolder(itemView)
    }

    /**
     * Every view property is set on each bind because holders are recycled.
     */
    override fun onBindViewHolder(holder: BgmViewHolder, position: Int) {
        val bgm = bgmList[position]
        holder.itemView.tag = bgm

        holder.itemView.setOnClickListener(clickListener)
        holder.titleView.text = bgm.title
        holder.durationView.text = TimeUtils.formatTime(bgm.duration)
        // The playing row hides the play icon but keeps its space, and shows the animated
        // indicator. Other rows collapse the indicator.
        if (!bgm.savedFileToSdcardPath.isNullOrEmpty() && bgm.savedFileToSdcardPath == playingPath) {
            holder.playStateIcon.visibility = View.INVISIBLE
            holder.indicator.visibility = View.VISIBLE
        } else {
            holder.playStateIcon.visibility = View.VISIBLE
            holder.indicator.visibility = View.GONE
        }
        // Selection is independent of download state. The check icon itself is only visible in the
        // downloaded state.
        holder.checkIcon.isSelected = bgm.trackId == currentTrackId
        when (bgm.downloadState) {
            0, 1 -> {
                showDownloadingState(holder)
            }
            2 -> {
                showDownloadedState(holder)
            }
            -1 -> {
                showNotDownloadedState(holder)
            }
            3 -> {
                showFailedState(holder)
            }
            else -> {
                Log.d("RecordBgmAdapter", "${bgm.title} state ${bgm.downloadState}")
                //nothing to show
            }
        }
    }

    /**
     * Each show method sets playStateIcon's enabled flag and the visibility of all four state
     * views. Switching states therefore never leaves another state's view showing on a recycled
     * row.
     */
    private fun showDownloadedState(holder: BgmViewHolder) {
        holder.playStateIcon.isEnabled = true
        holder.downloadIcon.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.redownloadView.visibility = View.GONE
        holder.checkIcon.visibility = View.VISIBLE
    }

    private fun showDownloadingState(holder: BgmViewHolder) {
        holder.playStateIcon.isEnabled = false
        holder.checkIcon.visibility = View.GONE
        holder.downloadIcon.visibility = View.GONE
        holder.redownloadView.visibility = View.GONE
        holder.progressBar.visibility = View.VISIBLE
    }

    private fun showNotDownloadedState(holder: BgmViewHolder) {
        holder.playStateIcon.isEnabled = false
        holder.checkIcon.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.redownloadView.visibility = View.GONE
        holder.downloadIcon.visibility = View.VISIBLE
    }

    private fun showFailedState(holder: BgmViewHolder) {
        holder.playStateIcon.isEnabled = false
        holder.checkIcon.visibility = View.GONE
        holder.downloadIcon.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.redownloadView.visibility = View.VISIBLE
    }

    /**
     * Child views are looked up once per holder, so binding does not repeat findViewById.
     */
    class BgmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvBgmName)
        val durationView: TextView = itemView.findViewById(R.id.tvBgmDuration)
        val indicator: AnimationImageView = itemView.findViewById(R.id.imgBgmIndicator)
        val playStateIcon: ImageView = itemView.findViewById(R.id.imgPlayState)
        val checkIcon: ImageView = itemView.findViewById(R.id.imgCheckState)
        val downloadIcon: ImageView = itemView.findViewById(R.id.imgBgmDownload)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbBgmDownloading)
        val redownloadView: TextView = itemView.findViewById(R.id.tvBgmRedownload)
    }

    /**
     * Rows that are downloading, or in any unlisted state, never call this listener.
     */
    interface OnRecordBgmListener {

        fun onBgmDownloadClick(bgm: DownloadBgm)

        fun onBgmPlayClick(bgm: DownloadBgm)
    }
}
