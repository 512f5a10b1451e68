/*
 * Lists timer choices for the player: a null entry first, then optionally three track-count
 * timers, then five duration timers. setTimerOptions builds the list and setSelectedTimer marks
 * the current choice. A row shows its icon and selected text only when its timer matches that
 * choice. Clicks hand the row's Timer, which may be null, to the OnItemClickListener.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {

    private Context context;
    private List<Timer> timers;
    /**
     * Null selects the leading null row.
     */
    private Timer selectedTimer;
    private OnItemClickListener itemClickListener;
    /**
     * Shared by all rows; the null first entry reaches the listener as a null Timer.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener == null) {
                return;
            }
            Timer timer = (Timer) view.getTag();
            itemClickListener.onItemClick(timer);
        }
    };

    public TimerAdapter(Context context) {
        this.context = context;
    }

    private void bindTimer(TimerViewHolder holder, Timer timer) {
        holder.itemView.setTag(timer);
        holder.iconView.setVisibility(isSelected(timer) ? View.VISIBLE : View.INVISIBLE);
        holder.descText.setText(describeTimer(context, timer));
        holder.descText.setSelected(isSelected(timer));
    }

    /**
     * Static so a label can be built without an adapter. Null gives the shutdown label. Type 1
     * with value 1 uses the single-track string, and value 3 fills fmt_timer_track with 3. Any
     * other type divides the value by 60 with integer division, so 5400 gives 90 and a value of 90
     * gives 1.
     */
    public static String describeTimer(Context context, Timer timer) {
        if (timer == null) {
            return context.getString(R.string.lbl_timer_shutdown);
        }

        // type 1 counts tracks, otherwise the value is in seconds
        if (timer.getType() == 1) {
            if (timer.getValue() == 1) {
                return context.getString(R.string.lbl_timer_1_track);
            } else {
                return context.getString(R.string.fmt_timer_track, timer.getValue());
            }
        }

        return context.getString(R.string.fmt_timer_duration, timer.getValue() / 60);
    }

    /**
     * The null row matches only when nothing is selected; any other row is matched with
     * Timer.equals against the selection.
     */
    private boolean isSelected(Timer timer) {
        if (timer == null) {
            return selectedTimer == null;
        }
        return timer.equals(selectedTimer);
    }

    /**
     * Passing true gives 9 entries and false gives 6. Each Timer is built from a type and a value,
     * and the null entry is always first.
     */
    public void setTimerOptions(boolean appending) {
        timers = new ArrayList<>();
        timers.add(null);
        if (appending) {
            timers.add(new Timer(1, 1));
            timers.add(new Timer(1, 2));
            timers.add(new Timer(1, 3));
        }
        timers.add(new Timer(2, 600));
        timers.add(new Timer(2, 1200));
        timers.add(new Timer(2, 1800));
        timers.add(new Timer(2, 3600));
        timers.add(new Timer(2, 5400));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null until setTimerOptions runs, which counts as zero rows.
        return timers == null ? 0 : timers.size();
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {
        bindTimer(holder, timers.get(position));
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimerViewHolder viewHolder = new TimerViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_timer, parent, false)
        );
        viewHolder.itemView.setOnClickListener(clickListener);
        return viewHolder;
    }

    /**
     * Refreshes every row because the previous selection's position is not tracked.
     */
    public void setSelectedTimer(Timer timer) {
        selectedTimer = timer;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(Timer timer);
    }

    public static class TimerViewHolder extends RecyclerView.ViewHolder {

        public TextView descText;
        public ImageView iconView;

        public TimerViewHolder(View itemView) {
            super(itemView);
            ViewGroup itemContainer = ((ViewGroup) itemView);
            descText = itemContainer.findViewById(R.id.txt_desc);
            iconView = itemContainer.findViewById(R.id.img);
        }
    }
}
