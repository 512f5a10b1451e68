/*
 * Lists play-history records with their cover, album name, track name and formatted breakSecond,
 * and supports a multi-select mode for bulk actions. Outside selection mode a row tap goes to the
 * item listener. Inside it, a tap toggles the record in selectedRecords, rebinds every row and
 * reports the selection to OnSelectedPlayRecordsChangedListener. selectAll, deselectAll and
 * setSelectionMode change the same list and report it the same way. Rows whose root view accepts
 * exposure callbacks report an album exposure for the record taken from the view tag.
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

import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordAdapter extends RecyclerView.Adapter<PlayRecordAdapter.PlayRecordViewHolder> {

    private Context context;
    private List<PlayRecord> records;
    /**
     * Controls both whether the select indicators show and what a row tap does.
     */
    private boolean selectionMode;
    /**
     * Membership is checked with contains and remove, so it follows PlayRecord.equals. The
     * selection listener receives this live list rather than a copy, so later changes show through
     * it.
     */
    private List<PlayRecord> selectedRecords;
    private OnItemClickListener<PlayRecord> itemClickListener;
    private OnSelectedPlayRecordsChangedListener selectionListener;
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayRecord record = (PlayRecord) v.getTag();
            if (selectionMode) {
                // A tap on a selected record removes it; a tap on an unselected record adds it.
                if (selectedRecords.contains(record)) {
                    selectedRecords.remove(record);
                } else {
                    selectedRecords.add(record);
                }
                // A full rebind is needed because the selected flag is applied in bindRecordView.
                // The listener is told after the views are refreshed.
                notifyDataSetChanged();
                notifySelectionChanged();
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(record);
                }
            }
        }
    };

    public PlayRecordAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<>();
        this.selectedRecords = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(PlayRecordViewHolder holder, int position) {
        PlayRecord record = records.get(position);
        bindRecordView(holder, record);
    }

    private void bindRecordView(PlayRecordViewHolder holder, PlayRecord record) {
        // The click handler and the exposure callback both read this tag, so it is refreshed on
        // each bind of a recycled view.
        holder.itemView.setTag(record);

        holder.albumNameText.setText(record.albumName);
        holder.trackNameText.setText(record.trackName);
        holder.progressText.setText(context.getString(
                R.string.fmt_play_record_progress, TimeUtils.formatTime(record.breakSecond))
        );

        // A null or empty URL sets the placeholder directly, which also replaces any cover that a
        // recycled view still shows.
        if (!TextUtils.isEmpty(record.coverImageUrl)) {
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.coverImage);
            build.setUrl(record.coverImageUrl);
            build.placeholder(R.drawable.bg_place_holder);
            build.into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }

        // Off-shelf records are marked out of stock on the cover and dimmed to half alpha.
        // On-shelf rows reset both, because a recycled view may carry the dimmed state.
        if (record.isOnShelf) {
            ViewUtils.setAlphaRecursive(holder.itemView, 1.0f);
            holder.coverImage.setOutOfStock(false);
        } else {
            holder.coverImage.setOutOfStock(true);
            ViewUtils.setAlphaRecursive(holder.itemView, 0.5f, holder.coverImage);
        }
        holder.coverImage.setVipType(record.vipType);

        // Indicators appear only in selection mode, and the row's selected state mirrors
        // membership in selectedRecords.
        holder.selectIndicator.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        holder.itemView.setSelected(selectedRecords.contains(record));
    }

    @Override
    public PlayRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlayRecordViewHolder vh = new PlayRecordViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_play_record, parent, false)
        );
        View itemView = vh.itemView;
        // The callback is set only when the inflated root implements ExposureListener. It reads
        // the record from the tag at report time, so it reports the record the view is bound to at
        // that moment and ignores views whose tag is not a PlayRecord.
        if (itemView instanceof ExposureListener) {
            // Tracker.
            ExposureListener exposureListener = (ExposureListener) itemView;
            exposureListener.setExposureCallback(
                    (exposureView, duration) -> {
                        if (exposureView.getTag() instanceof PlayRecord) {
                            PlayRecord record = (PlayRecord) exposureView.getTag();
                            TraceExposureHelper.exposureAlbumNoStyle(String.valueOf(record.albumId), record.albumName, duration, "播放历史");
                        }
                    }
            );
        }
        vh.itemView.setOnClickListener(itemClickHandler);
        return vh;
    }

    /**
     * Replaces the selection with every current record, then rebinds and reports. Selection mode
     * is left unchanged.
     */
    public void selectAll() {
        selectedRecords.clear();
        selectedRecords.addAll(records);
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void deselectAll() {
        selectedRecords.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Copies the caller's list and leaves selectedRecords as it is. A null argument throws from
     * addAll.
     */
    public void setRecords(List<PlayRecord> records) {
        this.records = new ArrayList<>();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Leaving selection mode empties the selection and reports it before the rebind. Entering
     * selection mode keeps any earlier selection and reports nothing.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedRecords.clear();
            notifySelectionChanged();
        }
        notifyDataSetChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectedPlayRecordsChanged(selectedRecords);
        }
    }

    public static class PlayRecordViewHolder extends RecyclerView.ViewHolder {
        TextView albumNameText;
        TextView trackNameText;
        TextView progressText;
        AlbumTagImageView coverImage;
        ImageView selectIndicator;

        public PlayRecordViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            albumNameText = vg.findViewById(R.id.txt_album_name);
            trackNameText = vg.findViewById(R.id.txt_track_name);
            progressText = vg.findViewById(R.id.txt_play_progress);
            coverImage = vg.findViewById(R.id.img_cover);
            selectIndicator = vg.findViewById(R.id.img_select_indicator);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<PlayRecord> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnSelectedPlayRecordsChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Receives the adapter's own selection list after each change; the list may be empty.
     */
    public interface OnSelectedPlayRecordsChangedListener {

        void onSelectedPlayRecordsChanged(List<PlayRecord> selectedRecords);

    }

    /**
     * Empties the selection without rebinding the rows or telling the selection listener.
     */
    public void clearSelection() {
        if (selectedRecords != null) {
            selectedRecords.clear();
        }
    }

}
