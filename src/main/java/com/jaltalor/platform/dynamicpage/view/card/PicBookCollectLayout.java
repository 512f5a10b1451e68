/*
 * Builds a horizontal strip of square album covers from a list of Subscription objects, and adds a
 * trailing footer image when the list holds more than six entries. setData rebuilds every child on
 * each call. Each cover carries its Subscription in a view tag, so one shared click handler can
 * read it back. Clicks on covers and on the footer both go to the single
 * OnPicBookCollectClickListener, with an isFootView flag that tells them apart; if no listener is
 * set, clicks are ignored.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.view.ClickEffectImageView;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;

import java.util.List;

public class PicBookCollectLayout extends LinearLayout {

    /**
     * Receives both cover clicks and footer clicks; it may be null.
     */
    private OnPicBookCollectClickListener listener;

    public PicBookCollectLayout(Context context) {
        super(context);
        initLayout();
    }

    public PicBookCollectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * The footer is 128dp tall like the covers, and its width uses WRAP_CONTENT with
     * adjustViewBounds, so the image's own aspect ratio sets the width.
     */
    private void addFooter() {
        ImageView loadMoreView = new ClickEffectImageView(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(128f));
        params.rightMargin = DensityUtils.dp2px(20f);
        loadMoreView.setLayoutParams(params);
        loadMoreView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadMoreView.setAdjustViewBounds(true);
        loadMoreView.setImageResource(R.drawable.icon_pic_book_collect_footer);
        loadMoreView.setOnClickListener(this::onFooterClick);
        addView(loadMoreView);
    }

    private void addCoverView(Subscription subscription) {
        AlbumTagImageView coverView = new AlbumTagImageView(getContext());
        int dimen = DensityUtils.dp2px(128f);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams params = new LayoutParams(dimen, dimen);
        params.leftMargin = DensityUtils.dp2px(10f);
        params.rightMargin = DensityUtils.dp2px(10f);
        coverView.setLayoutParams(params);

        coverView.setVipType(subscription.vipType);
        // The subscription is stored under glideIndexTag so that onCoverClick can read it back
        // from whichever cover was clicked.
        coverView.setTag(R.id.glideIndexTag, subscription);
        coverView.setOnClickListener(this::onCoverClick);
        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(coverView);
        build.setUrl(subscription.coverImageUrl);
        build.into(coverView);
        addView(coverView);
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void onFooterClick(View view){
        if (listener != null) {
            // A footer click carries no subscription; isFootView set to true is the only thing
            // that marks it.
            listener.onCollectClick(view,null,true);
        }
    }

    private void onCoverClick(View view) {
        if(listener != null){
            listener.onCollectClick(view,(Subscription) view.getTag(R.id.glideIndexTag),false);
        }
    }

    public void setData(List<Subscription> contents) {
        // An empty list hides the whole strip and returns before removeAllViews, so the previous
        // children stay attached while the strip is hidden.
        if(DensityUtils.isEmpty(contents)) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        // Clearing the children first stops repeated setData calls from stacking covers on top of
        // old ones.
        removeAllViews();
        // Example: 9 subscriptions give 6 covers plus the footer, while exactly 6 give 6 covers
        // and no footer.
        boolean hasMoreAlbum = contents.size() > 6;
        for (int i = 0; i < contents.size(); i++) {
            // Only indices 0 to 5 are drawn; the loop still steps through the remaining entries
            // without doing anything.
            if (i < 6) {
                addCoverView(contents.get(i));
            }
        }
        if (hasMoreAlbum) {
            addFooter();
        }
    }

    public void setOnPicBookCollectClickListener(OnPicBookCollectClickListener listener) {
        this.listener = listener;
    }

    public interface OnPicBookCollectClickListener {
        void onCollectClick(View view, Subscription data, boolean isFootView);
    }
}
