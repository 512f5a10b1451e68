/*
 * Backs a RecyclerView with its own copy of catalog nodes. setData empties that copy and refills
 * it, and each row is a plain TextView built in code showing getNodeName. A tap hands the bound
 * Catalog to the listener set last, if any. setData does not notify the RecyclerView, so the
 * caller must notify afterwards for the list to redraw.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog panel list: one row per node, a tap reports the node.
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Catalog catalog);
    }

    private final Context context;
    /**
     * Owned copy, so later changes to the list passed to setData do not reach the adapter.
     */
    private final List<Catalog> data = new ArrayList<>();
    private OnItemClickListener listener;

    public CatalogAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Catalog> catalogs) {
        data.clear();
        // A null list just leaves the adapter empty.
        if (catalogs != null) {
            data.addAll(catalogs);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // 12dp in pixels for the screen's density, for example 36 at density 3.0, applied to all
        // four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Catalog catalog = data.get(position);
        holder.textView.setText(catalog.getNodeName());
        // The listener is read at tap time, so one set after binding still gets taps.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(catalog);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView textView;

        Holder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
