/*
 * Lists recorded reading drafts with their upload state, and lets the host play, pause, re-upload
 * or open more actions for each one. Three shared click handlers read the FollowTrack from the
 * clicked view's tag. onBindViewHolder sets that tag on the row, the re-upload button and the more
 * button. playingTrack decides the play icon's selected state and whether a row tap means pause or
 * play. updateTrack merges upload progress into the listed track or inserts an unknown track at
 * the top. The track list is null until the first setTracks.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class RecordDraftAdapter extends RecyclerView.Adapter<RecordDraftAdapter.DraftViewHolder> {

    private Context context;
    /**
     * Compared with equals against each row's track. Null means no row is treated as playing.
     */
    private FollowTrack playingTrack;
    private List<FollowTrack> tracks;
    private OnItemClickListener itemClickListener;
    private View.OnClickListener moreClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                FollowTrack track = (FollowTrack) v.getTag();
                itemClickListener.onMore(track);
            }
        }
    };
    /**
     * The track is marked waiting and merged back through updateTrack before the listener is told,
     * so the row shows the waiting state at once.
     */
    private View.OnClickListener reUploadClickHandler = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            FollowTrack track = (FollowTrack) v.getTag();
            // Set back to the waiting state.
            track.setUploadState(0);
            updateTrack(track);
            if (itemClickListener != null) {
                itemClickListener.onReUpload(track);
            }
        }
    };
    /**
     * Chooses pause or play from playingTrack at click time. The adapter does not change
     * playingTrack itself, so the host calls setPlayingTrack to move the playing state.
     */
    private View.OnClickListener playToggleHandler = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            FollowTrack track = (FollowTrack) v.getTag();
            if (itemClickListener != null) {
                if (isPlaying(track)) {
                    itemClickListener.onItemPause(track);
                } else {
                    itemClickListener.onItemPlay(track);
                }
            }
        }
    };

    public RecordDraftAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        FollowTrack track = tracks.get(position);

        // Listeners and tags are reset on each bind, so a recycled view's buttons act on this
        // row's track.
        holder.reUploadButton.setOnClickListener(reUploadClickHandler);
        holder.reUploadButton.setTag(track);

        holder.timeText.setText(TimeUtils.formatRelativeTime(track.getCreateTime()));
        holder.nameText.setText(track.getReadTitle());
        holder.durationText.setText(TimeUtils.formatTime(track.getDuration()));

        holder.itemView.setOnClickListener(playToggleHandler);
        holder.itemView.setTag(track);
        // The play icon is selected only on the row whose track equals playingTrack.
        holder.playStateIcon.setSelected(isPlaying(track));

        holder.moreButton.setOnClickListener(moreClickHandler);
        holder.moreButton.setTag(track);

        holder.nameText.setTextColor(
                ContextCompat.getColor(context, R.color.progress_color)
        );
        holder.nameText.setTextColor(
                ContextCompat.getColor(context, R.color.primary_text_light)
        );

        // Read type 1 shows the read label and type 2 the recite label. Any other type hides the
        // icon.
        if (track.getReadType() == 1
                || track.getReadType() == 2) {

            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(
                    track.getReadType() == 1 ?
                            R.drawable.label_read : R.drawable.label_recite
            );
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        if (track.getScoreInfo() == null) {
            holder.scoreText.setVisibility(View.GONE);
        } else {
            holder.scoreText.setVisibility(View.GONE);
            holder.scoreText.setText(
                    context.getString(R.string.voice_test_score_format, track.getScoreInfo().getOverall())
            );
        }

        // State 0 shows the waiting text with the bar, state 1 shows the percentage with the bar,
        // and state 2 shows only the re-upload button. Any other value changes none of these three
        // views.
        switch (track.getUploadState()) {
            case 0:
                holder.uploadStateText.setText(R.string.wait_to_upload);
                holder.uploadStateText.setVisibility(View.VISIBLE);
                holder.uploadProgressBar.setVisibility(View.VISIBLE);
                holder.reUploadButton.setVisibility(View.GONE);
                break;

            case 1:
                // The shown percentage wraps progress into 0..100 but keeps nonzero multiples of
                // 100 at 100. For example, 45 shows 45, 200 shows 100, 250 shows 50 and 0 shows 0.
                // The bar below gets the raw value.
                int currentNum = track.getUploadProgress() != 0 && track.getUploadProgress() % 100 == 0 ? 100 : track.getUploadProgress() % 100;
                holder.uploadStateText.setText(
                        String.format(context.getString(R.string.track_uploading), currentNum)
                );
                holder.uploadStateText.setVisibility(View.VISIBLE);
                holder.uploadProgressBar.setProgress(track.getUploadProgress());
                holder.uploadProgressBar.setVisibility(View.VISIBLE);
                holder.reUploadButton.setVisibility(View.GONE);
                break;

            case 2:
                holder.reUploadButton.setVisibility(View.VISIBLE);
                holder.uploadProgressBar.setVisibility(View.GONE);
                holder.uploadStateText.setVisibility(View.GONE);
                break;
        }

        /**
         * Hide these contents:
         * 1. playTimesText
         * 2. shareButton
         * 3. playingIndicator
         * 4. uploadResultText
         */
        holder.playTimesText.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.uploadResultText.setVisibility(View.GONE);

    }

    /**
     * Uses FollowTrack.equals, so the match depends on how that type defines equality.
     */
    private boolean isPlaying(FollowTrack track) {
        if (playingTrack == null) {
            return false;
        }
        return playingTrack.equals(track);
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_upload_track, parent, false)
        );
    }

    /**
     * Does not rebind any rows; the new playing state appears when rows are next bound.
     */
    public void setPlayingTrack(FollowTrack track) {
        this.playingTrack = track;
    }

    /**
     * The first call creates the list; later calls clear it in place and refill it. A null
     * argument throws from addAll.
     */
    public void setTracks(List<FollowTrack> tracks) {
        if (this.tracks == null) {
            this.tracks = new ArrayList<>();
        } else {
            this.tracks.clear();
        }
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onMore(FollowTrack track);

        void onReUpload(FollowTrack track);

        void onItemPause(FollowTrack track);

        void onItemPlay(FollowTrack track);
    }

    /**
     * Several of these views are looked up only so that each bind can hide them.
     */
    public static class DraftViewHolder extends RecyclerView.ViewHolder {

        ImageView playStateIcon;
        TextView nameText;
        AnimationImageView playingIndicator;
        ImageView typeIcon;
        TextView timeText;
        TextView durationText;
        TextView scoreText;
        ImageView moreButton;
        ImageView shareButton;
        TextView reUploadButton;
        TextView uploadStateText;
        ProgressBar uploadProgressBar;
        TextView playTimesText;
        TextView uploadResultText;

        public DraftViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            playStateIcon = vg.findViewById(R.id.img_play_state);
            nameText = vg.findViewById(R.id.txt_name);
            playingIndicator = vg.findViewById(R.id.img_playing_indicator);
            typeIcon = vg.findViewById(R.id.iv_type);
            timeText = vg.findViewById(R.id.txt_time);
            durationText = vg.findViewById(R.id.txt_duration);
            scoreText = vg.findViewById(R.id.txt_score);
            moreButton = vg.findViewById(R.id.img_upload_more);
            shareButton = vg.findViewById(R.id.img_upload_share);
            reUploadButton = vg.findViewById(R.id.tv_re_upload);
            uploadStateText = vg.findViewById(R.id.tv_upload_state);
            uploadProgressBar = vg.findViewById(R.id.view_progress);
            playTimesText = vg.findViewById(R.id.txt_play_times);
            uploadResultText = vg.findViewById(R.id.txt_upload_result);
        }
    }

    /**
     * Returns at once for a null list or a null track. A track found by equals has only its upload
     * state and progress copied from newTrack, so other fields of newTrack are ignored. A track
     * that is not found is inserted at the top.
     */
    public void updateTrack(FollowTrack newTrack) {
        if (tracks == null) {
            return;
        }
        if (newTrack == null) {
            return;
        }
        int index = tracks.indexOf(newTrack);
        if (index != -1) {
            FollowTrack originTrack = tracks.get(index);
            originTrack.setUploadState(newTrack.getUploadState());
            originTrack.setUploadProgress(newTrack.getUploadProgress());
            notifyItemChanged(index + 1);
        } else {
            // As New.
            addTrackToTop(newTrack);

        }
    }

    /**
     * Removes the first track equal to the argument. A track not in the list leaves the list and
     * the rows unchanged.
     */
    public void removeTrack(FollowTrack track) {
        int targetIndex = tracks.indexOf(track);
        if (targetIndex != -1) {
            tracks.remove(targetIndex);
            notifyItemRemoved(targetIndex + 1);
        }
    }

    /**
     * Inserts at position 0 only when no equal track is present, so a repeated call adds nothing.
     */
    private void addTrackToTop(FollowTrack track) {
        if (tracks == null) {
            return;
        }
        if (!tracks.contains(track)) {
            tracks.add(0, track);
            notifyItemInserted(0);
        }
    }
}
