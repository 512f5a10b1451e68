/*
 * Shows the account's children as rows. The row and the edit button each have one shared click
 * listener, attached once per holder when it is created. On each bind the row's Child is stored as
 * the tag of both views, so a click reads whichever child the recycled row shows now. Both clicks
 * go to the single OnEditClickListener, and they are ignored while none is set. A row counts as
 * selected when its id equals selectedChild's id.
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
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * The account's children, the selected one marked. Tapping a row switches to that child; the edit
 * button opens the child's info.
 */
public class ChildManagerAdapter extends RecyclerView.Adapter<ChildManagerAdapter.ChildViewHolder> {

    private final Context context;
    private List<Child> children;
    private Child selectedChild;
    private OnEditClickListener listener;

    public ChildManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * One instance serves every row; the Child comes from the tag set in onBindViewHolder.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSwitchChild((Child) v.getTag());
            }
        }
    };

    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onEditClick((Child) v.getTag());
            }
        }
    };

    /**
     * The list is kept by reference and every row is redrawn. A null list shows as empty.
     */
    public void setChildren(List<Child> children, Child selectedChild) {
        this.children = children;
        this.selectedChild = selectedChild;
        notifyDataSetChanged();
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChildViewHolder holder = new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_child_manager, parent, false));
        // Listeners are attached once here, not on every bind, and the tag carries the changing
        // data.
        holder.itemView.setOnClickListener(switchClickListener);
        holder.editView.setOnClickListener(editClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so this never runs with children null.
        Child child = children.get(position);
        holder.itemView.setTag(child);
        holder.editView.setTag(child);
        holder.nameView.setText(child.getName());
        // Rows are matched by getId, not by object, so a selectedChild that is a different
        // instance still marks its row.
        boolean selected = selectedChild != null && selectedChild.getId() == child.getId();
        holder.itemView.setSelected(selected);
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // when the selection changes.
        holder.selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(child.getAvatar())) {
            // The same default image is shown while the URL loads and if it fails.
            int defaultImageRes = AvatarPicker.pickAvatar();
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(holder.avatarView);
            build.setUrl(child.getAvatar());
            build.placeholder(defaultImageRes);
            build.error(defaultImageRes);
            build.into(holder.avatarView);
        } else {
            // Without an avatar URL, the default is set directly and nothing is loaded.
            holder.avatarView.setImageResource(AvatarPicker.pickAvatar());
        }
    }

    @Override
    public int getItemCount() {
        return children == null ? 0 : children.size();
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        final ImageView avatarView;
        final TextView nameView;
        final ImageView selectedView;
        final ImageView editView;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameView = itemView.findViewById(R.id.txt_name);
            selectedView = itemView.findViewById(R.id.img_selected);
            editView = itemView.findViewById(R.id.img_edit);
        }
    }

    /**
     * Receives both the row tap, which switches child, and the edit tap.
     */
    public interface OnEditClickListener {

        void onSwitchChild(Child child);

        void onEditClick(Child child);
    }
}
