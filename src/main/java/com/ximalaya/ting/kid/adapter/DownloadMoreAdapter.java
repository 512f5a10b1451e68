/*
 * Backs a RecyclerView where the user ticks which tracks to download. Each row is bound from its
 * track's download state. Only rows in state -1 whose track is on the shelf and playable for the
 * current account get a click handler. Clicks, selectAll and clearSelection all edit the shared
 * selectedTracks list and then call notifySelectionChanged. That method tells the listener whether
 * any selectable track is still unticked, and how many tracks are ticked. setTracks must come
 * before selectAll or any click, since both read tracks without a null check.
 */
package com.ximalaya.ting.kid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadMoreAdapter extends RecyclerView.Adapter<DownloadMoreAdapter.DownloadMoreViewHolder> {

    private Context context;
    private List<DownloadTrack> tracks;
    /**
     * Tracks the user has ticked. Membership is checked through equals (indexOf, contains,
     * removeAll), and setTracks leaves the selection as it is.
     */
    private List<DownloadTrack> selectedTracks;
    /**
     * Read by isPlayable; while it is null, type-1 tracks count as not playable.
     */
    private Account account;

    private OnDelSelectChangeListener delSelectChangeListener;

    /**
     * Shared by every row but attached only in resetItemState. The row's list position comes from
     * the tag written in onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            DownloadTrack track = tracks.get(position);
            // Rows in state 2 are shown ticked and disabled, so a click on one must not toggle the
            // selection.
            if (track.getDownloadState() == 2) {
                return;
            }
            // Toggles membership: an absent track is added and a present one is removed by index,
            // so a second click undoes the first.
            int index = selectedTracks.indexOf(track);
            if (index == -1) {
                selectedTracks.add(track);
            } else {
                selectedTracks.remove(index);
            }
            // Rebinds the row so its select view picks up the new ticked state, then informs the
            // listener.
            notifyItemRangeChanged(position + 1, 1);
            notifySelectionChanged();
        }
    };

    public DownloadMoreAdapter(Context context) {
        this.context = context;
        this.selectedTracks = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(DownloadMoreViewHolder holder, int position) {
        DownloadTrack downloadTrack = tracks.get(position);
        // Stores the list position as the tag that itemClickListener reads back on click.
        holder.itemView.setTag(Integer.valueOf(position));
        bindTrack(holder, downloadTrack);
    }

    /**
     * Undoes what bindDisabledState and the label paths may have left on a recycled holder: it
     * hides both labels, re-enables the select view and reattaches the shared click handler.
     */
    private void resetItemState(DownloadMoreViewHolder holder) {
        holder.outOfStockView.setVisibility(View.GONE);
        holder.vipOnlyView.setVisibility(View.GONE);
        holder.selectView.setEnabled(true);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public DownloadMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_more, parent, false);
        return new DownloadMoreViewHolder(view);
    }

    /**
     * Used only for state -1 rows, where being off the shelf outranks everything and shows the
     * out-of-stock label. Otherwise a playable track becomes clickable. A track that is not
     * playable gets the lock label instead: the VIP-only text for type 1 and the purchase-only
     * text for any other type, and the row is disabled.
     */
    private void bindLockedState(DownloadMoreViewHolder holder, DownloadTrack track) {
        if (track.isOutOfShelf()) {
            holder.outOfStockView.setVisibility(View.VISIBLE);
            holder.vipOnlyView.setVisibility(View.GONE);
            bindDisabledState(holder);
            return;
        }
        if (isPlayable(track)) {
            resetItemState(holder);
        } else {
            holder.vipOnlyView.setText(context.getString(track.getType() == 1 ? R.string.only_vip_download : R.string.only_purchase_download));
            holder.outOfStockView.setVisibility(View.GONE);
            holder.vipOnlyView.setVisibility(View.VISIBLE);
            bindDisabledState(holder);
        }
    }

    /**
     * Leaves the row visible but inert: no progress, unticked, select view disabled and no click
     * handler.
     */
    private void bindDisabledState(DownloadMoreViewHolder holder) {
        holder.progressView.setVisibility(View.GONE);
        holder.selectView.setEnabled(false);
        holder.selectView.setSelected(false);
        holder.itemView.setOnClickListener(null);
    }

    @SuppressLint("WrongConstant")
    private void notifySelectionChanged() {
        if (delSelectChangeListener != null) {
            // Works on a copy so that removeAll does not touch the adapter's own list.
            List<DownloadTrack> copy = new ArrayList<>(this.tracks);
            copy.removeAll(selectedTracks);
            // allSelected stays true unless some unticked track could still be ticked, meaning it
            // is in state -1, on the shelf and playable. Example: tracks A (state -1, type 0) and
            // B (state 2) with A ticked leave copy [B]. B is not in state -1, so the listener gets
            // (true, 1). With no selectable track at all it also reports true, with a count of 0.
            boolean allSelected = true;
            for (DownloadTrack track : copy) {
                if (track.getDownloadState() == -1 && !track.isOutOfShelf() && isPlayable(track)) {
                    allSelected = false;
                    break;
                }
            }

            delSelectChangeListener.onChange(allSelected, selectedTracks.size());
        }
    }

    /**
     * Shared by the in-progress states. It shows the progress widget in place of the select view
     * and drops the click handler and both labels, so these rows cannot be ticked.
     */
    private void showDownloadProgress(DownloadMoreViewHolder holder, int downloadState, int downloadProgress) {
        holder.progressView.setStateAndProgress(downloadState, downloadProgress);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.selectView.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(null);
        holder.outOfStockView.setVisibility(View.GONE);
        holder.vipOnlyView.setVisibility(View.GONE);
    }

    private void bindTrack(DownloadMoreViewHolder holder, DownloadTrack track) {
        holder.sizeView.setText(context.getString(R.string.download_item_space_take, CacheUtils.formatSize(track.getContentLength())));
        holder.durationView.setText(TimeUtils.formatTime(track.getDuration()));
        holder.nameView.setText(track.getName());

        // The state picks the row layout. State -1 is the only selectable one, 0 and 3 show
        // progress in mode 1, 1 shows progress in mode 2, and 2 shows the row as already ticked.
        switch (track.getDownloadState()) {
            case -1:
                // Visibility is restored here because showDownloadProgress may have made the
                // select view invisible on a recycled holder.
                holder.selectView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.selectView.setSelected(selectedTracks.contains(track));
                bindLockedState(holder, track);
                break;
            case 0:
                showDownloadProgress(holder, 1, track.getDownloadProgress());
                break;
            case 3:
                showDownloadProgress(holder, 1, track.getDownloadProgress());
                break;
            case 1:
                showDownloadProgress(holder, 2, track.getDownloadProgress());
                break;
            case 2:
                bindDownloadedState(holder);
                break;
        }

        // Dims the row to half alpha when it is in state 2, off the shelf or not playable, passing
        // the two label views as extra arguments. Only playable, on-shelf rows not in state 2 are
        // drawn at full alpha.
        if (track.getDownloadState() == 2 || track.isOutOfShelf()) {
            ViewUtils.setAlphaRecursive(holder.itemView, 0.5f, holder.outOfStockView, holder.vipOnlyView);
        } else {
            if (isPlayable(track)) {
                ViewUtils.setAlphaRecursive(holder.itemView, 1.0f);
            } else {
                ViewUtils.setAlphaRecursive(holder.itemView, 0.5f, holder.outOfStockView, holder.vipOnlyView);
            }
        }
    }

    /**
     * 该音频是否可以播放
     */
    private boolean isPlayable(DownloadTrack track) {
        // A try-out track is playable whatever its type. Otherwise type 0 is free, type 1 needs a
        // VIP account, type 2 needs an authorized album detail, and any other type is not
        // playable. For example, a type-2 track with no album detail returns false.
        if (track.isTryOut()) {
            return true;
        }
        switch (track.getType()) {
            case 0:
                return true;
            case 1:
                return isUserVip();
            case 2:
                return isAlbumAuthorized(track);
            default:
                return false;
        }
    }

    private boolean isAlbumAuthorized(DownloadTrack track) {
        return track.getAlbumDetail() != null && track.getAlbumDetail().isAuthorized;
    }

    private boolean isUserVip() {
        // No account set yet counts as not VIP.
        if (account == null) {
            return false;
        }
        return account.isVip();
    }

    /**
     * Shows the select view ticked but disabled and without a click handler.
     */
    private void bindDownloadedState(DownloadMoreViewHolder holder) {
        holder.progressView.setVisibility(View.GONE);
        holder.selectView.setEnabled(false);
        holder.selectView.setSelected(true);
        holder.selectView.setVisibility(View.VISIBLE);
        holder.vipOnlyView.setVisibility(View.GONE);
        holder.outOfStockView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
    }


    @Override
    public int getItemCount() {
        // Zero rows until setTracks supplies a list.
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * Finds the adapter's own element by equals and copies only the download state and downloaded
     * size onto it before rebinding. A track not in the list is ignored.
     */
    public void updateTrackState(DownloadTrack track) {
        if (tracks == null) {
            return;
        }
        int index = tracks.indexOf(track);
        if (index != -1) {
            DownloadTrack songTrack = tracks.get(index);
            songTrack.setDownloadState(track.getDownloadState());
            songTrack.setDownloadedSize(track.getDownloadedSize());
            // A failure from notifyItemChanged is logged and swallowed rather than thrown to the
            // caller.
            try {
                notifyItemChanged(index + 1);
            } catch (Exception ex) {
                JaltalorLog.warnWithThrowable("TingMajorTag", " Download changeDownloadState", ex);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the selection without any
     * listener callback.
     */
    public List<DownloadTrack> getSelectedTracks() {
        return selectedTracks;
    }

    /**
     * Returns true at the first track that is not in state 2, 0 or 3, is on the shelf and is
     * playable. Returns false for a null list or when every track is filtered out.
     */
    public boolean hasSelectableTrack() {
        if (tracks == null) {
            return false;
        }
        for (DownloadTrack track : tracks) {
            int downloadState = track.getDownloadState();
            if (downloadState == 2
                    || downloadState == 0
                    || downloadState == 3
                    || track.isOutOfShelf()) {
                continue;
            }
            if (!isPlayable(track)) {
                continue;
            }
            return true;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public void selectAll() {
        // Rebuilds the selection from scratch, taking only on-shelf tracks in state -1 that are
        // playable, then refreshes every row and the listener.
        selectedTracks.clear();
        for (DownloadTrack track : tracks) {
            if (track.isOutOfShelf()) { // 下架就忽略
                continue;
            }
            if (track.getDownloadState() == -1
                    && isPlayable(track)) {
                selectedTracks.add(track);
            }
        }

        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void clearSelection() {
        // Empties the selection, so the listener then gets a count of 0.
        selectedTracks.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void setAccount(Account account) {
        // Does not rebind rows, so playability on screen changes only at the next bind.
        this.account = account;
    }

    static class DownloadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectView;
        TextView durationView;
        TextView sizeView;
        CircleProgressBar progressView;
        TextView vipOnlyView;
        TextView outOfStockView;

        public DownloadMoreViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            nameView = vg.findViewById(R.id.txt_name);
            selectView = vg.findViewById(R.id.img_select);
            ImageView delView = vg.findViewById(R.id.img_del);
            durationView = vg.findViewById(R.id.txt_duration);
            sizeView = vg.findViewById(R.id.txt_space_take);
            progressView = vg.findViewById(R.id.pb_download);
            vipOnlyView = vg.findViewById(R.id.tv_vip_only);
            outOfStockView = vg.findViewById(R.id.tv_out_of_stock);
        }
    }

    public void setTracks(List<DownloadTrack> tracks) {
        // Replaces the list reference. The selection is kept, so earlier ticks still count if the
        // new list holds equal tracks.
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnDelSelectChangeListener(OnDelSelectChangeListener delSelectChangeListener) {
        this.delSelectChangeListener = delSelectChangeListener;
    }

    public interface OnDelSelectChangeListener {
        /**
         * 选择项改变监听
         *
         * @param allSelected  所有项是否都选择了
         * @param selectCount 实际选择了多少项
         */
        void onChange(boolean allSelected, int selectCount);
    }
}
