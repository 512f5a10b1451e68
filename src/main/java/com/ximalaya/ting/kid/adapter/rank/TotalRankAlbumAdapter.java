/*
 * Supplies the album rows of one rank, one row for each RankAlbum, showing its cover, title, short
 * intro, VIP type and rank number. setRankData replaces the rank and the album list but notifies
 * nothing. Every row shares one click listener, which reads the album from the row's tag and
 * reports it together with the currently stored rank to the OnAlbumClickListener.
 */
package com.ximalaya.ting.kid.adapter.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.rank.Rank;
import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;
import java.util.Locale;

public class TotalRankAlbumAdapter extends DelegateItem<RankAlbum, TotalRankAlbumAdapter.RankAlbumHolder> {
    private Context context;
    private List<RankAlbum> albums;
    private Rank rank;
    private OnAlbumClickListener albumClickListener;
    /**
     * One listener serves all rows, and it passes on whatever rank setRankData stored last, not
     * the rank at bind time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (albumClickListener != null) {
                albumClickListener.onAlbumClick(rank, (RankAlbum)v.getTag());
            }
        }
    };

    public TotalRankAlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getCount() {
        // With no album list yet, the section adds no rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RankAlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_age_rank_album, parent, false));
    }

    @Override
    protected RankAlbum getItem(int position) {
        // The position is section-local, because the manager has already subtracted the offset.
        return albums.get(position);
    }

    @Override
    protected int getSpanSize() {
        // A span of 1 makes each album row take the full spanCount in the manager.
        return 1;
    }

    @Override
    public void bindItem(RankAlbumHolder holder, int position, RankAlbum data) {
        // The tag lets the shared listener find this row's album.
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.nameView.setText(data.getTitle());
        holder.descView.setText(data.getShortIntro());
        holder.coverView.setVipType(data.getVipType());
        // An empty cover path skips loading, and the cover view shows the placeholder instead.
        if ((!TextUtils.isEmpty(data.getCoverPath()))) {
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.coverView);
            build.setUrl(data.getCoverPath());
            build.placeholder(R.drawable.bg_place_holder);
            build.into(holder.coverView);
        } else {
            holder.coverView.setImageResource(R.drawable.bg_place_holder);
        }
        // Ranks 1 to 3 show a medal image in place of a number.
        switch (data.getNo()) {
            case 1:
                holder.rankImage.setImageResource(R.drawable.ic_rank_1);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            case 2:
                holder.rankImage.setImageResource(R.drawable.ic_rank_2);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            case 3:
                holder.rankImage.setImageResource(R.drawable.ic_rank_3);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            default:
                // INVISIBLE keeps the image's layout space while the number is shown, so rank 7
                // appears as 07 and rank 12 appears as 12.
                holder.rankImage.setVisibility(View.INVISIBLE);
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(String.format(Locale.getDefault(), "%02d", data.getNo()));
                break;
        }
    }

    /**
     * Call this before the list is refreshed so that getCount and getItem see the new albums.
     */
    public void setRankData(Rank rank, List<RankAlbum> albums) {
        this.rank = rank;
        this.albums = albums;
    }

    static class RankAlbumHolder extends RecyclerView.ViewHolder {
        ImageView rankImage;
        AlbumTagImageView coverView;
        TextView nameView;
        TextView descView;
        TextView rankView;

        public RankAlbumHolder(View itemView) {
            super(itemView);
            rankImage = itemView.findViewById(R.id.img_rank);
            coverView = itemView.findViewById(R.id.img_cover);
            nameView = itemView.findViewById(R.id.txt_name);
            descView = itemView.findViewById(R.id.txt_desc);
            rankView = itemView.findViewById(R.id.tv_rank);
        }
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(Rank rank, RankAlbum album);
    }

    public void setAlbumClickListener(OnAlbumClickListener clickListener) {
        this.albumClickListener = clickListener;
    }
}
