/*
 * Shows a numbered list of readings, each row with its number, title and text. A tap on a row goes
 * to OnItemClickListener with the reading stored in that row's tag. setReadings replaces the list
 * with a copy and rebinds every row.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class ReadingsAdapter extends RecyclerView.Adapter<ReadingsAdapter.ReadingViewHolder> {

    private Context context;
    private List<FollowTrack> readings;
    private OnItemClickListener itemClickListener;
    /**
     * Shared by all rows. It casts the row tag back to a FollowTrack and drops the click when no
     * listener is set.
     */
    private View.OnClickListener itemClickHandler = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onItemClick((FollowTrack) v.getTag());
        }
    };

    public ReadingsAdapter(Context context) {
        this.context = context;
        this.readings = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return readings == null ? 0 : readings.size();
    }

    @Override
    public void onBindViewHolder(ReadingViewHolder holder, int position) {
        FollowTrack reading = readings.get(position);
        holder.itemView.setTag(reading);
        // Row numbers come from the adapter position plus one rather than from the reading, so the
        // first row shows 1 and numbering restarts after each setReadings.
        holder.partText.setText(String.valueOf(position + 1));
        holder.nameText.setText(reading.getReadTitle());
        holder.descText.setText(reading.getReadText());
    }

    @Override
    public ReadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReadingViewHolder vh = new ReadingViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_reading, parent, false)
        );
        // Attached once per created holder, since the tag set on each bind tells the handler which
        // reading was tapped.
        vh.itemView.setOnClickListener(itemClickHandler);
        return vh;
    }

    /**
     * The copy keeps later changes to the caller's list out of the adapter. A null argument throws
     * from addAll.
     */
    public void setReadings(List<FollowTrack> readings) {
        this.readings = new ArrayList<>();
        this.readings.addAll(readings);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(FollowTrack reading);
    }

    /**
     * Caches the three text views at creation so that binds do not repeat lookups.
     */
    public static class ReadingViewHolder extends RecyclerView.ViewHolder {

        public TextView partText;
        public TextView nameText;
        public TextView descText;

        public ReadingViewHolder(View itemView) {
            super(itemView);
            ViewGroup vg = (ViewGroup) itemView;
            partText = vg.findViewById(R.id.txt_part);
            nameText = vg.findViewById(R.id.txt_name);
            descText = vg.findViewById(R.id.txt_desc);
        }
    }

}
