/*
 * Shows subscribed albums with the album name, latest track name, relative last-update time, a
 * cover with a VIP tag, out-of-shelf dimming and a finished marker. setSubscriptions copies the
 * given list, so later changes to the caller's list do not reach the adapter until the next call.
 * Rows carry their Subscription in the view tag. A single shared click listener reads it and
 * passes it to the listener set through setOnItemClickListener, which is stored wrapped in a
 * ForwardingItemClickListener.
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

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    private Context context;
    /**
     * Always the adapter's own list: empty at first, then a fresh copy on each setSubscriptions
     * call.
     */
    private List<Subscription> subscriptions;
    private OnItemClickListener<Subscription> itemClickListener;

    /**
     * One instance is shared by all holders and attached once in onCreateViewHolder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Subscription subscription = (Subscription) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(subscription);
            }
        }
    };

    public SubscriptionAdapter(Context context) {
        this.context = context;
        subscriptions = new ArrayList<>();
    }

    private void bindSubscription(SubscriptionViewHolder holder, Subscription subscription) {
        holder.itemView.setTag(subscription);
        holder.albumNameText.setText(subscription.albumName);
        holder.trackNameText.setText(subscription.lastUpdateTrackName);
        // A zero time counts as having no update: the text is cleared rather than formatted, so a
        // recycled row does not keep an earlier time.
        if (subscription.lastUpdateTime == 0) {
            holder.updateTimeText.setText("");
        } else {
            holder.updateTimeText.setText(
                    context.getString(
                            R.string.fmt_last_update_at,
                            TimeUtils.formatRelativeTime(subscription.lastUpdateTime)
                    )
            );
        }
        holder.coverImage.setVipType(subscription.vipType);
        // A null or empty cover URL skips the image load and shows the placeholder instead.
        if (!TextUtils.isEmpty(subscription.coverImageUrl)) {
            // The load uses the cover view's context, and the placeholder shows until the image
            // arrives.
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(holder.coverImage.getContext());
            builder.setUrl(subscription.coverImageUrl);
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.bg_place_holder);
        }

        // Both branches set alpha and the out-of-stock flag, so recycled rows never carry over an
        // earlier state. Off-shelf rows are dimmed to 0.5 with the cover passed as an extra
        // argument, and the cover is marked out of stock.
        if (subscription.isOnShelf) {
            ViewUtils.setAlphaRecursive(holder.itemView, 1.0f);
            holder.coverImage.setOutOfStock(false);
        } else {
            holder.coverImage.setOutOfStock(true);
            ViewUtils.setAlphaRecursive(holder.itemView, 0.5f, holder.coverImage);
        }

        holder.finishIndicator.setVisibility(
                subscription.isFinished ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.SubscriptionViewHolder holder,
                                 int position) {
        bindSubscription(holder, subscriptions.get(position));
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SubscriptionViewHolder holder = new SubscriptionViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false)
        );
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        // Builds a new list on every call, so the caller keeps ownership of its own list. A null
        // argument makes addAll throw NullPointerException.
        this.subscriptions = new ArrayList<>();
        this.subscriptions.addAll(subscriptions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subscriptions == null ? 0 : subscriptions.size();
    }

    /**
     * The stored field is always a new wrapper, never the given object itself, so the click
     * listener's null check passes after any call to this method.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener =
                new OnItemClickListener.ForwardingItemClickListener<>(listener);
    }

    public void setCompact(boolean compact) {
    }

    public static class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        AlbumTagImageView coverImage;
        TextView albumNameText;
        TextView trackNameText;
        TextView updateTimeText;
        ImageView finishIndicator;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            // The root of item_subscription must be a ViewGroup for this cast.
            ViewGroup itemContainer = (ViewGroup) itemView;
            albumNameText = itemContainer.findViewById(R.id.txt_album_name);
            trackNameText = itemContainer.findViewById(R.id.txt_track_name);
            updateTimeText = itemContainer.findViewById(R.id.txt_update_time);
            coverImage = itemContainer.findViewById(R.id.img_cover);
            finishIndicator = itemContainer.findViewById(R.id.img_finish_indicator);
        }
    }
}
