/*
 * Shows downloaded albums with cover, name, downloaded count and space taken, and forwards row and
 * delete clicks to a listener. Each album is stored as the tag of its row and of its delete
 * button, and the click handlers read it back from the clicked view. removeAlbum and removeTrack
 * change the list passed to setAlbums in place and notify only the affected rows. Removing an
 * album's last complete track also removes the album and reports it through onDelClick.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class DownloadAlbumAdapter extends RecyclerView.Adapter<DownloadAlbumAdapter.AlbumViewHolder> {

    private Context context;
    private List<DownloadAlbum> albums;
    private OnItemClickListener itemClickListener;

    public DownloadAlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindAlbum(holder, albums.get(position));
    }

    private void bindAlbum(AlbumViewHolder holder, DownloadAlbum album) {

        // The tags are reset on every bind, so a recycled view always reports the album it
        // currently shows.
        holder.deleteButton.setTag(album);
        holder.itemView.setTag(album);

        holder.spaceText.setText(
                context.getString(
                        R.string.download_item_space_take,
                        CacheUtils.formatSize(
                                album.getCompleteLength()
                        )
                )
        );

        holder.countText.setText(
                context.getString(
                        R.string.downloaded_count_in_album,
                        album.getCompleteCount()
                )
        );

        holder.nameText.setText(album.getName());
        holder.coverImage.setVipType(album.getType());

        // With an empty URL no load is started, and the cover view shows the placeholder.
        if (!TextUtils.isEmpty(album.getCoverImageUrl())) {
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.coverImage);
            build.setUrl(album.getCoverImageUrl());
            build.placeholder(R.drawable.bg_place_holder);
            build.into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }

        holder.deleteButton.setOnClickListener(new GuardedClickListener() {

            @Override
            protected void onClickFallback(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onDelClick((DownloadAlbum) view.getTag());
                }
            }
        });

        holder.itemView.setOnClickListener(new GuardedClickListener() {

            @Override
            protected void onClickFallback(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((DownloadAlbum) view.getTag());
                }
            }
        });

    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_download_album, parent, false)
        );
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Finds the album by equals; a null list or an album that is not in the list leaves everything
     * unchanged.
     */
    public void removeAlbum(DownloadAlbum album) {
        if (albums == null) {
            return;
        }
        int i = albums.indexOf(album);
        if (i != -1) {
            // item positions are list indices shifted by one
            removeAlbumAt(i + 1);
        }
    }

    /**
     * p is an item position and p - 1 is the list index. After the removal, rows from p on are
     * rebound. For example, with five albums and p = 3, index 2 is removed, four albums remain,
     * and the range covers 4 - 2 = 2 rows, positions 3 and 4.
     */
    private void removeAlbumAt(int p) {
        albums.remove(p - 1);
        notifyItemRemoved(p);
        notifyItemRangeChanged(p, albums.size() - (p - 1));
    }

    /**
     * Finds the album by equals against a probe built only from the track's album id, so the
     * lookup depends on DownloadAlbum equality matching on that id. The track is dropped from the
     * album's list and the album's row is refreshed. If no complete tracks remain, the album is
     * removed and reported through onDelClick, the same callback as a user delete.
     */
    public void removeTrack(DownloadTrack track) {
        if (albums == null || track == null) {
            return;
        }
        DownloadAlbum album = new DownloadAlbum.Builder()
                .setAlbumId(track.getAlbumId())
                .build();
        int i = albums.indexOf(album);
        if (i == -1) {
            return;
        }
        albums.get(i).getList().remove(track);
        notifyItemChanged(i + 1);

        if (albums.get(i).getCompleteList().size() > 0) {
            return;
        }

        DownloadAlbum a = albums.get(i);
        removeAlbum(a);
        if (itemClickListener != null) {
            itemClickListener.onDelClick(a);
        }
    }

    /**
     * Keeps the list by reference, so later removals change the caller's list too.
     */
    public void setAlbums(List<DownloadAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        AlbumTagImageView coverImage;
        TextView countText;
        TextView spaceText;
        ImageView deleteButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            ViewGroup v = (ViewGroup) itemView;
            nameText = v.findViewById(R.id.txt_name);
            coverImage = v.findViewById(R.id.img_cover);
            deleteButton = v.findViewById(R.id.img_del);
            countText = v.findViewById(R.id.txt_count);
            spaceText = v.findViewById(R.id.txt_space_take);
        }
    }

    /**
     * onDelClick is also called from removeTrack when an album loses its last complete track.
     */
    public interface OnItemClickListener {
        void onItemClick(DownloadAlbum album);

        void onDelClick(DownloadAlbum album);
    }
}
