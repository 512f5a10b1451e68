/*
 * Lists tracks whose download is still under way, each with a progress ring, a state label and a
 * delete button. The download state picks the ring mode and the label. A click on the row's
 * container reaches the listener as onStateClick, and a delete click reaches it as onDelClick
 * through a GuardedClickListener. updateTrack appends unknown tracks or refreshes known ones, and
 * removeTrack drops a track and renumbers those after it. updateTrack, removeTrack and removeAt
 * are synchronized on the adapter, and notify calls address a row by its list index plus one.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadingTrackAdapter extends RecyclerView.Adapter<DownloadingTrackAdapter.DownloadingTrackViewHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty. setTracks swaps in the caller's list, which updateTrack and removeTrack then
     * change in place.
     */
    private List<DownloadTrack> tracks;

    public DownloadingTrackAdapter(Context context) {
        this.context = context;
        this.tracks = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(DownloadingTrackViewHolder holder, int position) {
        DownloadTrack downloadTrack = tracks.get(position);
        bindTrack(holder, downloadTrack);
    }

    @Override
    public DownloadingTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_downloading_track,
                parent, false);
        return new DownloadingTrackViewHolder(view);
    }

    private void bindTrack(DownloadingTrackViewHolder holder, final DownloadTrack track) {
        holder.deleteView.setTag(track);
        // The tags carry the track to the click handlers below, which read it back from the
        // clicked view.
        holder.container.setTag(track);
        holder.sizeView.setText(context.getString(R.string.download_item_space_take, CacheUtils.formatSize(track.getContentLength())));
        holder.durationView.setText(TimeUtils.formatTime(track.getDuration()));
        holder.titleView.setText(track.getTitle());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadingTrackAdapter.this.onItemClickListener != null) {
                    DownloadingTrackAdapter.this.onItemClickListener.onStateClick((DownloadTrack) v.getTag());
                }
            }
        });
        holder.deleteView.setOnClickListener(new GuardedClickListener() {
            @Override
            protected void onClickFallback(View v) {
                if (DownloadingTrackAdapter.this.onItemClickListener != null) {
                    DownloadingTrackAdapter.this.onItemClickListener.onDelClick((DownloadTrack) v.getTag());
                }
            }
        });

        // Ring mode and label by state: 0 gives mode 1 and the downloading text, 1 gives mode 2
        // and the waiting text, and 3 gives mode 4 and the paused text.
        switch (track.getDownloadState()) {
            case 0:
                holder.progressBar.setStateAndProgress(1, track.getDownloadProgress());
                holder.stateView.setText(context.getString(R.string.download_downloading));
                break;
            case 1:
                holder.progressBar.setStateAndProgress(2, track.getDownloadProgress());
                holder.stateView.setText(context.getString(R.string.download_state_wait));
                break;
            case 3:
                holder.progressBar.setStateAndProgress(4, track.getDownloadProgress());
                holder.stateView.setText(context.getString(R.string.download_state_pause));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public synchronized void removeTrack(DownloadTrack track) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        // Passes the row position, list index plus one, to removeAt.
        int index = tracks.indexOf(track);
        if (index != -1) {
            removeAt(index + 1);
        }
    }

    private synchronized void removeAt(int index) {
        tracks.remove(index - 1);
        notifyItemRemoved(index);
        renumberFrom(index);
    }

    /**
     * Decrements the number of each track from the gap onward. Example: with four tracks, removing
     * list index 0 calls removeAt(1). Three tracks remain, all drop by one, and
     * notifyItemRangeChanged(1, 3) refreshes them.
     */
    private void renumberFrom(int index) {
        int j = index - 1;
        int i = j;
        while (i < tracks.size()) {
            DownloadTrack downloadTrack = tracks.get(i);
            downloadTrack.setNo(downloadTrack.getNo() - 1);
            i++;
        }
        notifyItemRangeChanged(index, tracks.size() - j);
    }

    /**
     * A track already known by equals is only redrawn; no fields are copied from the argument. An
     * unknown track is appended, and its row is the new size. For example, three tracks plus one
     * gives notifyItemInserted(4), which is list index 3 plus one.
     */
    public synchronized void updateTrack(DownloadTrack track) {
        int index = tracks.indexOf(track);
        if (index != -1) {
            notifyItemChanged(index + 1);
        } else {
            tracks.add(track);
            notifyItemInserted(tracks.size());
        }
    }

    public void setTracks(List<DownloadTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class DownloadingTrackViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView stateView;
        public ImageView deleteView;
        public TextView durationView;
        public TextView sizeView;
        public CircleProgressBar progressBar;
        public LinearLayout container;

        public DownloadingTrackViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            titleView = vg.findViewById(R.id.txt_name);
            stateView = vg.findViewById(R.id.txt_download_state);
            deleteView = vg.findViewById(R.id.img_del);
            durationView = vg.findViewById(R.id.txt_duration);
            sizeView = vg.findViewById(R.id.txt_space_take);
            progressBar = vg.findViewById(R.id.pb_download);
            container = vg.findViewById(R.id.ll_play);
        }
    }

    public interface OnItemClickListener {
        void onDelClick(DownloadTrack track);

        void onStateClick(DownloadTrack track);
    }
}
