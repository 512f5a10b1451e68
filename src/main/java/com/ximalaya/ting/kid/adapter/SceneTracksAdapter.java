/*
 * Lists the tracks of a scene playlist, marks the track the player reports as current and shows
 * each track's download state on a circular progress bar. The playlist and the playback state come
 * through separate setters, each of which rebinds every row; refreshDownloadItem redraws a single
 * row when a download changes. Click listeners are attached once per holder when it is created and
 * read the SceneTrack that each bind stores as a tag, passing it to the EventListener.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SceneTracksAdapter extends RecyclerView.Adapter<SceneTracksAdapter.Holder> {

    private Context context;
    /**
     * Taken from the application's service manager in the constructor and queried once per bind
     * for the track's download record.
     */
    private DownloadTrackService downloadService;
    private SceneTracksAdapter.EventListener listener;

    private ScenePlaylist playlist;
    /**
     * Null until setPlaybackState; while null no row is marked playing and the indicator stays
     * paused.
     */
    private PlayingInfo playbackState;

    /**
     * 点击item 事件
     */
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener from the constructor is called directly, so it has to be supplied
            // there.
            listener.onSceneTrackClick((SceneTrack) v.getTag());
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDownloadClick((SceneTrack) v.getTag());
        }
    };

    public SceneTracksAdapter(Context context, EventListener listener) {
        this.context = context;
        this.listener = listener;
        downloadService = TingApplication.getInstance()
            .getServiceManager().getDownloadTrackService();
    }

    /**
     * Returns the index of the first track whose trackSourceId equals the id, or -1; it needs
     * playlist and its tracks to be non-null, which refreshDownloadItem checks first.
     */
    private int indexOfTrack(long trackId) {
        List<SceneTrack> tracks = playlist.tracks;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).trackSourceId == trackId) {
                return i;
            }
        }
        return -1;
    }

    public void refreshDownloadItem(DownloadTrack track) {
        if (playlist == null || playlist.tracks == null) {
            return;
        }
        int index = indexOfTrack(track.getTrackId());
        if (index != -1) {
            // The notified position is the list index plus one.
            notifyItemChanged(index + 1);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SceneTrack track = playlist.tracks.get(position);
        // A row counts as playing only when a playback state exists and it matches this track
        // within this playlist.
        boolean isPlaying = playbackState == null ? false : playbackState.matchesSceneTrack(track, playlist);
        holder.itemView.setTag(track);
        holder.pbDownload.setTag(track);
        // 未开启下载时隐藏下载按键
        if (!AppPreferences.getDefault().isOpenDown()) {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.pbDownload.setVisibility(View.INVISIBLE);
        } else {
            holder.pbDownload.setVisibility(View.VISIBLE);
        }
        holder.txtNo.setText(String.valueOf(track.no)); // 编号
        // On the playing row the number is hidden and the indicator is shown in its place.
        holder.txtNo.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setSelected(isPlaying);
        holder.playingIndicator.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // Paused unless a playback state exists and reports active.
        holder.playingIndicator.setPaused(playbackState == null || !playbackState.isActive());
        if (!TextUtils.isEmpty(track.albumCoverPath)) {
            // The cover URL is resized through ImageUrlProcessor before loading; an empty cover
            // path shows the placeholder directly.
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(holder.imgCover.getContext());
            builder.setUrl((ImageUrlProcessor.getInstance().resizeImageUrl(track.albumCoverPath, 0.35f)));
            builder.placeholder(R.drawable.pic_default_placeholder);
            builder.into(holder.imgCover);
        } else {
            holder.imgCover.setImageResource(R.drawable.pic_default_placeholder);
        }
        holder.txtTrackName.setText(track.viewTitle);
        holder.txtAlbumName.setText(track.albumTitle);
        holder.txtDuration.setText(TimeUtils.formatTime(track.duration));

        // 下载
        DownloadTrack downloadTrack = downloadService.queryDownloadTrack(track.trackSourceId);
        // Download states -1 to 3 map to progress-bar states 0 to 4, each one higher, e.g. state 1
        // becomes 2; any other value makes no call, so the bar keeps what it last showed.
        switch (downloadTrack.getDownloadState()) {
            case -1:
                // StateAndProgress:0
                holder.pbDownload.setStateAndProgress(0, downloadTrack.getDownloadProgress());
                break;
            case 0:
                // StateAndProgress:1
                holder.pbDownload.setStateAndProgress(1, downloadTrack.getDownloadProgress());
                break;
            case 1:
                // StateAndProgress:2
                holder.pbDownload.setStateAndProgress(2, downloadTrack.getDownloadProgress());
                break;
            case 2:
                // StateAndProgress:3
                holder.pbDownload.setStateAndProgress(3, downloadTrack.getDownloadProgress());
                break;
            case 3:
                // StateAndProgress:4
                holder.pbDownload.setStateAndProgress(4, downloadTrack.getDownloadProgress());
                break;
        }
        // 文稿
        holder.txtManuscript.setVisibility(track.hasRichIntro() ? View.VISIBLE : View.GONE);

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are set once here, not per bind, because they read the track from the tag
        // rather than capturing it.
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_scene_track, parent, false));
        holder.itemView.setOnClickListener(trackClickListener);
        holder.pbDownload.setOnClickListener(downloadClickListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Zero rows while either the playlist or its track list is null.
        return playlist == null || playlist.tracks == null ? 0 : playlist.tracks.size();
    }

    /**
     * 设置播放列表
     */
    public void setPlaylist(ScenePlaylist playlist) {
        // Stores the playlist and rebinds every row, since positions may all change.
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * 设置播放状态,响应播放状态变化
     */
    public void setPlaybackState(PlayingInfo playbackState) {
        // A full rebind, because the playing row and the pause state of its indicator can change
        // with any new state.
        this.playbackState = playbackState;
        notifyDataSetChanged();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_playing_indicator)
        public AnimationImageView playingIndicator;
        @BindView(R.id.txt_part)
        public TextView txtNo;
        @BindView(R.id.img_cover)
        public ImageView imgCover;
        @BindView(R.id.txt_track_name)
        public TextView txtTrackName;
        @BindView(R.id.txt_duration)
        public TextView txtDuration;
        @BindView(R.id.txt_album_name)
        public TextView txtAlbumName;
        @BindView(R.id.pb_download)
        public CircleProgressBar pbDownload;
        @BindView(R.id.tv_manuscript)
        public TextView txtManuscript;

        public Holder(View itemView) {
            super(itemView);
            // Fills the annotated fields through the matching Holder_ViewBinding class.
            ButterKnife.bind(this, itemView);

        }
    }

    /**
     * Both callbacks receive the SceneTrack stored as the tapped view's tag.
     */
    public interface EventListener {
        void onSceneTrackClick(SceneTrack track);

        void onDownloadClick(SceneTrack track);
    }
}
