/*
 * Renders an album's tracks as RecyclerView rows. Each row combines a Track with the playback
 * state from PlayingInfo, its download record from the download service, the album's authorization
 * and two preference switches for downloading and reading. setAlbumDetail and setPlayer must be
 * called before rows are bound, since binding reads both. Row, download and read taps go to one
 * OnItemClickListener, while refreshDownloadState and setTrackRecorded redraw a single row when
 * outside state changes.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.ClickFilter;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.TrackViewHolder> {

    private PlayingInfo player;
    private Context context;
    private AlbumDetail albumDetail;
    private DownloadTrackService downloadService;
    private OnItemClickListener itemClickListener;
    private List<Track> tracks;
    /**
     * One shared listener for all rows; it reads the Track that bindTrack stored as the row's tag.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onItemClick((Track) v.getTag());
        }
    };

    public TracksAdapter(Context context) {
        this.context = context;
        this.tracks = new ArrayList<>();
        // Looked up once from the application's service manager and used by every bind.
        downloadService = TingApplication.getInstance().getServiceManager().getDownloadTrackService();
    }

    private void bindTrack(TrackViewHolder holder, Track track) {
        holder.itemView.setTag(track);
        // The current track hides its episode number and shows the playing indicator instead,
        // paused when the player is not active.
        boolean isCurrent = player.matchesTrack(track);
        holder.partText.setVisibility(isCurrent ? View.INVISIBLE : View.VISIBLE);
        holder.partText.setText(String.valueOf(track.episodeNo));
        holder.nameText.setText(track.name);
        holder.durationText.setText(TimeUtils.formatDuration(track.duration));
        holder.playTimesText.setText(NumberUtils.formatCountCn(track.playTimes));
        // The try-listening mark appears only for sample tracks of an album the user is not
        // authorized for, and never on the current track.
        holder.tryListeningIndicator.setVisibility(!albumDetail.isAuthorized && track.isSample && !isCurrent ? View.VISIBLE : View.GONE);
        holder.playingIndicator.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        holder.playingIndicator.setPaused(!player.isActive());
        DownloadTrack downloadTrack = downloadService.queryDownloadTrack(track.id);
        // 下载状态映射为进度条状态
        switch (downloadTrack.getDownloadState()) {
            case 0:
                holder.downloadProgressBar.setStateAndProgress(1, downloadTrack.getDownloadProgress());
                break;
            case 1:
                holder.downloadProgressBar.setStateAndProgress(2, downloadTrack.getDownloadProgress());
                break;
            case 2:
                holder.downloadProgressBar.setStateAndProgress(3, downloadTrack.getDownloadProgress());
                break;
            case 3:
                holder.downloadProgressBar.setStateAndProgress(4, downloadTrack.getDownloadProgress());
                break;
            default:
                holder.downloadProgressBar.setStateAndProgress(0, downloadTrack.getDownloadProgress());
                break;
        }
        // 下载开关相关
        if (track.isPayable() || track.isVip()) {
            if (track.isSample || albumDetail.isAuthorized) {
                showDownloadButton(holder, albumDetail.id, track.id, track.displayName);
            } else {
                hideDownloadButton(holder);
            }
        } else {
            showDownloadButton(holder, albumDetail.id, track.id, track.displayName);
        }
        // Runs after the checks above, so the global download switch overrides them.
        if (!AppPreferences.getDefault().isOpenDown()) {
            hideDownloadButton(holder);
        }
        // 显示配套儿文
        holder.manuscriptText.setVisibility(track.hasRichIntro() ? View.VISIBLE : View.GONE);
        // 点读逻辑
        if (AppPreferences.getDefault().isOpenRecord() && track.isReadable()) {
            holder.readImage.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a recycled row acts on the track it
            // currently shows.
            holder.readImage.setOnClickListener(v -> handleReadClick(track, v));
            if (track.hasUgcRecord) {
                holder.readImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_has_readed));
            } else {
                holder.readImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_not_read));
            }
        } else {
            holder.readImage.setVisibility(View.GONE);
        }
    }

    private void hideDownloadButton(TrackViewHolder holder) {
        // INVISIBLE keeps the button's space in the layout, and clearing the listener stops a
        // recycled row from acting for the track it showed before.
        holder.downloadProgressBar.setVisibility(View.INVISIBLE);
        holder.downloadProgressBar.setOnClickListener(null);
    }

    private void handleReadClick(Track track, View v) {
        if (itemClickListener != null) {
            itemClickListener.onReadClick(track);
        }
    }

    private void showDownloadButton(TrackViewHolder holder, long albumId, long trackId, String trackTitle) {
        holder.downloadProgressBar.setOnClickListener(new GuardedClickListener() {
            @Override
            protected void onClickFallback(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDownloadClick(albumId, trackId, trackTitle);
                }
            }
        });
        holder.downloadProgressBar.setVisibility(View.VISIBLE);
    }

    public void refreshDownloadState(DownloadTrack downloadTrack) {
        // Finds the row with indexOf on a Track carrying only the id, so a match depends on Track
        // equality comparing ids; an id not in the list changes nothing.
        Track track = Track.createBuilder().setId(downloadTrack.getTrackId()).build();
        int position = tracks.indexOf(track);
        if (position != -1) {
            notifyItemChanged(position + 1);
        }
    }

    public Track getTrack(int index) {
        return tracks.get(index);
    }

    public int indexOfTrack(Track track) {
        return tracks.indexOf(track);
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        Track track = tracks.get(position);
        bindTrack(holder, track);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrackViewHolder holder = new TrackViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_track, parent, false));
        holder.itemView.setOnClickListener(rowClickListener);
        return holder;
    }

    public void setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
    }

    public void setTracks(List<Track> tracks) {
        // Copies the given list, so later changes to the caller's list don't reach the adapter
        // until setTracks is called again.
        this.tracks = new ArrayList<>();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPlayer(PlayingInfo player) {
        this.player = player;
        // Every row is redrawn because binding reads the player for the current track and its
        // pause state.
        notifyDataSetChanged();
    }

    public void setTrackRecorded(long trackId, boolean recorded) {
        if (tracks == null) {
            return;
        }
        // Updates the first track with this id in place and redraws only that row; an id not in
        // the list is ignored.
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (track.id == trackId) {
                track.hasUgcRecord = recorded;
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        TextView partText;
        TextView nameText;
        TextView durationText;
        TextView playTimesText;
        AnimationImageView playingIndicator;
        View tryListeningIndicator;
        CircleProgressBar downloadProgressBar;
        TextView manuscriptText;
        ImageView readImage;

        public TrackViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            partText = vg.findViewById(R.id.txt_part);
            nameText = vg.findViewById(R.id.txt_name);
            durationText = vg.findViewById(R.id.txt_duration);
            playTimesText = vg.findViewById(R.id.txt_play_times);
            playingIndicator = vg.findViewById(R.id.img_playing_indicator);
            tryListeningIndicator = vg.findViewById(R.id.indicator_try_listening);
            downloadProgressBar = vg.findViewById(R.id.pb_download);
            manuscriptText = vg.findViewById(R.id.tv_manuscript);
            readImage = vg.findViewById(R.id.img_read);
        }

    }

    public interface OnItemClickListener {

        void onItemClick(Track track);

        void onDownloadClick(long albumId, long trackId, String trackTitle);

        void onReadClick(Track track);

    }

    /**
     * Filters only row taps through ClickFilter: onItemClick is final and calls onAuthorizedClick
     * only when allowClick passes, while download and read taps reach the subclass unfiltered.
     */
    public static abstract class GuardedItemClickListener implements OnItemClickListener {

        private ClickFilter checker = ClickFilter.getInstance();

        @Override
        public final void onItemClick(Track track) {
            if (checker.allowClick(null)) {
                onAuthorizedClick(track);
            }
        }

        abstract public void onAuthorizedClick(Track track);

    }

}
