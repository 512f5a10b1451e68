/*
 * Shows a user's recorded follow tracks in a RecyclerView and forwards taps on a row, its share,
 * more and score views to one OnItemClickListener. Each bind stores the FollowTrack as the tag of
 * the tapped view, so four shared click handlers read the tag to find the track. The transcode
 * status of a track decides whether its row is dimmed and tappable. setPlayingRecord keeps the id
 * of the playing record and a playing flag, which drive the row indicator, and refreshes only the
 * rows for the old and new ids. setTracks replaces the data and rebinds every row.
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
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class RecordUploadAdapter extends RecyclerView.Adapter<RecordUploadAdapter.TrackViewHolder> {

    /**
     * Used to inflate rows and to resolve strings and colours during binding.
     */
    private Context context;
    /**
     * Held by reference as passed to setTracks; null until then, and getItemCount reports 0 while
     * it is null.
     */
    private List<FollowTrack> tracks;
    private OnItemClickListener itemClickListener;
    /**
     * 0 means nothing is playing; isCurrentRecord never marks a row while it is 0.
     */
    private long playingRecordId;
    /**
     * When false, the indicator on the current row is shown paused.
     */
    private boolean playing;

    /**
     * Read once in the constructor, so the share button follows the value from that moment for the
     * adapter's whole life.
     */
    private final boolean showShareButton;

    public RecordUploadAdapter(Context context) {
        this.context = context;
        showShareButton = ShareUtils.isKidAppActive();
    }

    /**
     * Attached to the whole row only when the transcode has finished; it reads the track that the
     * same bind branch set as the item view's tag.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                FollowTrack track = (FollowTrack) view.getTag();
                itemClickListener.onClick(track);
            }
        }
    };

    /**
     * The share button's tag is set on every bind, so this always sees the row's current track.
     */
    private View.OnClickListener shareClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                FollowTrack track = (FollowTrack) view.getTag();
                itemClickListener.onShare(track);
            }
        }
    };

    /**
     * The more button keeps this handler in every transcode state, including rows that are dimmed
     * and untappable.
     */
    private View.OnClickListener moreClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                FollowTrack track = (FollowTrack) view.getTag();
                itemClickListener.onMore(track);
            }
        }
    };

    /**
     * Attached only when the track has score info.
     */
    private View.OnClickListener scoreClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                FollowTrack track = (FollowTrack) view.getTag();
                itemClickListener.onScoreClick(track);
            }
        }
    };

    /**
     * Compares record ids; with no playing record (id 0), no row counts as current, even one whose
     * own record id is 0.
     */
    private boolean isCurrentRecord(FollowTrack track) {
        if (playingRecordId == 0) { // 处于无播放状态
            return false;
        } else {
            return track.getRecordId() == playingRecordId;
        }
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // The adapter position is used directly as the list index.
        FollowTrack track = tracks.get(position);
        // Listeners and tags are set again on every bind because holders are recycled between
        // tracks.
        holder.shareButton.setOnClickListener(shareClickHandler);
        holder.shareButton.setTag(track);
        holder.moreButton.setOnClickListener(moreClickHandler);
        holder.moreButton.setTag(track);
        holder.reUploadText.setTag(track);
        holder.timeText.setText(TimeUtils.formatRelativeTime(track.getCreateTime()));
        holder.durationText.setText(TimeUtils.formatTime(track.getDuration()));
        holder.playTimesText.setText(String.valueOf(track.getPlayCount()));

        // 朗读录音标识
        int type = track.getReadType();
        // Read type 1 shows the read label and 2 the recite label; any other value hides the icon.
        if (type == 1 || type == 2) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(type == 1 ? R.drawable.label_read : R.drawable.label_recite);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // 配音得分
        if (track.getScoreInfo() == null) {
            holder.scoreText.setVisibility(View.GONE);
        } else {
            // The score view stays hidden in both branches; this branch still fills its text and
            // click handler.
            holder.scoreText.setVisibility(View.GONE); // 不显示得分
            holder.scoreText.setText(
                context.getString(R.string.voice_test_score_format, track.getScoreInfo().getOverall()));
            holder.scoreText.setTag(track);
            holder.scoreText.setOnClickListener(scoreClickHandler);
        }

        holder.nameText.setText(track.getTitle());
        // The current row swaps the play icon for the animated indicator and tints the title;
        // other rows undo both, since a recycled holder may carry the old look.
        if (isCurrentRecord(track)) {
            holder.playStateIcon.setVisibility(View.INVISIBLE);
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setPaused(!playing);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.progress_color));
        } else {
            holder.playStateIcon.setVisibility(View.VISIBLE);
            holder.playingIndicator.setVisibility(View.GONE);
            holder.nameText.setTextColor(
                ContextCompat.getColor(context, R.color.primary_text_light));
        }

        // Transcode status 0 or 1 is treated as still encoding, 3 as failed, and any other value
        // as ready to play.
        int status = track.getAudioTransCodeStatus();
        if (status == 0
            || status == 1) {
            holder.uploadResultText.setText(context.getString(R.string.during_encode));
            holder.uploadResultText.setTextColor(ContextCompat.getColor(context, R.color.progress_color));
            holder.uploadResultText.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.GONE);

            // Removing the row listener makes an encoding row untappable; the item view's tag is
            // not updated in this branch.
            holder.itemView.setOnClickListener(null);
            // Dims the whole row to 0.7, and the next line sets the more button back to full
            // opacity so it stays visibly usable.
            ViewUtils.setAlphaRecursive(holder.itemView, 0.7f);
            holder.moreButton.setAlpha(1f);
        } else if (status == 3) {
            holder.uploadResultText.setText(context.getString(R.string.encode_fail));
            holder.uploadResultText.setTextColor(ContextCompat.getColor(context, R.color.error));
            holder.itemView.setOnClickListener(null);
            holder.shareButton.setVisibility(View.GONE);
            holder.uploadResultText.setVisibility(View.VISIBLE);
            ViewUtils.setAlphaRecursive(holder.itemView, 0.7f);
            holder.moreButton.setAlpha(1f);
        } else {
            holder.uploadResultText.setVisibility(View.GONE);
            holder.shareButton.setVisibility(showShareButton ? View.VISIBLE : View.GONE);

            // A ready row gets the click handler and its tag, and its alpha goes back to 1 to
            // clear dimming left by a recycled holder.
            holder.itemView.setOnClickListener(itemClickHandler);
            holder.itemView.setTag(track);
            ViewUtils.setAlphaRecursive(holder.itemView, 1f);
        }

        // 不需要展示的内容
        holder.progressBar.setVisibility(View.GONE);
        // Upload progress, upload state and re-upload views are hidden on every row, whatever the
        // status.
        holder.uploadStateText.setVisibility(View.GONE);
        holder.reUploadText.setVisibility(View.GONE);
        holder.uploadStateMarginText.setVisibility(View.GONE);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new TrackViewHolder(LayoutInflater.from(
            context).inflate(R.layout.item_upload_track, parent, false));
    }

    /**
     * Stores the list reference and rebinds every row.
     */
    public void setTracks(List<FollowTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 更新当前正在播放的录音
     * @param recordId 正在播放的录音id
     */
    public void setPlayingRecord(long recordId, boolean playing) {
        // State is stored before the null check, so rows bound after a later setTracks still show
        // the right record.
        this.playing = playing;
        // The previous id is kept so its row can be redrawn without the indicator.
        long prev = playingRecordId;
        playingRecordId = recordId;
        if (tracks == null) {
            return;
        }
        // j ends as the index of the previous id and i as the index of the new id; the loop stops
        // once both are found.
        int j = -1, i = -1;
        for (int idx = 0; idx < tracks.size(); idx++) {
            FollowTrack track = tracks.get(idx);
            // When the old and new ids are equal, one row holds both, so both indices point to it.
            if (track.getRecordId() == prev && track.getRecordId() == recordId) {
                j = idx;
                i = idx;
                break;
            }

            if (track.getRecordId() == prev) {
                j = idx;
            } else if (track.getRecordId() == recordId) {
                i = idx;
            }

            if (j != -1 && i != -1) {
                break;
            }
        }
        // Neither id is on the list, so no row needs redrawing.
        if (j == -1 && i == -1) {
            return;
        }

        // Reaching here with j equal to i means both found the same row, so it is notified once.
        if (j == i) {
            // Notified positions are list index plus one; e.g. prev 5, new 7, ids [3, 7, 5]: i
            // becomes 1, j becomes 2, so positions 3 and 2 are notified.
            notifyItemChanged(i + 1);
            return;
        }

        if (j != -1) {
            notifyItemChanged(j + 1);
        }
        if (i != -1) {
            notifyItemChanged(i + 1);
        }
    }

    /**
     * Looks up each row view once per inflated holder so binding does no searches.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        ImageView playStateIcon;
        TextView nameText;
        AnimationImageView playingIndicator;
        ImageView typeIcon;
        TextView timeText;
        TextView durationText;
        TextView playTimesText;
        TextView scoreText;
        ImageView moreButton;
        ImageView shareButton;
        TextView uploadStateText;
        TextView reUploadText;
        ProgressBar progressBar;
        TextView uploadStateMarginText;
        TextView uploadResultText;

        public TrackViewHolder(View itemView) {
            super(itemView);

            // The row's root view must be a ViewGroup for this cast.
            ViewGroup layout = (ViewGroup) itemView;
            playStateIcon = layout.findViewById(R.id.img_play_state);
            nameText = layout.findViewById(R.id.txt_name);
            playingIndicator = layout.findViewById(R.id.img_playing_indicator);
            typeIcon = layout.findViewById(R.id.iv_type);
            timeText = layout.findViewById(R.id.txt_time);
            durationText = layout.findViewById(R.id.txt_duration);
            scoreText = layout.findViewById(R.id.txt_score);
            moreButton = layout.findViewById(R.id.img_upload_more);
            shareButton = layout.findViewById(R.id.img_upload_share);
            reUploadText = layout.findViewById(R.id.tv_re_upload);
            uploadStateText = layout.findViewById(R.id.tv_upload_state);
            progressBar = layout.findViewById(R.id.view_progress);
            playTimesText = layout.findViewById(R.id.txt_play_times);
            uploadResultText = layout.findViewById(R.id.txt_upload_result);
            uploadStateMarginText = layout.findViewById(R.id.tv_upload_state_margin);
        }
    }

    /**
     * Each callback receives the FollowTrack taken from the tapped view's tag.
     */
    public interface OnItemClickListener {

        void onClick(FollowTrack track);

        void onShare(FollowTrack track);

        void onMore(FollowTrack track);

        void onScoreClick(FollowTrack track);
    }
}
