/*
 * Shows album search results, highlighting the search keyword in each title and showing the intro,
 * a formatted play count, a cover tagged by VIP type and a read marker. A tap passes both the
 * whole current list and the tapped album to the listener. The list and the keyword are set
 * separately, and only setAlbums triggers a rebind, so a keyword set alone changes rows only when
 * they are bound again.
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

import java.util.List;

/**
 * 搜索结果适配器
 */
public class SearchAlbumAdapter extends RecyclerView.Adapter<SearchAlbumAdapter
    .AlbumViewHolder> {

    /**
     * Held by reference; null until setAlbums, with getItemCount then reporting 0.
     */
    private List<SearchAlbum> albums;
    private Context context;
    /**
     * Passed as is to SpanUtils for highlighting; null until setKeyword.
     */
    private String keyword;
    private OnSearchAlbumListener onAlbumClickListener;

    public SearchAlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sends the current list with the album tag, so the listener can work with the whole result
     * set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAlbumClickListener != null) {
                onAlbumClickListener.onAlbumClick(albums, (SearchAlbum) v.getTag());
            }
        }
    };

    /**
     * Tag and listener are set on every bind, so a recycled row always reports the album it now
     * shows.
     */
    private void bindAlbum(AlbumViewHolder holder, SearchAlbum album) {
        holder.itemView.setTag(album);
        holder.itemView.setOnClickListener(itemClickListener);
        // Matches of the keyword in the title are coloured with the xn_yellow resource.
        holder.nameText.setText(SpanUtils.highlightKeywords(album
            .getTitle(), ContextCompat.getColor(context, R.color.xn_yellow), keyword));
        holder.descText.setText(album.getShortIntro());
        holder.playTimesText.setText(NumberUtils.formatCountCn(album.getPlayCount()));
        holder.coverImage.setVipType(album.getVipType());
        // An empty or null cover path shows the placeholder without starting a load.
        if (!TextUtils.isEmpty(album.getCoverPath())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(holder.coverImage);
            builder.setUrl(album.getCoverPath());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }
        // The marker is shown only for albums that report being read.
        holder.readingIndicator.setVisibility(album.isRead() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindAlbum(holder, albums.get(position));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout
            .item_search_album, parent, false));
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Stores the list reference and rebinds every row.
     */
    public void setAlbums(List<SearchAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Applies to rows bound after the call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnAlbumClickListener(OnSearchAlbumListener listener) {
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

            // The row's root view must be a ViewGroup for this cast.
            ViewGroup layout = (ViewGroup) itemView;
            coverImage = layout.findViewById(R.id.img_cover);
            nameText = layout.findViewById(R.id.txt_name);
            descText = layout.findViewById(R.id.txt_desc);
            playTimesText = layout.findViewById(R.id.txt_play_times);
            readingIndicator = layout.findViewById(R.id.img_reading_indicator);
        }
    }

    public interface OnSearchAlbumListener {

        void onAlbumClick(List<SearchAlbum> albums, SearchAlbum album);
    }

}
