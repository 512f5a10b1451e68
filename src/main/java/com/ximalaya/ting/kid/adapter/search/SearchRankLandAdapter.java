/*
 * Shows a ranked hot-search list as a plain RecyclerView adapter, one row per HotSearch in list
 * order. Each row gets a two-digit rank, a cover that uses the same image as placeholder and
 * error, and the album title and intro. A selected state marks the first three ranks.
 * setHotSearches swaps the list and refreshes every row, and taps go through a throttled listener
 * created on each bind.
 */
package com.ximalaya.ting.kid.adapter.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.ThrottledClickListener;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.search.HotSearch;
import com.miroria.pad.tingkid.R;

import java.util.List;
import java.util.Locale;

public class SearchRankLandAdapter extends RecyclerView.Adapter<SearchRankLandAdapter.RankHolder> {

    private Context context;
    private List<HotSearch> hotSearches;
    private OnSearchRankItemClickListener listener;

    public SearchRankLandAdapter(Context context) {
        this.context = context;
    }
    @Override
    public void onBindViewHolder(RankHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Indexes the list directly; RecyclerView binds only positions below getItemCount.
        final HotSearch hotSearch = hotSearches.get(position);
        holder.itemView.setTag(hotSearch);
        // The selected state is true only for positions 0 to 2, so only the first three ranks are
        // drawn as selected.
        holder.itemView.setSelected(position < 3);
        // The rank is one-based and zero-padded to at least two digits: position 0 gives "01",
        // position 9 gives "10", and position 99 gives "100".
        holder.position.setText(String.format(Locale.getDefault(), "%02d", position + 1));
        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.cover);
        build.setUrl(hotSearch.getAlbumCover());
        build.placeholder(R.mipmap.jaltalor_loading_img_1_to_1);
        build.error(R.mipmap.jaltalor_loading_img_1_to_1);
        build.into(holder.cover);

        holder.title.setText(hotSearch.getAlbumTitle());
        holder.desc.setText(hotSearch.getAlbumIntro());

        // A new listener on each bind captures this row's item and the position it was bound at.
        // The index argument passed on is always 0.
        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                if (listener != null) {
                    listener.onSearchRankItemClick(0, hotSearch, position);
                }
            }
        });
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(context).inflate(R.layout.item_search_rank_land, parent, false));
    }

    public void setHotSearches(List<HotSearch> hotSearches) {
        this.hotSearches = hotSearches;
        // Refreshes every row because the whole list may have changed; passing null leaves zero
        // rows.
        notifyDataSetChanged();
    }

    public void setOnSearchRankItemClickListener(OnSearchRankItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return hotSearches == null ? 0 : hotSearches.size();
    }

    public interface OnSearchRankItemClickListener {
        void onSearchRankItemClick(int index, HotSearch hotSearch, int position);
    }

    public static class RankHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView desc;
        TextView position;
        ImageView cover;

        public RankHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            desc = itemView.findViewById(R.id.tv_desc);
            position = itemView.findViewById(R.id.tv_position);
            cover = itemView.findViewById(R.id.iv_album_cover);
        }
    }
}
