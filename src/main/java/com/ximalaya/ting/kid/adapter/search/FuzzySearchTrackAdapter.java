/*
 * Lists track matches from autocomplete search, one row per entry of the track list, with the
 * keyword highlighted in each track title. The suggestion set through setAutoWord supplies both
 * the highlight keyword and the object handed back on taps. bindItem stores each track as its
 * row's tag, so the single shared click listener can tell rows apart. Rows also show the album
 * cover, the formatted play count and the album title.
 */
package com.ximalaya.ting.kid.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.SpanUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class FuzzySearchTrackAdapter extends DelegateItem<SearchTrack, FuzzySearchTrackAdapter.TrackHolder> {

    private List<SearchTrack> tracks;
    private Context context;
    private AutoWord autoWord;
    private String keyword;
    private OnTrackClickListener listener;

    /**
     * Reads the track from the tapped view's tag, which bindItem sets, and pairs it with the
     * suggestion that is current at tap time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTrackClick((SearchTrack) v.getTag(), autoWord);
            }
        }
    };

    public FuzzySearchTrackAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getCount() {
        // A null list gives no rows. getItem reads the list by position with no bounds check of
        // its own.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        TrackHolder holder =
            new TrackHolder(LayoutInflater.from(context).inflate(R.layout.item_automated_keyword, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected SearchTrack getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public void bindItem(TrackHolder holder, int position, SearchTrack track) {
        // Tagging on every bind keeps clicks correct when a holder is recycled for a different
        // track.
        holder.itemView.setTag(track);

        holder.name.setText(SpanUtils.highlightKeywords(track.getRecordTitle(),
            ContextCompat.getColor(context, R.color.color_FF8320),
            keyword));

        // The cover comes from the track's album, with a placeholder shown until it loads.
        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.cover);
        build.setUrl(track.getAlbumCoverPath());
        build.placeholder(R.drawable.bg_place_holder);
        build.into(holder.cover);

        holder.playCount.setText(NumberUtils.formatCountCn(track.getPlayCount()));
        holder.albumName.setText(track.getAlbumTitle());
    }

    public void setAutoWord(AutoWord autoWord) {
        this.autoWord = autoWord;
        // A null suggestion leaves an empty keyword, and rows pick up a new keyword only when they
        // are rebound.
        keyword = autoWord == null ? "" : autoWord.getKeyValue();
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        this.listener = listener;
    }

    public void setTracks(List<SearchTrack> tracks) {
        this.tracks = tracks;
    }

    public interface OnTrackClickListener {
        void onTrackClick(SearchTrack track, AutoWord autoWord);
    }

    public static class TrackHolder extends RecyclerView.ViewHolder {

        AlbumTagImageView cover;
        TextView name;
        TextView albumName;
        TextView playCount;

        public TrackHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            name = itemView.findViewById(R.id.tv_name);
            albumName = itemView.findViewById(R.id.tv_album_name);
            playCount = itemView.findViewById(R.id.tv_playCount);
        }
    }
}
