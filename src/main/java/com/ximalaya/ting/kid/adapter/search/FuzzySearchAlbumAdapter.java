/*
 * Renders album matches from autocomplete search as rows, one per entry of the album list, with
 * the current keyword highlighted in each title. setAutoWord stores the suggestion and derives the
 * keyword from it. bindItem tags each row with its album, so one shared click listener can report
 * the tapped album along with that suggestion. Each row also shows a cover, subtitle and formatted
 * play count, plus optional label tags, a level icon and a level tag.
 */
package com.ximalaya.ting.kid.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.common.android.lib.util.ResourceHelper;
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.SpanUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.course.TagEntityUtils;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class FuzzySearchAlbumAdapter extends DelegateItem<SearchAlbum, FuzzySearchAlbumAdapter.AlbumHolder> {

    private List<SearchAlbum> albums;
    private Context context;
    private AutoWord autoWord;

    private String keyword;
    private OnAlbumClickListener listener;
    /**
     * Shared by all rows; it relies on bindItem having stored the album as the row's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAlbumClick((SearchAlbum) v.getTag(), autoWord);
            }
        }
    };

    public FuzzySearchAlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getCount() {
        // A null list gives no rows. getItem indexes the list directly, so positions must be below
        // this count.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        AlbumHolder holder =
            new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_auto_search_album, parent, false));
        // Attached once per created holder; the row's identity comes from its tag, not from the
        // listener.
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected SearchAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public void bindItem(AlbumHolder holder, int position, SearchAlbum album) {
        // Set on every bind so that a click on a recycled row reports the album now bound to it.
        holder.itemView.setTag(album);

        holder.name.setText(SpanUtils.highlightKeywords(album.getAlbumTitle(),
            ContextCompat.getColor(context, R.color.color_FF8320),
            keyword));
        holder.cover.setVipType(album.getVipType());
        holder.shortInfo.setText(album.getSubTitle());
        // Picture-book albums get their own left icon instead of the play-count icon; the other
        // three sides stay empty.
        holder.playCount.setCompoundDrawablesWithIntrinsicBounds(
            album.isPicBook() ? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count,
            0,
            0,
            0);
        holder.playCount.setText(NumberUtils.formatCountCn(album.getAlbumPlayCount()));
        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.cover);
        build.setUrl(album.getCoverPath());
        build.placeholder(R.drawable.bg_place_holder);
        build.into(holder.cover);

        // Rows without labels hide the tag layout, so a recycled row does not keep the previous
        // album's tags.
        if (album.getLabels() != null && !album.getLabels().isEmpty()) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagLayout.setTagEntities(TagEntityUtils.Companion.getTagEntities(album.getLabels()));
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        // 专辑级别icon
        if (album.getLevel() > 0) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            int icon = LevelResources.INSTANCE.getAlbumLevelIcon(album.getLevel());
            holder.levelIcon.setImageResource(icon);
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }
        // 级别标签
        List<String> levelLabels = album.getLevelLabels();
        // Only the first level label is shown; its background and text colour are both chosen from
        // the album's level.
        if (levelLabels != null && !levelLabels.isEmpty()) {
            holder.levelTag.setVisibility(View.VISIBLE);
            holder.levelTag.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(album.getLevel()));
            holder.levelTag.setTextColor(ResourceHelper.INSTANCE
                .getColor(LevelResources.INSTANCE.getColumnTextColor(album.getLevel())));
            String levelLabel = levelLabels.get(0);
            holder.levelTag.setText(levelLabel);
        } else {
            holder.levelTag.setVisibility(View.GONE);
        }
    }

    public void setAutoWord(AutoWord autoWord) {
        this.autoWord = autoWord;
        // A null suggestion gives an empty keyword. The keyword is read only at bind time, so rows
        // already on screen keep their old highlight until they are rebound.
        keyword = autoWord == null ? "" : autoWord.getKeyValue();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List<SearchAlbum> albums) {
        this.albums = albums;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(SearchAlbum album, AutoWord autoWord);
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {

        AlbumTagImageView cover;
        TextView name;
        TextView shortInfo;
        TextView playCount;
        TagLayout tagLayout;
        // 级别
        ImageView levelIcon;
        TextView levelTag;

        public AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            name = itemView.findViewById(R.id.tv_name);
            shortInfo = itemView.findViewById(R.id.tv_short_info);
            playCount = itemView.findViewById(R.id.tvPlayCount);
            tagLayout = itemView.findViewById(R.id.tag_layout);
            levelIcon = itemView.findViewById(R.id.levelIv);
            levelTag = itemView.findViewById(R.id.levelTagTv);
        }
    }
}
