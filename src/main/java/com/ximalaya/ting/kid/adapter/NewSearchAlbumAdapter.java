/*
 * Binds search-result albums to item_search_album rows and reports clicks. The adapter owns a
 * private copy of the rows: setAlbums builds a fresh list and appendAlbums grows it, each followed
 * by the matching notify call. Every bind reads the current keyword. One click listener instance
 * serves all rows and finds its album through the row tag, so no listener is created per row.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.SpanUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged album search results: the first page replaces the rows, later pages are appended. Matches
 * of the keyword in titles are highlighted.
 */
public class NewSearchAlbumAdapter extends RecyclerView.Adapter<NewSearchAlbumAdapter.AlbumViewHolder> {

    private final Context context;
    /**
     * Starts empty rather than null so getItemCount and appendAlbums work before the first
     * setAlbums.
     */
    private List<SearchAlbum> albums = new ArrayList<>();
    /**
     * Null until setKeyword is called, and passed as it is to the title highlighter on each bind.
     */
    private String keyword;
    private AbstractAlbumClickListener onAlbumClickListener;

    public NewSearchAlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passes the whole result list along with the clicked album, taken from the row tag. Clicks
     * are ignored while no listener is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAlbumClickListener != null) {
                // Hands over the adapter's own list, the one appendAlbums grows; a later setAlbums
                // swaps in a new list object.
                onAlbumClickListener.onAlbumSelected(albums, (SearchAlbum) v.getTag());
            }
        }
    };

    private void bindAlbum(AlbumViewHolder holder, SearchAlbum album) {
        // The tag must be set before any click can fire, since the shared listener reads the album
        // from it; rebinding a reused row overwrites the previous album.
        holder.itemView.setTag(album);
        holder.itemView.setOnClickListener(itemClickListener);
        // The highlight colour is resolved on every bind, and the keyword is whatever setKeyword
        // last stored.
        holder.nameText.setText(SpanUtils.highlightKeywords(album.getTitle(),
                ContextCompat.getColor(context, R.color.color_FF8320), keyword));
        holder.descText.setText(album.getShortIntro());
        holder.playTimesText.setText(NumberUtils.formatCountCn(album.getPlayCount()));
        holder.coverImage.setVipType(album.getVipType());
        // An empty cover path skips the image request.
        if (!TextUtils.isEmpty(album.getCoverPath())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(holder.coverImage);
            builder.setUrl(album.getCoverPath());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            // Setting the placeholder here keeps a reused row from showing the previous album's
            // cover.
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }
        // Both states are set so a reused row never keeps the previous album's reading mark.
        holder.readingIndicator.setVisibility(album.isRead() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindAlbum(holder, albums.get(position));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_album, parent, false));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Replaces all rows; null clears them.
     */
    public void setAlbums(List<SearchAlbum> albums) {
        // A new list is built rather than keeping the caller's, so later changes to the caller's
        // list cannot alter the rows without a notify.
        this.albums = new ArrayList<>();
        if (albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    public void appendAlbums(List<SearchAlbum> albums) {
        if (albums == null || albums.isEmpty()) {
            return;
        }
        // Trace: with 20 rows shown and 10 appended, start is 20 and rows 20 to 29 are announced
        // as inserted, so the existing rows are not rebound.
        int start = this.albums.size();
        this.albums.addAll(albums);
        notifyItemRangeInserted(start, albums.size());
    }

    /**
     * Applies to rows bound after the call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnAlbumClickListener(AbstractAlbumClickListener listener) {
        onAlbumClickListener = listener;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private final AlbumTagImageView coverImage;
        private final TextView nameText;
        private final TextView descText;
        private final TextView playTimesText;
        private final View readingIndicator;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.txt_name);
            descText = itemView.findViewById(R.id.txt_desc);
            playTimesText = itemView.findViewById(R.id.txt_play_times);
            readingIndicator = itemView.findViewById(R.id.img_reading_indicator);
        }
    }

    public abstract static class AbstractAlbumClickListener {

        public abstract void onAlbumSelected(List<SearchAlbum> albums, SearchAlbum album);
    }
}
