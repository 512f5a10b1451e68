/*
 * Lists the tracks of one downloaded album, marks the playing track with an indicator, lets rows
 * be deleted, and can show the list reversed. Deleting a row removes the track from the list
 * passed to setTracks, then lowers by one the number of each track on the tail side of it, or on
 * the head side when the list is reversed. Row clicks and deletes are reported to a listener with
 * the track read from the clicked view's tag.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadAlbumTrackAdapter extends RecyclerView.Adapter<DownloadAlbumTrackAdapter.TrackViewHolder> {

    private Context context;
    private List<DownloadTrack> tracks;
    private OnItemClickListener itemClickListener;
    /**
     * 0 means no track is playing; playing decides whether the indicator runs or shows paused.
     */
    private long playingTrackId;
    private boolean playing;
    /**
     * True while tracks holds the reversed order; it decides which side is renumbered after a
     * delete.
     */
    private boolean reversed;

    public DownloadAlbumTrackAdapter(Context context) {
        this.context = context;
        tracks = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        bindTrack(holder, tracks.get(position));
    }

    private void bindTrack(TrackViewHolder holder, DownloadTrack track) {
        holder.deleteButton.setTag(track);
        holder.itemView.setTag(track);
        holder.spaceText.setText(
                context.getString(
                        R.string.download_item_space_take,
                        CacheUtils.formatSize(
                                track.getContentLength()
                        )
                )
        );
        holder.durationText.setText(
                TimeUtils.formatTime(
                        track.getDuration()
                )
        );
        holder.nameText.setText(track.getTitle());
        // Read at click time. The absolute position counts XRecyclerView's header row, as removeTrackAt
        // expects; getAdapterPosition is always NO_POSITION there (its getAdapter is the inner one).
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(holder.getAbsoluteAdapterPosition(), view));
        holder.itemView.setOnClickListener(this::onItemClick);

        // The playing row hides the play-state icon and shows the indicator, paused when playing
        // is false. Every other row gets the opposite, which also resets recycled holders.
        if (isPlayingTrack(track)) {
            holder.playStateImage.setVisibility(View.INVISIBLE);
            holder.playingIndicator.setPaused(!playing);
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playStateImage.setVisibility(View.VISIBLE);
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An id of 0 never matches, so no row is marked while nothing is playing.
     */
    private boolean isPlayingTrack(DownloadTrack track) {
        return playingTrackId == 0
                ? false
                : track.getTrackId() == playingTrackId;
    }

    /**
     * Without a listener nothing is removed. Otherwise the row is removed first and the listener
     * is told about the deleted track afterwards.
     */
    private void onDeleteClick(int p, View view) {
        if (itemClickListener != null) {
            removeTrackAt(p);
            itemClickListener.onDelClick((DownloadTrack) view.getTag());
        }
    }

    private void onItemClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick((DownloadTrack) view.getTag());
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_download_album_track, parent, false)
        );
    }

    /**
     * Synchronized on the adapter, as is setTracks. An empty list or a track that is not in the
     * list is ignored.
     */
    public synchronized void removeTrack(DownloadTrack track) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        int i = tracks.indexOf(track);
        if (i == -1) {
            return;
        }
        // item positions are list indices shifted by one
        removeTrackAt(i + 1);
    }

    /**
     * p is an item position; the list index is p - 1. A position that is no row (NO_POSITION) does
     * nothing. Exceptions from the removal are swallowed, and renumbering still runs.
     */
    private void removeTrackAt(int p) {
        int i = p - 1;
        if (tracks == null || i < 0 || i >= tracks.size()) {
            return;
        }

        try {
            tracks.remove(i);
            notifyItemRemoved(p);
        } catch (Exception ignored) {
        }

        // In normal order the tracks after the removed row carry higher numbers; in reversed order
        // the tracks before it do.
        if (reversed) {
            renumberBefore(p);
        } else {
            renumberFrom(p);
        }

    }

    /**
     * Example: numbers [1, 2, 3, 4, 5] and p = 3. Track 3 is removed, leaving [1, 2, 4, 5]. j runs
     * over indices 2 and 3, giving [1, 2, 3, 4], and rows 3 and 4 are rebound, a count of 4 - 2 =
     * 2.
     */
    private void renumberFrom(int p) {
        int i = p - 1;
        for (int j = i; j < tracks.size(); j++) {
            try {
                DownloadTrack s = tracks.get(j);
                s.setNo(s.getNo() - 1);
            } catch (Exception ignored) {
            }
        }
        notifyItemRangeChanged(p, tracks.size() - i);
    }

    /**
     * Example: reversed [5, 4, 3, 2, 1] and p = 3. Track 3 is removed, leaving [5, 4, 2, 1].
     * Indices 0 and 1 become 4 and 3, and every row from position 1 is rebound because the changed
     * rows sit at the top.
     */
    private void renumberBefore(int p) {
        int i = p - 1;
        for (int j = 0; j < i; j++) {
            try {
                DownloadTrack s = tracks.get(j);
                s.setNo(s.getNo() - 1);
            } catch (Exception ignored) {
            }
        }
        notifyItemRangeChanged(1, tracks.size());
    }

    public synchronized void setTracks(List<DownloadTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row, since both the old and the new playing rows must change.
     */
    public void setPlayingTrack(long trackId, boolean playing) {
        this.playing = playing;
        this.playingTrackId = trackId;
        notifyDataSetChanged();
    }

    /**
     * Reverses the list passed to setTracks in place, and only when the requested order differs
     * from the current one. With no tracks the call is ignored and the flag keeps its old value.
     */
    public void setReversed(boolean reversed) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        if (reversed != this.reversed) {
            this.reversed = reversed;
            Collections.reverse(tracks);
            notifyDataSetChanged();
        }
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView deleteButton;
        TextView durationText;
        TextView spaceText;
        AnimationImageView playingIndicator;
        ImageView playStateImage;

        public TrackViewHolder(View itemView) {
            super(itemView);
            ViewGroup v = (ViewGroup) itemView;
            nameText = v.findViewById(R.id.txt_name);
            deleteButton = v.findViewById(R.id.img_del);
            durationText = v.findViewById(R.id.txt_duration);
            spaceText = v.findViewById(R.id.txt_space_take);
            playingIndicator = v.findViewById(R.id.img_playing_indicator);
            playStateImage = v.findViewById(R.id.img_play_state);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DownloadTrack album);

        void onDelClick(DownloadTrack album);
    }
}
