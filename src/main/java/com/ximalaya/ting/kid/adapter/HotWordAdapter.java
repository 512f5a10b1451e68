/*
 * Shows a list of hot search words, where the first three rows are highlighted and carry a hot
 * icon. One click listener is made once and attached to every holder at creation. It reads the
 * HotWord from the tag set at bind time and forwards it to the item listener, doing nothing when
 * none is set.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class HotWordAdapter extends RecyclerView.Adapter<HotWordAdapter.HotWordViewHolder> {
    private Context context;
    private OnItemClickListener<HotWord> itemListener;
    private List<HotWord> words;
    /**
     * Shared by all rows, so each click must find its word in the clicked view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener == null) {
                return;
            }
            itemListener.onItemClick((HotWord) v.getTag());
        }
    };

    public HotWordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(HotWordViewHolder holder, int position) {
        HotWord word = words.get(position);
        holder.itemView.setTag(word);
        // Positions 0 to 2 are selected and show the icon, while position 3 onward is unselected
        // and hides it. Both branches set state, so recycled holders are reset either way.
        holder.itemView.setSelected(position < 3);
        holder.hotIconView.setVisibility(position >= 3 ? View.GONE : View.VISIBLE);
        holder.nameView.setText(word.value);
    }

    @Override
    public HotWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HotWordViewHolder holder = new HotWordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_sencondary, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    public void setWords(List<HotWord> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<HotWord> itemListener) {
        // Stores the given listener wrapped in OnItemClickListener.ForwardingItemClickListener
        // rather than the listener itself.
        this.itemListener = new OnItemClickListener.ForwardingItemClickListener<>(itemListener);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setWords supplies a list.
        return this.words == null ? 0 : this.words.size();
    }

    public static class HotWordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView hotIconView;

        public HotWordViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            hotIconView = itemView.findViewById(R.id.ivHot);
        }
    }
}
