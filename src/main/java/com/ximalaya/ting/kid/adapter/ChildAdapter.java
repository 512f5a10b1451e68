/*
 * Shows a list of Child entries in a RecyclerView, one item_child row each with a name and an
 * avatar. setChildren replaces the list and redraws every row. Each bound row stores its Child as
 * the item view tag, and one shared click listener reads that tag back and passes the Child to the
 * registered item listener, if one is set.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

    private OnItemClickListener<Child> listener;
    private List<Child> children;
    private Context context;

    public ChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every row shares this listener. It relies on onBindViewHolder having stored the row's Child
     * in the item view tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Child child = (Child) v.getTag();
            if (listener != null) {
                listener.onItemClick(child);
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
        Child child = children.get(position);
        holder.itemView.setTag(child);
        holder.nameView.setText(child.getName());
        // With an avatar URL, Glide loads it and shows the resource from AvatarPicker.pickAvatar()
        // while loading and on failure. Without a URL, that resource is set directly.
        if (!TextUtils.isEmpty(child.getAvatar())){
            int defaultImageRes = AvatarPicker.pickAvatar();
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.avatarView);
            build.setUrl(child.getAvatar());
            build.placeholder(defaultImageRes);
            build.error(defaultImageRes);
            build.into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(AvatarPicker.pickAvatar());
        }
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_child, parent, false);
        ChildViewHolder childViewHolder = new ChildViewHolder(itemView);
        itemView.setOnClickListener(clickListener);
        return childViewHolder;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Until setChildren is called the list is null, so the adapter reports no rows.
        return children == null ? 0 : children.size();
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView avatarView;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup v = (ViewGroup) itemView;
            nameView = v.findViewById(R.id.txt_name);
            avatarView = v.findViewById(R.id.img_avatar);
        }
    }

}
