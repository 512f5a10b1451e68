/*
 * Renders an album's track list, one row per track, marking the row that the current PlayingInfo
 * reports as playing and showing each track's download state, sample marker and sold-out or
 * manuscript badge. The host supplies tracks with setTracks, the play state with setPlayState and,
 * optionally, the album with setAlbumDetail. Each bind reads those fields plus the download
 * service and the download preference. Row taps and download-button taps go to
 * OnItemClickListener, with the Track stored as the row view's tag so one shared handler serves
 * every row. bindTrackView reads playState directly, so setPlayState must be called before the
 * first row binds.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.TrackViewHolder> {

    private Context context;
    /**
     * Optional. When null, rows skip the try-listening marker and the authorization check on the
     * download button.
     */
    private AlbumDetail albumDetail;
    /**
     * The adapter's own copy, replaced wholesale by setTracks. It starts empty, so the count is 0
     * before data arrives.
     */
    private List<Track> tracks;
    /**
     * Read on every bind and by findPlayingIndex. Set it through setPlayState so that rows rebind.
     */
    private PlayingInfo playState;

    private OnItemClickListener onItemClickListener;
    /**
     * One listener shared by all rows. It gets the clicked Track from the row view's tag and drops
     * the click when no listener is registered.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onItemClick((Track) v.getTag());
        }
    };
    /**
     * Looked up once from the application's service manager and queried on each bind for the row's
     * download record.
     */
    private DownloadTrackService downloadService;

    public PlayListAdapter(Context context) {
        this.context = context;
        this.tracks = new ArrayList<>();
        this.downloadService = TingApplication.getInstance().getServiceManager().getDownloadTrackService();
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        Track track = tracks.get(position);
        bindTrackView(holder, track);
    }

    private void bindTrackView(TrackViewHolder holder, Track track) {
        // itemClickHandler casts this tag back to a Track. It is set on every bind because a
        // recycled view still carries the previous row's track.
        holder.itemView.setTag(track);

        boolean playing;
        // With no album set, the row is matched by matchesTrack; otherwise it is matched by
        // matchesNonSceneTrack. setAlbumDetail does not notify, so a change applies only at the
        // next bind.
        if (albumDetail == null) {
            playing = playState.matchesTrack(track);
        } else {
            playing = playState.matchesNonSceneTrack(track);
        }

        // INVISIBLE rather than GONE keeps the episode number's space reserved while the playing
        // indicator is shown in its place.
        holder.partText.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        holder.partText.setText(String.valueOf(track.episodeNo));
        holder.nameText.setText(track.getDisplayName());
        holder.durationText.setText(TimeUtils.formatTime(track.duration));
        holder.playingIndicator.setVisibility(playing ? View.VISIBLE : View.GONE);
        // The playing row keeps its indicator when playback is inactive; the indicator is shown
        // paused instead of hidden.
        holder.playingIndicator.setPaused(!playState.isActive());
        holder.nameText.setTextColor(ContextCompat.getColor(context, playing ? R.color.xn_yellow : R.color.bright_foreground_light));

        if (albumDetail == null) {
            holder.tryListeningIndicator.setVisibility(View.GONE);
        } else {
            // The try-listening marker appears only when all four hold: an album is set, it is not
            // authorized, the track is a sample and the row is not the playing one.
            if (!albumDetail.isAuthorized && track.isSample && !playing) {
                holder.tryListeningIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.tryListeningIndicator.setVisibility(View.GONE);
            }
        }

        // Show downloading state.
        DownloadTrack downloadTrack = downloadService.queryDownloadTrack(track.id);

        // Each download state from -1 to 3 is passed to the progress widget shifted up by one, so
        // -1 becomes 0 and 3 becomes 4. A state outside that range sets nothing on the widget.
        switch (downloadTrack.getDownloadState()) {
            case -1:
                holder.downloadProgress.setStateAndProgress(
                        0, downloadTrack.getDownloadProgress()
                );
                break;

            case 0:
                holder.downloadProgress.setStateAndProgress(
                        1, downloadTrack.getDownloadProgress()
                );
                break;

            case 1:
                holder.downloadProgress.setStateAndProgress(
                        2, downloadTrack.getDownloadProgress()
                );
                break;

            case 2:
                holder.downloadProgress.setStateAndProgress(
                        3, downloadTrack.getDownloadProgress()
                );
                break;

            case 3:
                holder.downloadProgress.setStateAndProgress(
                        4, downloadTrack.getDownloadProgress()
                );
                break;

        }

        // Free non-VIP tracks and sample tracks get the button. A paid or VIP non-sample track
        // loses it only when an album is set and not authorized. Example: a VIP non-sample track
        // in an unauthorized album hides the button, while the same track with no album set shows
        // it.
        if (!track.isPayable() && !track.isVip()) {
            showDownloadButton(holder, track.isSoldOut, track.albumId, track.id);

        } else if (!track.isSample) {
            if (this.albumDetail != null && !this.albumDetail.isAuthorized) {
                hideDownloadButton(holder);

            } else {
                showDownloadButton(holder, track.isSoldOut, track.albumId, track.id);
            }

        } else {
            showDownloadButton(holder, track.isSoldOut, track.albumId, track.id);
        }

        // Read on every bind. When the preference is off, it overrides the choice above and hides
        // the button on every row.
        boolean isOpenDown = AppPreferences.getDefault().isOpenDown();

        if (!isOpenDown) {
            hideDownloadButton(holder);
        }

        // Sold-out rows use the badge view for the out-of-stock label and are dimmed to half
        // alpha, with the badge passed as the extra argument to setAlphaRecursive.
        if (track.isSoldOut) {
            holder.outOfStockText.setVisibility(View.VISIBLE);
            holder.outOfStockText.setText(context.getString(R.string.out_of_stock));
            holder.outOfStockText.setTextColor(ContextCompat.getColor(context, R.color.error));
            holder.outOfStockText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_out_of_stock));
            ViewUtils.setAlphaRecursive(holder.itemView, 0.5f, holder.outOfStockText);
        } else {
            // The same badge view shows the manuscript label for tracks with a rich intro. Alpha
            // is reset to 1.0 because a recycled view may have been dimmed for a sold-out track.
            if (track.hasRichIntro()) {
                holder.outOfStockText.setText(context.getString(R.string.manuscript));
                holder.outOfStockText.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_light));
                holder.outOfStockText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_stroke_light_brown));
                holder.outOfStockText.setVisibility(View.VISIBLE);
            } else {
                holder.outOfStockText.setVisibility(View.GONE);
            }
            ViewUtils.setAlphaRecursive(holder.itemView, 1.0f);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the row. Removing the listener drops the one that an
     * earlier showDownloadButton attached to this recycled holder.
     */
    private void hideDownloadButton(TrackViewHolder holder) {
        holder.downloadProgress.setVisibility(View.INVISIBLE);
        holder.downloadProgress.setOnClickListener(null);
    }

    /**
     * A new listener is attached on each bind. It captures this row's sold-out flag and ids, so
     * the callback reports the track the row currently shows.
     */
    private void showDownloadButton(TrackViewHolder holder, final boolean isSoldOut, final long albumId, final long trackId) {
        holder.downloadProgress.setOnClickListener(new GuardedClickListener() {
            @Override
            protected void onClickFallback(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDownloadClick(isSoldOut, albumId, trackId);
                }
            }
        });
        holder.downloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrackViewHolder vh = new TrackViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_play_list_track, parent, false)
        );
        // Attached once per created holder rather than per bind, because the handler reads the
        // track from the tag.
        vh.itemView.setOnClickListener(itemClickHandler);
        return vh;
    }

    /**
     * Set this before calling setTracks or setPlayState; their notifications rebind the rows with
     * the new album.
     */
    public void setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
    }

    /**
     * The copy keeps later changes to the caller's list out of the adapter. A null argument throws
     * from addAll.
     */
    public void setTracks(List<Track> tracks) {
        this.tracks = new ArrayList<>();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick receives the row's Track. onDownloadClick receives the values captured when the
     * row was last bound.
     */
    public interface OnItemClickListener {

        void onItemClick(Track track);

        void onDownloadClick(boolean isSoldOut, long albumId, long trackId);

    }

    /**
     * Rebinds every row so that the highlight, the indicator and the try-listening marker follow
     * the new state.
     */
    public void setPlayState(PlayingInfo playState) {
        this.playState = playState;
        notifyDataSetChanged();
    }

    public void onTrackDownloadUpdated(DownloadTrack track) {
        // The probe Track carries only the id, so indexOf finds a row only if Track.equals treats
        // two tracks with the same id as equal.
        Track t = Track.createBuilder().setId(track.getTrackId()).build();
        int targetIndex = tracks.indexOf(t);
        if (targetIndex != -1) {
            notifyItemChanged(targetIndex + 1);
        }
    }

    /**
     * Caches the row's child views once at creation, so binds do not repeat findViewById.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        TextView partText;
        TextView nameText;
        TextView durationText;
        AnimationImageView playingIndicator;
        CircleProgressBar downloadProgress;
        View tryListeningIndicator;
        TextView outOfStockText;

        public TrackViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            partText = vg.findViewById(R.id.txt_part);
            nameText = vg.findViewById(R.id.txt_name);
            durationText = vg.findViewById(R.id.txt_duration);
            playingIndicator = vg.findViewById(R.id.img_playing_indicator);
            downloadProgress = vg.findViewById(R.id.pb_download);
            tryListeningIndicator = vg.findViewById(R.id.indicator_try_listening);
            outOfStockText = vg.findViewById(R.id.tv_out_of_stock);
        }
    }

    /**
     * Returns the index of the first track matching matchesNonSceneTrack, whether or not an album
     * is set. Returns -1 if none match, or if tracks or playState is missing.
     */
    public int findPlayingIndex() {
        if (tracks != null
                && playState != null) {
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                if (playState.matchesNonSceneTrack(track)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
