/*
 * Popup that lists the playback speed options from PlaybackSpeeds and reports the one tapped.
 * SpeedAdapter shows each speed as a label such as 1.5x, marks the row equal to the current speed
 * with a check icon, and stores the speed as the row view's tag so one shared click listener can
 * read it back. A pick flows from that listener to the popup's internal listener, which forwards
 * it to the caller, calls clearCloseRequest and dismisses. setPlaybackSpeed and
 * setOnItemClickListener use the adapter, so they only work after initContentView.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.PlaybackSpeeds;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class TrackPlaybackSpeedPopupWindow extends BasePopupWindow {

    private SpeedAdapter speedAdapter;
    private OnItemClickListener clickListener;
    /**
     * Set on the adapter by setOnItemClickListener, so the popup closes after each pick whether or
     * not the caller's listener is null.
     */
    private OnItemClickListener internalClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(float speed) {
            if (clickListener != null) {
                clickListener.onItemClick(speed);
            }
            clearCloseRequest();
            dismiss();
        }
    };

    public TrackPlaybackSpeedPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void setPlaybackSpeed(float speed) {
        speedAdapter.setSpeed(speed);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        speedAdapter.setOnItemClickListener(internalClickListener);
    }

    @Override
    protected void initContentView(@NonNull View contentView) {
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ListDivider(hostActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setHasFixedSize(true);
        speedAdapter = new SpeedAdapter(hostActivity);
        recyclerView.setAdapter(speedAdapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_track_playback_speed;
    }

    public interface OnItemClickListener {
        void onItemClick(float speed);
    }

    private static class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder> {

        private List<Float> speeds;
        private float speed;

        private Context context;

        private OnItemClickListener listener;

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is written in onBindViewHolder; the instanceof check skips a view
                // carrying no Float tag.
                if (v.getTag() instanceof Float) {
                    if (listener != null) {
                        listener.onItemClick((Float) v.getTag());
                    }
                }
            }
        };

        SpeedAdapter(Context context) {
            this.context = context;
            // Speeds are read once here and indexed by adapter position.
            speeds = PlaybackSpeeds.INSTANCE.getSpeedOptions();
        }

        private boolean isSpeedSelected(float speed) {
            // Exact float match: the value given to setSpeed must equal a list entry, e.g. 1.25f
            // marks the 1.25 row while 1.2500001f marks none.
            boolean speedEquals = this.speed == speed;
            return speedEquals;
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            float speed = speeds.get(position);
            holder.itemView.setTag(speed);
            boolean selected = isSpeedSelected(speed);
            // Float concatenation gives labels like 1.0x for 1 and 0.75x for 0.75.
            String text = speed + "x";

            // INVISIBLE rather than GONE keeps the icon's space, so labels line up across rows.
            holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.label.setText(text);
            holder.label.setSelected(selected);
        }

        @NonNull
        @Override
        public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_track_playback_speed, parent, false);
            SpeedViewHolder holder = new SpeedViewHolder(view);
            // One listener instance serves every row and tells rows apart by their tag.
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        void setSpeed(float speed) {
            this.speed = speed;
            // Rebinds all rows, since the old and new selected rows can be anywhere in the list.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return speeds.size();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        private static class SpeedViewHolder extends RecyclerView.ViewHolder {

            TextView label;
            ImageView checkIcon;

            SpeedViewHolder(@NonNull View itemView) {
                super(itemView);
                ViewGroup container = (ViewGroup) itemView;
                label = container.findViewById(R.id.txt_desc);
                checkIcon = container.findViewById(R.id.img);
            }
        }
    }
}
