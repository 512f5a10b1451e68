/*
 * Shows search-result tracks in a RecyclerView, each row with the track title (keyword matches
 * drawn in a highlight color resource), the album cover, a formatted play count and the album
 * title. Each row view's tag holds its SearchTrack, so one shared click listener can find the
 * tapped track and hand it, with the whole current list, to an OnTrackClickListener. Call
 * setKeyword before setTracks, because only setTracks triggers a rebind. GuardedTrackClickListener
 * lets callers run clicks through ClickFilter before their own handling.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.ClickFilter;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.SpanUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTrackAdapter extends RecyclerView.Adapter<SearchTrackAdapter.TrackViewHolder> {

    private Context context;
    private List<SearchTrack> tracks;
    private OnTrackClickListener trackClickListener;
    /**
     * Null until setKeyword is called; setKeyword turns a null argument into an empty string.
     */
    private String keyword;

    public SearchTrackAdapter(Context context) {
        this.context = context;
        tracks = new ArrayList<>();
    }

    /**
     * The tag is set on every bind because holders are recycled, and the tag is the only link from
     * a clicked view back to its track.
     */
    private void bindTrack(TrackViewHolder viewHolder, SearchTrack track) {
        viewHolder.itemView.setTag(track);
        viewHolder.itemView.setOnClickListener(itemClickListener);
        viewHolder.nameText.setText(
                SpanUtils.highlightKeywords(
                        track.getRecordTitle(),
                        ContextCompat.getColor(context, R.color.color_FF8320),
                        keyword
                )
        );
        // The placeholder drawable stays on the cover view until the URL load finishes.
        GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(viewHolder.coverImage);
        builder.setUrl(track.getAlbumCoverPath());
        builder.placeholder(R.drawable.bg_place_holder);
        builder.into(viewHolder.coverImage);
        viewHolder.playCountText.setText(NumberUtils.formatCountCn(track.getPlayCount()));
        viewHolder.albumNameText.setText(track.getAlbumTitle());
    }

    /**
     * One instance serves all rows. It passes the tracks field itself, the list last given to
     * setTracks, so the receiver sees the adapter's live list rather than a copy.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (trackClickListener != null) {
                trackClickListener.onTrackClick(
                        tracks,
                        (SearchTrack) view.getTag()
                );
            }
        }
    };

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        bindTrack(holder, tracks.get(position));
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchTrackAdapter.TrackViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_search_track, parent, false)
        );
    }

    @Override
    public int getItemCount() {
        // setTracks stores whatever it is given, null included, so a null list counts as zero
        // rows.
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list appear on the next
     * rebind without a separate notification.
     */
    public void setTracks(List<SearchTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Only stores the keyword; rows already on screen keep their old highlighting until they are
     * rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (keyword == null) {
            this.keyword = "";
        }
    }

    public void setOnTrackClickListener(OnTrackClickListener trackClickListener) {
        this.trackClickListener = trackClickListener;
    }

    public interface OnTrackClickListener {

        void onTrackClick(List<SearchTrack> tracks, SearchTrack track);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        AlbumTagImageView coverImage;
        TextView albumNameText;
        TextView nameText;
        TextView playCountText;

        public TrackViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            albumNameText = itemView.findViewById(R.id.tv_album_name);
            playCountText = itemView.findViewById(R.id.tv_playCount);
        }
    }

    // Forwards a track click only when the shared click filter lets it through.
    public static abstract class GuardedTrackClickListener implements OnTrackClickListener {

        /**
         * Asks the filter on every call and silently drops the click when it is refused;
         * subclasses put their handling in onTrackSelected.
         */
        @Override
        public void onTrackClick(List<SearchTrack> tracks, SearchTrack track) {
            if (ClickFilter.getInstance().allowClick(null)) {
                onTrackSelected(tracks, track);
            }
        }

        abstract public void onTrackSelected(List<SearchTrack> tracks, SearchTrack track);
    }
}
