/*
 * Shows a single play-list card as one list entry, counted only while a TingList is set, and
 * reuses its holder through a weak reference. Binding first sets the card's click handler, which
 * reports the current tingList field to the listener. It then fills the title and subtitle,
 * preferring the type whose id matches selectedTypeId. Finally it switches between the animated
 * and static play indicators according to the playing flag.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.domain.model.column.TingList;
import com.ximalaya.ting.kid.domain.model.column.TingType;
import com.miroria.pad.tingkid.R;

import java.lang.ref.WeakReference;

public class TingListAdapter extends DelegateItem<TingList, TingListAdapter.TingListHolder> {

    private Context context;
    private TingList tingList;
    /**
     * Zero means no type is selected, which leaves the list's own title and subtitle in place.
     */
    private long selectedTypeId;
    private boolean playing;
    private OnTingListListener listener;

    private WeakReference<TingListHolder> cachedHolder;

    /**
     * Reports the value of the field at tap time, not the item passed to bindItem.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTingClick(tingList);
            }
        }
    };

    public TingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getCount() {
        return tingList == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Hands back the earlier holder while it is still reachable, so only one card view is
        // inflated.
        if (cachedHolder != null && cachedHolder.get() != null) {
            return cachedHolder.get();
        }
        TingListHolder holder =
            new TingListHolder(LayoutInflater.from(context).inflate(R.layout.view_ting_list, parent, false));
        cachedHolder = new WeakReference<>(holder);
        return holder;
    }

    @Override
    protected TingList getItem(int position) {
        return tingList;
    }

    @Override
    public void bindItem(TingListHolder holder, int position, TingList item) {
        holder.itemView.setOnClickListener(clickListener);
        bindTitle(item, holder.title, holder.subtitle);
        updatePlayState(holder, playing);
    }

    /**
     * When playing, both Lottie animations are shown and the static icons are hidden with
     * INVISIBLE, which keeps their layout space. When stopped, the animations are paused before
     * being hidden with GONE, and the icons are shown again.
     */
    private void updatePlayState(TingListHolder holder, boolean playing) {
        if (playing) {
            holder.musicAnim.setVisibility(View.VISIBLE);
            holder.playAnim.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.musicIcon.setVisibility(View.INVISIBLE);
            holder.musicAnim.playAnimation();
            holder.playAnim.playAnimation();
        } else {
            holder.musicAnim.pauseAnimation();
            holder.playAnim.pauseAnimation();
            holder.musicAnim.setVisibility(View.GONE);
            holder.playAnim.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.musicIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The default texts are set first so they remain when no type matches. For example,
     * selectedTypeId 5 with types 3 and 5 shows type 5's title and subtitle; the loop stops at the
     * first match.
     */
    private void bindTitle(TingList item, TextView titleTv, TextView subtitleTv) {
        titleTv.setText(item.getTitle());
        subtitleTv.setText(item.getSubTitle());
        if (selectedTypeId != 0L && item.getTingListList() != null) {
            for (TingType type : item.getTingListList()) {
                if (type.getTypeId() == selectedTypeId) {
                    titleTv.setText(type.getTitle());
                    subtitleTv.setText(type.getSubTitle());
                    break;
                }
            }
        }
    }

    public interface OnTingListListener {
        void onTingClick(TingList item);
    }

    static class TingListHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        LottieAnimationView musicAnim;
        LottieAnimationView playAnim;
        ImageView playIcon;
        ImageView musicIcon;

        TingListHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_content);
            musicAnim = itemView.findViewById(R.id.lottie_music);
            playAnim = itemView.findViewById(R.id.lottie_play);
            playIcon = itemView.findViewById(R.id.img_play);
            musicIcon = itemView.findViewById(R.id.img_music);

            // The image folder is set before each animation is loaded, so images referenced by the
            // animation files are looked up under activities/.
            musicAnim.setImageAssetsFolder("activities/");
            playAnim.setImageAssetsFolder("activities/");
            musicAnim.setAnimation("activities/ic_home_music.json");
            playAnim.setAnimation("activities/ic_home_play.json");
        }

    }
}
