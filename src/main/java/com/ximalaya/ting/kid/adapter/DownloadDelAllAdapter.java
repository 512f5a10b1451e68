/*
 * Offers a download list's tracks for bulk deletion. Each row click toggles its track in
 * selectedTracks, matched by equals, and after every selection change a listener is told whether
 * all tracks are selected and how many are. selectAll and clearSelection change the whole
 * selection at once. deleteSelected removes the chosen tracks, in place, from the list passed to
 * setTracks and empties the selection.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadDelAllAdapter extends RecyclerView.Adapter<DownloadDelAllAdapter.DelAllViewHolder> {

    private Context context;
    private List<DownloadTrack> tracks;
    private List<DownloadTrack> selectedTracks;
    private OnDelSelectChangeListener selectListener;

    public DownloadDelAllAdapter(Context context) {
        this.context = context;
        selectedTracks = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(DelAllViewHolder holder, int position) {
        // The position is stored as the row's tag on each bind, so the one shared click listener
        // can tell which track was tapped.
        DownloadTrack track = tracks.get(position);
        holder.itemView.setTag(position);
        bindTrack(holder, track);
    }

    private void bindTrack(DelAllViewHolder holder, DownloadTrack track) {
        holder.spaceText.setText(
                context.getString(
                        R.string.download_item_space_take,
                        CacheUtils.formatSize(
                                track.getContentLength()
                        )
                )
        );
        holder.durationText.setText(
                TimeUtils.formatTime(track.getDuration())
        );
        holder.nameText.setText(track.getTitle());
        holder.selectImage.setSelected(selectedTracks.contains(track));
    }

    @Override
    public DelAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DelAllViewHolder holder = new DelAllViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_download_del_all_track, parent, false)
        );
        // The same listener instance serves every row.
        holder.itemView.setOnClickListener(itemClickListener);
        return holder;
    }

    // toggles the selection of the clicked track; the item position is stored as the view tag
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int p = (int) view.getTag();
            // Skips a tag that points past the end of a list that has since shrunk.
            if (p >= 0 && p < tracks.size()) {
                DownloadTrack track = tracks.get(p);
                // A first click adds the track and a second removes it; only that row is rebound.
                int i = selectedTracks.indexOf(track);
                if (i == -1) {
                    selectedTracks.add(track);
                } else {
                    selectedTracks.remove(i);
                }
                notifyItemRangeChanged(p, 1);
                notifySelectChange();
            }
        }
    };

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public void selectAll() {
        selectedTracks.clear();
        // Copies every track into the selection, so tracks added to the list later are not
        // selected.
        selectedTracks.addAll(tracks);
        notifyDataSetChanged();
        notifySelectChange();
    }

    public void clearSelection() {
        selectedTracks.clear();
        notifyDataSetChanged();
        notifySelectChange();
    }

    /**
     * Removal uses equals, so every list entry equal to a selected track is dropped.
     */
    public void deleteSelected() {

        if (tracks == null || selectedTracks == null) {
            return;
        }

        tracks.removeAll(selectedTracks);
        selectedTracks.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy; changing it changes which rows show as selected
     * on their next bind.
     */
    public List<DownloadTrack> getSelectedTracks() {
        return selectedTracks;
    }

    public void setTracks(List<DownloadTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnDelSelectChangeListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Example: three tracks with three selected reports (true, 3). An empty list reports (false,
     * 0), so an empty list never counts as all selected.
     */
    private void notifySelectChange() {
        if (selectListener != null) {
            int selectedCount = selectedTracks.size();
            boolean selectedAll = tracks != null && tracks.size() > 0
                    && selectedTracks.size() == tracks.size();
            selectListener.onChange(selectedAll, selectedCount);
        }
    }

    static class DelAllViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView selectImage;
        public TextView durationText;
        public TextView spaceText;

        public DelAllViewHolder(View itemView) {
            super(itemView);
            ViewGroup v = (ViewGroup) itemView;
            nameText = v.findViewById(R.id.txt_name);
            selectImage = v.findViewById(R.id.img_select);
            ImageView deleteImage = v.findViewById(R.id.img_del);
            durationText = v.findViewById(R.id.txt_duration);
            spaceText = v.findViewById(R.id.txt_space_take);
        }
    }

    public interface OnDelSelectChangeListener {
        void onChange(boolean selectedAll, int selectedCount);
    }
}
