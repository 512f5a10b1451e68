/*
 * Binds a row of three cards from a TripleImageItem and turns clicks and exposures on each card
 * into events for the matching entry. findViews keeps the view references and registers this view
 * as the click handler and exposure callback for all three card layouts. bindData stores the item
 * and fills each card with title, subtitle, type icon, label, cover and level icon. onClick and
 * onExposed read the stored item, so a bind must come before them.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.TripleImageItem;
import com.ximalaya.ting.kid.util.LevelResources;

public class W_2_NLandView extends BaseView implements ItemBindable<TripleImageItem>, ExposureListener.ExposureCallback {

    private TagRateImageView cover1;
    private TextView title1;
    private TextView play1;
    private TagRateImageView cover2;
    private TextView title2;
    private TextView play2;
    private TagRateImageView cover3;
    private TextView title3;
    private TextView play3;
    /**
     * Per-card type icons, set or hidden through setImageOrHide from each entry's cached icon
     * resource.
     */
    private ImageView type1;
    private ImageView type2;
    private ImageView type3;
    private TripleImageItem data;

    /**
     * Lets code build the row directly, passing a click-tracking listener to the base view.
     */
    public W_2_NLandView(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    public W_2_NLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_2_NLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_card_w_2_n;
    }

    @Override
    protected void findViews() {
        cover1 = findViewById(R.id.iv_img_1);
        title1 = findViewById(R.id.tv_title_1);
        play1 = findViewById(R.id.tv_play_1);
        type1 = findViewById(R.id.iv_album_res_type_1);
        cover2 = findViewById(R.id.iv_img_2);
        title2 = findViewById(R.id.tv_title_2);
        play2 = findViewById(R.id.tv_play_2);
        type2 = findViewById(R.id.iv_album_res_type_2);
        cover3 = findViewById(R.id.iv_img_3);
        title3 = findViewById(R.id.tv_title_3);
        play3 = findViewById(R.id.tv_play_3);
        type3 = findViewById(R.id.iv_album_res_type_3);

        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);
        findViewById(R.id.layout_card_3).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
        setExposureCallback(findViewById(R.id.layout_card_3), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Card ids 1 to 3 map to item1 to item3; clicks on any other view get only the base
        // handling.
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, data.item1.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, data.item2.getEntry());
        } else if (v.getId() == R.id.layout_card_3) {
            notifyItemClick(v, data.item3.getEntry());
        }
    }

    @Override
    public void bindData(int position, TripleImageItem item) {
        data = item;
        setTextOrHide(title1, item.item1.title);
        setTextOrHide(play1, item.item1.subtitle);
        setImageOrHide(type1, item.item1.getCachedIconRes());
        cover1.setTagResId(item.item1.getLabelRes());
        // Each cover loads at 190 by 126 with the 14:10 placeholder shown until the image arrives.
        loadImage(cover1, item.item1.link, 8, 190, 126, R.mipmap.jaltalor_loading_img_14_to_10);

        setTextOrHide(title2, item.item2.title);
        setTextOrHide(play2, item.item2.subtitle);
        setImageOrHide(type2, item.item2.getCachedIconRes());
        cover2.setTagResId(item.item2.getLabelRes());
        loadImage(cover2, item.item2.link, 8, 190, 126, R.mipmap.jaltalor_loading_img_14_to_10);

        setTextOrHide(title3, item.item3.title);
        setTextOrHide(play3, item.item3.subtitle);
        setImageOrHide(type3, item.item3.getCachedIconRes());
        cover3.setTagResId(item.item3.getLabelRes());
        loadImage(cover3, item.item3.link, 8, 190, 126, R.mipmap.jaltalor_loading_img_14_to_10);

        // Level icons are set after all three cover requests, each from its entry's sortOrder.
        cover1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.item1.sortOrder));
        cover2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.item2.sortOrder));
        cover3.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.item3.sortOrder));
    }

    @Override
    public void onExposed(View v, long duration) {
        // The exposed card's id picks its entry, or null for any other view, which is reported
        // under w_2_n with the exposure duration.
        traceItem(v, 1, "w_2_n", v.getId() == R.id.layout_card_1 ? data.item1.getEntry() :
                v.getId() == R.id.layout_card_2 ? data.item2.getEntry() :
                        v.getId() == R.id.layout_card_3 ? data.item3.getEntry() : null, duration);
    }

}
