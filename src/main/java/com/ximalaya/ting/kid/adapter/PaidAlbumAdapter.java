/*
 * Supplies the paid-album rows of a delegate list. The DelegateItem overrides give the count, the
 * album at a position, a new item_paid_album holder, and the binding of one album into a holder.
 * The list is set by reference with setAlbums and is read on each count and bind. One shared click
 * listener finds the album through the row tag.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.paid.PaidAlbum;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * The bought-albums section of the purchases page: one row per album with cover, title, intro and
 * an out-of-stock mark.
 */
public class PaidAlbumAdapter extends DelegateItem<PaidAlbum, PaidAlbumAdapter.AlbumHolder> {

    private final Context context;
    /**
     * Null until setAlbums is called; until then getCount reports 0 rows.
     */
    private List<PaidAlbum> albums;
    private OnItemClickListener<PaidAlbum> itemClickListener;

    /**
     * The album comes from the row tag set in bindItem.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((PaidAlbum) v.getTag());
            }
        }
    };

    public PaidAlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list by reference; the host notifies the recycler adapter after changes.
     */
    public void setAlbums(List<PaidAlbum> albums) {
        this.albums = albums;
    }

    public void setOnItemClickListener(OnItemClickListener<PaidAlbum> listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected PaidAlbum getItem(int position) {
        // There is no null check here, so this relies on positions staying below getCount; with no
        // list set, no position qualifies.
        return albums.get(position);
    }

    @Override
    protected int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    protected void bindItem(AlbumHolder holder, int position, PaidAlbum album) {
        // The tag is set before the listener because the shared click listener casts this tag back
        // to PaidAlbum.
        holder.itemView.setTag(album);
        holder.itemView.setOnClickListener(clickListener);
        holder.nameText.setText(album.getTitle());
        holder.descText.setText(album.getShortIntro());
        holder.coverImage.setVipType(album.getVipType());
        if (!TextUtils.isEmpty(album.getCoverPath())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(holder.coverImage);
            builder.setUrl(album.getCoverPath());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            // An empty cover path shows the placeholder, which also replaces a reused row's old
            // cover.
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }
        // Visibility is set in both cases so a reused row drops a mark left by an earlier album.
        holder.outOfStockText.setVisibility(album.isOutOfStock() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is not used, so every row of this section shares the item_paid_album
        // layout.
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_paid_album, parent, false));
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {

        final AlbumTagImageView coverImage;
        final TextView nameText;
        final TextView descText;
        final TextView outOfStockText;

        AlbumHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.txt_name);
            descText = itemView.findViewById(R.id.txt_desc);
            outOfStockText = itemView.findViewById(R.id.tv_out_of_stock);
        }
    }

    /**
     * It is generic so the textbook section can reuse it with PepBook.
     */
    public interface OnItemClickListener<T> {

        void onItemClick(T item);
    }
}
