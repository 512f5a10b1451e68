/*
 * Maps each of the two card layouts to the left or right entry of the bound item. findViews
 * registers the view itself as the click and exposure callback for both cards, and onClick and
 * onExposed pick the entry by view id. bindData must run before either callback, because both read
 * the stored item.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.DoubleImageItem;
import com.ximalaya.ting.kid.util.LevelResources;

/**
 * Row of two cards filled from a DoubleImageItem's left and right entries. Each card handles its own
 * click and exposure reporting.
 */
public class W_1_NLandView extends BaseView implements ItemBindable<DoubleImageItem>, ExposureListener.ExposureCallback {

    private TagRateImageView cover1;
    private TextView title1;
    private TextView play1;
    private TagRateImageView cover2;
    private TextView title2;
    private TextView play2;
    /**
     * Item from the latest bindData, read by onClick and onExposed to find the side that was
     * tapped or exposed.
     */
    private DoubleImageItem data;

    public W_1_NLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_1_NLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_card_w_1_n;
    }

    @Override
    protected void findViews() {
        cover1 = findViewById(R.id.iv_img_1);
        title1 = findViewById(R.id.tv_title_1);
        play1 = findViewById(R.id.tv_play_1);
        cover2 = findViewById(R.id.iv_img_2);
        title2 = findViewById(R.id.tv_title_2);
        play2 = findViewById(R.id.tv_play_2);

        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the card id selects which entry goes to
        // notifyItemClick, and clicks on any other view report nothing here.
        super.onClick(v);
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, data.leftItem.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, data.rightItem.getEntry());
        }
    }

    @Override
    public void bindData(int position, DoubleImageItem item) {
        data = item;
        setTextOrHide(title1, item.leftItem.title);
        setTextOrHide(play1, item.leftItem.subtitle);
        cover1.setTagResId(item.leftItem.getLabelRes());
        // Both covers load at 336 by 168, the same 2:1 ratio as their placeholder.
        loadImage(cover1, item.leftItem.link, 8, 336, 168, R.mipmap.jaltalor_loading_img_2_to_1);

        setTextOrHide(title2, item.rightItem.title);
        setTextOrHide(play2, item.rightItem.subtitle);
        cover2.setTagResId(item.rightItem.getLabelRes());
        loadImage(cover2, item.rightItem.link, 8, 336, 168, R.mipmap.jaltalor_loading_img_2_to_1);

        // Each side's level icon is chosen from its sortOrder.
        cover1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.leftItem.sortOrder));
        cover2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.rightItem.sortOrder));
    }

    @Override
    public void onExposed(View v, long duration) {
        // Reports under the tag w_1_n with the entry of the exposed card, or null for any other
        // view, together with how long the card was exposed.
        traceItem(v, 1, "w_1_n", v.getId() == R.id.layout_card_1 ? data.leftItem.getEntry() :
                v.getId() == R.id.layout_card_2 ? data.rightItem.getEntry() : null, duration);
    }
}
