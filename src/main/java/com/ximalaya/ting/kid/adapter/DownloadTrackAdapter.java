/*
 * Lists downloaded tracks with a delete button and a marker for the track now playing. A delete
 * click first calls removeTrack, which drops the track, notifies the removal and decrements the
 * stored numbers on one side of the gap. Only then does it hand the track to the listener; a row
 * click goes to the listener unchanged. setPlayingTrack records the playing id and pause flag and
 * refreshes only the rows of the old and new playing tracks. Notify calls address a row by its
 * list index plus one.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.ClickFilter;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadTrackAdapter extends RecyclerView.Adapter<DownloadTrackAdapter.DownloadTrackViewHolder> {


    private Context context;
    private List<DownloadTrack> tracks;

    private OnItemClickListener onItemClickListener;
    /**
     * Chooses which side of a removed row gets renumbered: true renumbers the rows before it,
     * false the rows after it.
     */
    private boolean isSequenceFixed;

    /**
     * Id of the playing track; 0 means none, which isPlaying treats as no match.
     */
    private long playingTrackId;
    private boolean isPaused;

    public DownloadTrackAdapter(Context context) {
        this.context = context;
        this.tracks = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(DownloadTrackViewHolder holder, int position) {
        DownloadTrack downloadTrack = tracks.get(position);
        bindTrack(holder, downloadTrack);
    }

    @Override
    public DownloadTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_track,
                parent, false);

        return new DownloadTrackViewHolder(view);
    }

    private void bindTrack(DownloadTrackViewHolder holder, final DownloadTrack track) {
        holder.deleteView.setTag(track);
        holder.itemView.setTag(track);
        holder.sizeView.setText(context.getString(R.string.download_item_space_take, CacheUtils.formatSize(track.getContentLength())));
        holder.durationView.setText(TimeUtils.formatTime(track.getDuration()));
        holder.titleView.setText(track.getTitle());
        boolean bindForPlayingItem = isPlaying(track);

        // Listeners are rebuilt on every bind so they capture this row's track. The row leaves the
        // adapter before the listener hears of the delete, and nothing happens at all when no
        // listener is set.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    removeTrack(track);
                    onItemClickListener.onDelClick((DownloadTrack) v.getTag());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((DownloadTrack) v.getTag());
                }
            }
        });
        // The playing row swaps the state icon for the playing indicator. Other rows restore both,
        // since holders are recycled.
        if (bindForPlayingItem) {
            holder.stateView.setVisibility(View.INVISIBLE);
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setPaused(!isPaused);
        } else {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.playingIndicator.setVisibility(View.GONE);
            holder.playingIndicator.setPaused(true);
        }
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    private boolean isPlaying(DownloadTrack track) {
        if (playingTrackId == 0) {
            return false;
        }
        return track.getTrackId() == playingTrackId;
    }

    public void removeTrack(DownloadTrack track) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        // Converts the list index to the row position that removeAt expects.
        int i = tracks.indexOf(track);
        if (i != -1) {
            removeAt(i + 1);
        }
    }

    /**
     * index is a row position, one more than the list index.
     */
    private void removeAt(int index) {
        tracks.remove(index - 1);
        notifyItemRemoved(index);
        if (isSequenceFixed) { // 如果固定后编号，则重新编号
            renumberBefore(index);
        } else {
            renumberFrom(index);
        }
    }

    /**
     * Decrements the number of every track from the gap to the end. Example: with five tracks,
     * removing list index 1 calls removeAt(2). Four tracks remain, list indices 1 to 3 drop by
     * one, and rows 2 to 4 are refreshed with notifyItemRangeChanged(2, 3).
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
     * Decrements the number of every track before the gap, then refreshes all rows from position
     * 1. Example: removing list index 2 gives removeAt(3), and list indices 0 and 1 drop by one.
     */
    private void renumberBefore(int index) {
        int i = 0;
        while (i < index - 1) {
            DownloadTrack downloadTrack = tracks.get(i);
            downloadTrack.setNo(downloadTrack.getNo() - 1);
            i++;
        }
        notifyItemRangeChanged(1, tracks.size());
    }

    public void setTracks(List<DownloadTrack> tracks) {
        // Replaces the list reference and redraws every row.
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置当前正在播放的音频，因为可能要刷新两个音频项
     * 不过，如果前后都没有音频项，于是不会用任何方式显示播放状态
     */
    public void setPlayingTrack(long playingTrackId, boolean paused) {
        this.isPaused = paused;
        long originalPlayingTrackId = this.playingTrackId;
        this.playingTrackId = playingTrackId;

        int oldPlayingTrackItemIndex = -1;
        int newPlayingTrackItemIndex = -1;
        // One pass finds the list indices of the old and new playing tracks. It stops as soon as
        // both are known, or at once when both ids name the same track.
        outer:
        {
            for (int i = 0; i < this.tracks.size(); i++) {
                DownloadTrack track = this.tracks.get(i);
                if (track.getTrackId() == originalPlayingTrackId
                        && track.getTrackId() == playingTrackId) {
                    // 如果上个播放的与这个播放的为同一个音频
                    oldPlayingTrackItemIndex = i;
                    break outer;
                }
                if (track.getTrackId() == originalPlayingTrackId) {
                    oldPlayingTrackItemIndex = i;
                } else if (track.getTrackId() == playingTrackId) {
                    newPlayingTrackItemIndex = i;
                }
                if (oldPlayingTrackItemIndex != -1
                        && newPlayingTrackItemIndex != -1) {
                    break outer;
                }
            }
        }
        // Neither track is in this list, so no row needs redrawing.
        if (newPlayingTrackItemIndex == -1 && oldPlayingTrackItemIndex == -1) {
            return;
        }
        // At least one index is known here. Equal indices mean the same row, which is refreshed
        // once. Example: an old id at index 2 and a new id at index 4 refresh rows 3 and 5 below.
        if (oldPlayingTrackItemIndex == newPlayingTrackItemIndex) {
            notifyItemChanged(newPlayingTrackItemIndex + 1);
            return;
        }
        if (oldPlayingTrackItemIndex != -1) {
            notifyItemChanged(oldPlayingTrackItemIndex + 1);
        }
        if (newPlayingTrackItemIndex != -1) {
            notifyItemChanged(newPlayingTrackItemIndex + 1);
        }
    }

    public static class DownloadTrackViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView stateView;
        public ImageView deleteView;

        public TextView durationView;
        public TextView sizeView;
        public AnimationImageView playingIndicator;

        public DownloadTrackViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            titleView = vg.findViewById(R.id.txt_name);
            stateView = vg.findViewById(R.id.img_play_state);
            deleteView = vg.findViewById(R.id.img_del);
            durationView = vg.findViewById(R.id.txt_duration);
            sizeView = vg.findViewById(R.id.txt_space_take);
            playingIndicator = vg.findViewById(R.id.img_playing_indicator);
        }
    }

    /**
     * 条目点击经 ClickFilter 放行后才处理
     * */
    public static abstract class SafeItemClickListener implements OnItemClickListener {

        private ClickFilter guard;

        public SafeItemClickListener() {
            guard = ClickFilter.getInstance();
        }

        /**
         * Only row clicks pass the filter; onDelClick stays with the subclass unfiltered.
         */
        @Override
        public final void onItemClick(DownloadTrack track) {
            if (this.guard.allowClick(null)) {
                this.handleClick(track);
            }
        }

        public abstract void handleClick(DownloadTrack track);
    }

    public interface OnItemClickListener {

        void onItemClick(DownloadTrack track);

        void onDelClick(DownloadTrack track);
    }
}
