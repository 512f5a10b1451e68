/*
 * Shows subscribed tracks with duration, title, a playing indicator, download progress,
 * out-of-stock dimming and a marker for tracks with a rich intro. Download state is not kept in
 * the list: each bind asks the DownloadTrackService for the track's DownloadTrack, and
 * refreshTrack rebinds a row when its download changes. Playback state lives in playingTrackId and
 * playing, set by setPlayingTrack, which redraws only the rows of the old and new playing tracks.
 * Row clicks and more-icon clicks go to an OnItemClickListener; GuardedItemClickListener filters
 * row clicks through ClickFilter.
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
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SubscribeTrackAdapter extends RecyclerView.Adapter<SubscribeTrackAdapter.SubscribeTrackViewHolder> {

    private Context context;
    private List<SubscribeTrack> tracks;
    private OnItemClickListener itemClickListener;
    private DownloadTrackService downloadTrackService;
    /**
     * Zero means no track is playing; isPlaying never matches while it is zero.
     */
    private long playingTrackId;
    /**
     * When false, the playing track's indicator is still shown but in its paused form.
     */
    private boolean playing;

    public SubscribeTrackAdapter(Context context) {
        this.context = context;
        // The service is looked up once from the application's service manager and reused on every
        // bind.
        downloadTrackService = TingApplication.getInstance().getServiceManager().getDownloadTrackService();
    }

    private void bindTrack(SubscribeTrackViewHolder viewHolder, SubscribeTrack track) {
        viewHolder.itemView.setTag(track);
        viewHolder.durationText.setText(TimeUtils.formatTime(track.getRecordDuration()));
        viewHolder.nameText.setText(track.getRecordTitle());

        // Both branches set the icon, the indicator and the paused flag, because a recycled holder
        // keeps whatever its previous track left.
        if (isPlaying(track)) {
            viewHolder.playStateIcon.setVisibility(View.INVISIBLE);
            viewHolder.playingIndicator.setVisibility(View.VISIBLE);
            viewHolder.playingIndicator.setPaused(!playing);
        } else {
            viewHolder.playStateIcon.setVisibility(View.VISIBLE);
            viewHolder.playingIndicator.setVisibility(View.GONE);
            viewHolder.playingIndicator.setPaused(true);
        }

        // Queried on every bind. The result is also captured by the more-icon lambda, so that
        // click reports the download state seen at bind time.
        DownloadTrack downloadTrack = downloadTrackService.queryDownloadTrack(track.getTrackId());
        // States 0 and 1 both show the progress view with state 1, and state 2 shows it with state
        // 3; any other state hides the progress view.
        switch (downloadTrack.getDownloadState()) {
            case 0:
            case 1:
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setStateAndProgress(1, downloadTrack.getDownloadProgress());
                break;
            case 2:
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setStateAndProgress(3, downloadTrack.getDownloadProgress());
                break;
            default:
                viewHolder.downloadProgress.setVisibility(View.GONE);
        }

        // The row click reads its track from the tag set above, while the more-icon lambda closes
        // over the bound track directly.
        viewHolder.itemView.setOnClickListener(view -> dispatchItemClick(view));
        viewHolder.moreIcon.setOnClickListener(
                view -> dispatchMoreClick(track, downloadTrack, view));

        // Either flag marks the row as unavailable: the label is shown and the row is dimmed to
        // 0.5 alpha, with the more icon and the label passed as extra arguments. Otherwise full
        // alpha is restored so a recycled row does not stay dimmed.
        if (track.isOutOfShelf() || track.isRecordIsDelete()) {
            viewHolder.outOfStockText.setVisibility(View.VISIBLE);
            ViewUtils.setAlphaRecursive(viewHolder.itemView, 0.5f, viewHolder.moreIcon, viewHolder.outOfStockText);
        } else {
            ViewUtils.setAlphaRecursive(viewHolder.itemView, 1.0f);
            viewHolder.outOfStockText.setVisibility(View.GONE);
        }

        viewHolder.manuscriptText.setVisibility(
                track.hasRichIntro() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * The zero check keeps a track whose id is 0 from being shown as playing when nothing is
     * playing.
     */
    private boolean isPlaying(SubscribeTrack track) {
        if (playingTrackId == 0) {
            return false;
        }
        return track.getTrackId() == playingTrackId;
    }

    private void dispatchItemClick(View view) {
        if (itemClickListener != null) {
            SubscribeTrack track = (SubscribeTrack) view.getTag();
            itemClickListener.onItemClick(track);
        }
    }

    /**
     * Forwards only the download state captured when the row was bound.
     */
    private void dispatchMoreClick(SubscribeTrack track, DownloadTrack downloadTrack, View view) {
        if (itemClickListener != null) {
            itemClickListener.onMoreClick(track, downloadTrack.getDownloadState());
        }
    }

    /**
     * Searches by track id and stops at the first match; a null list or no match does nothing. It
     * notifies the position one past the index, so a match at index 3 notifies 4.
     */
    public void refreshTrack(DownloadTrack track) {
        if (tracks == null) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getTrackId() == track.getTrackId()) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            notifyItemChanged(pos + 1);
        }
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(SubscribeTrackViewHolder holder, int position) {
        bindTrack(holder, tracks.get(position));
    }

    @Override
    public SubscribeTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubscribeTrackViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_subscribe_track, parent, false)
        );
    }

    public void setTracks(List<SubscribeTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    // Refreshes the rows of the previously and the newly playing track.
    public void setPlayingTrack(long trackId, boolean playing) {
        // The new state is stored before the empty-list check, so rows bound later through
        // setTracks still see the current track.
        this.playing = playing;
        long prePlayingTrack = playingTrackId;
        playingTrackId = trackId;
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        // Example: the old id 5 is at index 2 and the new id 9 is at index 4. Index 2 sets prePos
        // to 2, index 4 sets curPos to 4, the loop breaks, and positions 3 and 5 are notified.
        // When old and new ids are the same, the first match sets curPos and stops, so only that
        // row is refreshed.
        int prePos = -1;
        int curPos = -1;
        for (int i = 0; i < tracks.size(); i++) {
            SubscribeTrack track = tracks.get(i);
            if (track.getTrackId() == prePlayingTrack && track.getTrackId() == trackId) {
                curPos = i;
                break;
            }

            if (track.getTrackId() == prePlayingTrack) {
                prePos = i;
            } else if (track.getTrackId() == trackId) {
                curPos = i;
            }

            if (prePos != -1 && curPos != -1) {
                break;
            }
        }

        // Neither track is in the list, so no visible row changes.
        if (curPos == -1 && prePos == -1) {
            return;
        }
        if (prePos == curPos) {
            notifyItemChanged(curPos + 1);
            return;
        }
        if (prePos != -1) {
            notifyItemChanged(prePos + 1);
        }
        if (curPos != -1) {
            notifyItemChanged(curPos + 1);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(SubscribeTrack track);

        void onMoreClick(SubscribeTrack track, int downloadState);
    }

    public static class SubscribeTrackViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView playStateIcon;
        TextView durationText;
        AnimationImageView playingIndicator;
        ImageView moreIcon;
        CircleProgressBar downloadProgress;
        TextView outOfStockText;
        TextView manuscriptText;

        public SubscribeTrackViewHolder(View view) {
            super(view);
            ViewGroup itemView = (ViewGroup) view;
            nameText = itemView.findViewById(R.id.txt_name);
            playStateIcon = itemView.findViewById(R.id.img_play_state);
            durationText = itemView.findViewById(R.id.txt_duration);
            playingIndicator = itemView.findViewById(R.id.img_playing_indicator);
            moreIcon = itemView.findViewById(R.id.img_upload_more);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            outOfStockText = itemView.findViewById(R.id.tv_out_of_stock);
            manuscriptText = itemView.findViewById(R.id.tv_manuscript);
        }
    }

    // Forwards an item click only when the click filter lets it through.
    public static abstract class GuardedItemClickListener implements OnItemClickListener {

        /**
         * Fetched once at construction and reused for every click.
         */
        private ClickFilter guard;

        public GuardedItemClickListener() {
            guard = ClickFilter.getInstance();
        }

        @Override
        public final void onItemClick(SubscribeTrack track) {
            if (guard.allowClick(null)) {
                onTrackSelected(track);
            }
        }

        abstract public void onTrackSelected(SubscribeTrack track);
    }
}
