/*
 * Card that lists the albums of an AlbumItem in a RecyclerView, either as a two-column grid or as
 * a vertical list. Only the constructor that takes isGrid and a ClickTrackListener builds the
 * adapter; bindData then replaces the adapter's albums, and setData appends to them. The inner
 * adapter binds each QueryAlbum to a cover, texts, a level badge and tags, and reports a show
 * event when a cover URL is loaded. On click it hands an ItemDetail to this card's
 * notifyItemClick, so the reported position is the card's, not the album's.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.item.AlbumItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.CountFormatter;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.album.QueryAlbum;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.List;

public class InformationRecommendationView extends BaseView implements ItemBindable<AlbumItem> {

    protected RecyclerView recyclerView;

    private AlbumAdapter adapter;

    /**
     * Set only after super() returns, so it is still null while BaseView calls findViews;
     * setupRecyclerView and the adapter read it later.
     */
    public Context context;
    private boolean isGrid;

    public InformationRecommendationView(Context context) {
        super(context);
        this.context = context;
    }

    public InformationRecommendationView(Context context, boolean isGrid, ClickTrackListener listener) {
        super(context, listener);
        this.context = context;
        // isGrid must be set before setupRecyclerView, which also relies on recyclerView having
        // been found during the super constructor.
        this.isGrid = isGrid;
        setupRecyclerView();
    }

    public InformationRecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InformationRecommendationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    protected int getItemLayoutId() {
        return R.layout.jaltalor_item_new_album;
    }

    private void setupRecyclerView() {

        // Grid mode uses two columns; setHasFixedSize tells RecyclerView that adapter changes will
        // not resize it.
        if (isGrid) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_information_recommendation;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void bindData(int position, AlbumItem albumItem) {
        // The adapter exists only after the three-argument constructor; the other constructors
        // leave it null, and bindData then does nothing. Clearing first makes each bind replace
        // the list rather than extend it.
        if (adapter != null) {
            adapter.albums.clear();
            adapter.albums.addAll(albumItem.album.getAlbums());
            adapter.notifyDataSetChanged();
        }

    }

    public void setData(List<QueryAlbum> data) {
        // Appends to what is already shown and ignores null; it needs the adapter built by the
        // three-argument constructor.
        if (data != null) {
            adapter.albums.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

        private List<QueryAlbum> albums = new ArrayList<>();

        @Override
        public void onBindViewHolder(AlbumAdapter.ViewHolder holder, int position) {
            QueryAlbum album = albums.get(position);
            // An empty cover path shows the placeholder and skips the show report; every bind with
            // a cover reports again, so scrolling back to an album repeats the event.
            if (TextUtils.isEmpty(album.getCoverPath())) {
                holder.cover.setImageResource(R.mipmap.jaltalor_loading_img_1_to_1);
            } else {
                GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(context);
                builder.setUrl(album.getCoverPath());
                builder.placeholder(R.mipmap.jaltalor_loading_img_1_to_1);
                builder.error(R.mipmap.jaltalor_loading_img_1_to_1);
                builder.into(holder.cover);
                TraceReporter.reportWithItem(TraceEventId.INFORMATION_RECOMMENDATION_SHOW_ONE,null,
                        new Pair<>("title",album.getTitle()),new Pair<>("id",String.valueOf(album.getAlbumId())));
            }
            holder.nameText.setText(album.getTitle());
            holder.shortInfoText.setText(album.getSubtitle());
            holder.playCountText.setText(CountFormatter.formatCount(album.getPlayCount()));
            // The level string is parsed as an int: empty gives 0, and a non-numeric value throws.
            // For "3", both the icon and the age tag appear with colours from LevelResources; for
            // "" or "0", both are hidden.
            int columnLevel = TextUtils.isEmpty(album.getLevel()) ? 0 : Integer.parseInt(album.getLevel());
            if (columnLevel > 0) {
                holder.levelIcon.setVisibility(View.VISIBLE);
                int iconLevel = LevelResources.INSTANCE.getAlbumLevelIcon(columnLevel);
                holder.levelIcon.setImageResource(iconLevel);
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
            if (columnLevel <= 0) {
                holder.levelTagText.setVisibility(View.GONE);
            } else {
                holder.levelTagText.setVisibility(View.VISIBLE);
                holder.levelTagText.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(columnLevel));
                holder.levelTagText.setTextColor(LevelResources.INSTANCE.getColumnTextColor(columnLevel));
                String str = LevelResources.INSTANCE.getAgeLevelName(columnLevel);
                holder.levelTagText.setText(str);
            }
            // Album type 2 switches the play-count drawable; any other type keeps the default.
            boolean isBook = album.getAlbumType() == 2;
            holder.playCountText.setCompoundDrawablesWithIntrinsicBounds(isBook ? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count, 0, 0, 0);
            //标签
            if (album.getTags().isEmpty()) {
                holder.tagLayout.setVisibility(View.GONE);
            } else {
                holder.tagLayout.setVisibility(View.VISIBLE);
                List<ITagEntity> tagEntities = new ArrayList<>();
                for (int i = 0; i < album.getTags().size(); i++) {
                    final int finalIndex = i;
                    // Each entry captures the index and reads the tag name from album.getTags()
                    // only when TagLayout asks for it.
                    tagEntities.add(() -> album.getTags().get(finalIndex).getTagName());
                }
                holder.tagLayout.setTagEntities(tagEntities);
            }
            // A new listener is set on every bind so it captures this row's album, replacing the
            // listener left from the view's previous album.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDetail itemDetail = new ItemDetail();
                    itemDetail.setType(257);
                    // The detail's link carries the album title and its title carries the album id
                    // as a string, with type 257; the click report sends the same title and id.
                    itemDetail.setLink(album.getTitle());
                    itemDetail.setTitle(String.valueOf(album.getAlbumId()));
                    notifyItemClick(v, itemDetail);
                    TraceReporter.report(TraceEventId.INFORMATION_RECOMMENDATION_CLICK,null,
                            new Pair<>("title",album.getTitle()),new Pair<>("id",String.valueOf(album.getAlbumId())));
                }
            });
        }

        @Override
        public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses getItemLayoutId, which subclasses can override; attachToRoot is false because
            // RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutId(), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            // 专辑封面
            ImageView cover;
            // 专辑名
            TextView nameText;
            // 专辑简介
            TextView shortInfoText;
            // 播放量
            TextView playCountText;

            TagLayout tagLayout;

            ImageView levelIcon;

            TextView levelTagText;

            /**
             * Looks up each child once, so binding never calls findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.img_cover);
                nameText = itemView.findViewById(R.id.tv_name);
                shortInfoText = itemView.findViewById(R.id.tv_short_info);
                playCountText = itemView.findViewById(R.id.tvPlayCount);
                tagLayout = itemView.findViewById(R.id.tag_layout);
                levelIcon = itemView.findViewById(R.id.levelIv);
                levelTagText = itemView.findViewById(R.id.levelTagTv);
            }
        }
    }
}
