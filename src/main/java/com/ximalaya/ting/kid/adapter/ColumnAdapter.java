/*
 * Feeds a column page's RecyclerView with a mixed list of ColumnItem entries: banner carousels,
 * album packages, frequently-playing rows and plain albums. getItemViewType maps each item's
 * runtime class to a TYPE constant. onCreateViewHolder builds the matching custom view and wires
 * its click source, and onBindViewHolder casts the item back and pushes it into that view. Every
 * click path ends in the single OnItemClickListener, which receives the view type and the album,
 * package, entity or banner position. Album rows also report how long they were exposed, and this
 * goes to the trace helper with the page tag.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.column.AlbumPackage;
import com.ximalaya.ting.kid.domain.model.column.Banner;
import com.ximalaya.ting.kid.domain.model.column.Banners;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlayings;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.widget.AlbumItemLandView;
import com.ximalaya.ting.kid.widget.AlbumItemView;
import com.ximalaya.ting.kid.widget.AlbumPackageView;
import com.ximalaya.ting.kid.widget.FrequentlyPlayingView;
import com.ximalaya.ting.kid.widget.IAlbumItemView;
import com.ximalaya.ting.kid.widget.banner.BannerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ColumnViewHolder> implements ClickTrackListener {
    public static int TYPE_BANNER = 1, TYPE_ALBUM = 2, TYPE_ALBUM_PACKAGE = 3, TYPE_FREQUENTLY_PLAYING = 4;

    private List<ColumnItem> items;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Holds the last value given to setVisibleToUser. Album rows read it when they are bound, not
     * at the moment it changes.
     */
    private boolean visibleToUser;

    private String pageTag;

    public interface OnItemClickListener {
        /**
         * The last argument depends on the type. It is the item itself for plain albums and
         * frequently-playing entries, the tapped Album for packages, and the Integer position for
         * banners.
         */
        void onItemClick(View v, ColumnItem item, int itemViewType, Object albumOrAlbumPackage);
    }

    public ColumnAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only plain album rows get this listener. Their view tag holds the ColumnViewHolder set
     * during binding, so data is the bound Album.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(itemClickListener == null) {
                return;
            }

            ColumnViewHolder viewHolder = (ColumnViewHolder) v.getTag();

            if(viewHolder.viewType != TYPE_ALBUM_PACKAGE) {
                itemClickListener.onItemClick(v, (ColumnItem) viewHolder.data, viewHolder.viewType, viewHolder.data);
            }
        }
    };

    private AlbumPackageView.OnAlbumPackageItemClickListener packageClickListener = new AlbumPackageView.OnAlbumPackageItemClickListener() {

        @Override
        public void onAlumPackageItemClick(View v, Album album, AlbumPackage albumPackage) {
            if(itemClickListener == null) {
                return;
            }

            // Reports the package as the item and the tapped album inside it as the extra
            // argument.
            itemClickListener.onItemClick(v, albumPackage, TYPE_ALBUM_PACKAGE, album);
        }
    };

    private com.ximalaya.ting.kid.listener.OnItemClickListener<FrequentlyPlaying> playingClickListener = new com.ximalaya.ting.kid.listener.OnItemClickListener<FrequentlyPlaying>() {
        @Override
        public void onItemClick(FrequentlyPlaying entity) {
            if (itemClickListener == null) {
                return;
            }
            // No view is passed for this type, so receivers must accept a null View.
            itemClickListener.onItemClick(null, entity, TYPE_FREQUENTLY_PLAYING, entity);
        }
    };


    private BannerView.OnBannerClickListener bannerClickListener = new BannerView.OnBannerClickListener() {
        @Override
        public void onClick(int position, Banner banner) {
            // After reporting the click, the banner's action goes to SchemaController. The
            // adapter's context must be a BaseActivity for this cast to succeed.
            itemClickListener.onItemClick(null, banner, TYPE_BANNER, position);

            SchemaController.jump((BaseActivity) context, banner.action);
        }
    };

    private View createAlbumItemView() {
        // Picks the landscape or portrait album view from the configuration at the moment the row
        // is created.
        return isLandscape() ? new AlbumItemLandView(context) : new AlbumItemView(context);
    }

    private View createBannerView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false);
    }

    private boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Adds to the list copied by setItems, so setItems must have run first. The whole list is then
     * redrawn, not only the new range.
     */
    public void appendItems(List<ColumnItem> items) {
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any ColumnItem that is not a Banners, AlbumPackage or FrequentlyPlayings falls through
        // to TYPE_ALBUM. onBindViewHolder then casts it to Album.
        int itemViewType = TYPE_ALBUM;
        ColumnItem columnItem = items.get(position);

        if (columnItem instanceof Banners) {
            itemViewType = TYPE_BANNER;
        } else if (columnItem instanceof AlbumPackage) {
            itemViewType = TYPE_ALBUM_PACKAGE;
        } else if (columnItem instanceof FrequentlyPlayings) {
            itemViewType = TYPE_FREQUENTLY_PLAYING;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(ColumnViewHolder holder, int position) {
        ColumnItem columnItem = items.get(position);

        if (holder.viewType == TYPE_BANNER) {
            Banners banners = (Banners) columnItem;
            List<Banner> bannerUrls = banners.banners;

            // With a null or empty banner list, the view is left untouched.
            if(bannerUrls != null && bannerUrls.size() != 0) {
                BannerView bannerView = (BannerView) holder.itemView;
                bannerView.setData(context, banners.banners);
                bannerView.setOnBannerClickListener(bannerClickListener);
            }
        } else if (holder.viewType == TYPE_ALBUM_PACKAGE) {
            AlbumPackage albumPackage = (AlbumPackage) columnItem;

            AlbumPackageView albumPackageView = (AlbumPackageView) holder.itemView;
            albumPackageView.setData(albumPackage);
        } else if (holder.viewType == TYPE_FREQUENTLY_PLAYING) {
            FrequentlyPlayings frequentlyPlayings = (FrequentlyPlayings) columnItem;

            FrequentlyPlayingView frequentlyPlayingView = (FrequentlyPlayingView) holder.itemView;
            frequentlyPlayingView.setData(frequentlyPlayings);
        } else {
            Album album = (Album) columnItem;
            // Stores a 1-based rank on the model itself; for example, the item at adapter position
            // 0 gets position 1.
            album.position = position + 1;

            IAlbumItemView view = (IAlbumItemView) holder.itemView;
            view.setVisibleToUser(toString(), visibleToUser);
            view.setData(album);
        }

        // Every holder keeps its item and sets itself as the view tag. The click handler and the
        // exposure handler both read the item back from that tag.
        holder.data = columnItem;
        holder.itemView.setTag(holder);
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (viewType == TYPE_BANNER) {
            itemView = createBannerView(parent);
        } else if (viewType == TYPE_ALBUM_PACKAGE) {
            AlbumPackageView albumPackageView = new AlbumPackageView(context, this);
            itemView = albumPackageView;
            albumPackageView.setOnAlbumItemClickListener(packageClickListener);
        } else if (viewType == TYPE_FREQUENTLY_PLAYING) {
            FrequentlyPlayingView frequentlyPlayingView = new FrequentlyPlayingView(context);
            itemView = frequentlyPlayingView;
            frequentlyPlayingView.setOnItemClickListener(playingClickListener);
        } else {
            itemView = createAlbumItemView();

            // Exposure callbacks arrive at onAlbumExposure, which reads the album from the same
            // view tag.
            if (itemView instanceof ExposureListener) {
                ((ExposureListener) itemView).setExposureCallback((view, exposeDuration) -> onAlbumExposure(view, exposeDuration));
            }

            itemView.setOnClickListener(new GuardedClickListener(itemClick));
        }

        return new ColumnViewHolder(itemView, viewType);
    }

    public void setItems(List<ColumnItem> items) {
        // Copies into a fresh ArrayList, so appendItems adds to this copy and never to the
        // caller's list.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public static class ColumnViewHolder extends RecyclerView.ViewHolder {
        public Object data;
        public int viewType;

        public ColumnViewHolder(View itemView, int type) {
            super(itemView);

            this.viewType = type;
        }
    }

    private void onAlbumExposure(View view, long exposeDuration){
        // Skips views whose tag is not yet a holder bound to an Album.
        if (view.getTag() instanceof ColumnViewHolder && ((ColumnViewHolder) view.getTag()).data instanceof Album){
            Album album = (Album)((ColumnViewHolder) view.getTag()).data;
            // Index 1 and an empty string fill parameters that onClickTrack ignores; only the id,
            // name and duration reach the trace helper.
            onClickTrack(view, 1, "",String.valueOf(album.id),album.name,exposeDuration);
        }
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;

        // Pauses or resumes Glide requests for the unwrapped context, so images stop loading while
        // the page is hidden. Album rows that are already bound see the new flag only when they
        // are rebound.
        if (visibleToUser) {
            Glide.with(ContextUtils.unwrap(context))
                    .resumeRequests();
        } else {
            Glide.with(ContextUtils.unwrap(context))
                    .pauseRequests();
        }
    }

    @Override
    public void onClickTrack(View v, int index, String str, String refAlbumAndTrackId, String refAlbumAndTrackTitle, long clickTrackDuration) {
        // v, index and str are ignored. The exposure is recorded with the tag from setPageTag,
        // which is null if that was never called.
        TraceExposureHelper.exposureAlbumNoStyle(refAlbumAndTrackId,refAlbumAndTrackTitle,clickTrackDuration,pageTag);
    }
}
