/*
 * Shows up to three recently played albums as cover and title pairs from an inflated layout, and
 * reports a tap on a cover as the matching FrequentlyPlaying. setData hides all slots, hides the
 * whole view when there is nothing to show, then fills slots in list order. Each item is stored as
 * its cover's tag under glideIndexTag, and the shared click listener reads that tag back. Slots
 * beyond the list length stay invisible.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlayings;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.miroria.pad.tingkid.R;

public class FrequentlyPlayingView extends ConstraintLayout {

    /**
     * May be null; taps are then ignored.
     */
    private OnItemClickListener<FrequentlyPlaying> itemClickListener;

    /**
     * Parallel arrays: index i holds the cover and the title of slot i, both found by id in
     * initViews.
     */
    private AlbumTagImageView[] albumImages;
    private TextView[] titleViews;

    public FrequentlyPlayingView(@NonNull Context context) {
        this(context,null);
    }

    public FrequentlyPlayingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public FrequentlyPlayingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                // Relies on setData having tagged the tapped cover with its item.
                itemClickListener.onItemClick((FrequentlyPlaying)v.getTag(R.id.glideIndexTag));
            }
        }
    };


    private void hideItems(){
        // INVISIBLE rather than GONE keeps each slot's space, so the layout does not shift when
        // fewer items arrive.
        for(View image : albumImages){
            image.setVisibility(INVISIBLE);
        }
        for(View title : titleViews){
            title.setVisibility(INVISIBLE);
        }
    }

    private void initViews(){

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        albumImages = new AlbumTagImageView[3];
        titleViews = new TextView[3];

        // Inflated with this view as the root, so the ids below are looked up among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_frequently_playing,this);
        albumImages[0] = findViewById(R.id.item1);
        albumImages[1] = findViewById(R.id.item2);
        albumImages[2] = findViewById(R.id.item3);

        titleViews[0] = findViewById(R.id.txt1);
        titleViews[1] = findViewById(R.id.txt2);
        titleViews[2] = findViewById(R.id.txt3);
    }

    public void setData(FrequentlyPlayings data) {
        hideItems();
        // Null data, a missing list or an empty list hides the whole view.
        if(data==null || data.frequentlyPlayings==null || data.frequentlyPlayings.size()==0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Example: five items fill all three slots; two items fill slots 0 and 1, and slot 2 stays
        // hidden from hideItems.
        for(int i = 0;i< Math.min(data.frequentlyPlayings.size(),albumImages.length);++i){

            AlbumTagImageView image = albumImages[i];
            FrequentlyPlaying frequentlyPlaying = data.frequentlyPlayings.get(i);

            image.setVisibility(VISIBLE);
            image.setTag(R.id.glideIndexTag, frequentlyPlaying);

            // Without a cover URL the placeholder is shown, so no earlier cover stays.
            if (!TextUtils.isEmpty(frequentlyPlaying.coverImageUrl)) {
                GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(image.getContext());
                builder.setUrl(frequentlyPlaying.coverImageUrl);
                builder.placeholder(R.drawable.bg_place_holder);
                builder.into(image);
            } else {
                image.setImageResource(R.drawable.bg_place_holder);
            }

            titleViews[i].setText(frequentlyPlaying.albumName);
            titleViews[i].setVisibility(VISIBLE);

            image.setVipType(frequentlyPlaying.vipType);

            // A new wrapper is set on every setData call and replaces the previous listener on
            // that cover.
            image.setOnClickListener(new GuardedClickListener(itemOnClickListener));

        }
    }

    public void setOnItemClickListener(OnItemClickListener<FrequentlyPlaying> listener){
        this.itemClickListener = listener;
    }
}
