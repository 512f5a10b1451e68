/*
 * Binds the first, second and third chips of a TripleChipSplitItem to three fixed groups of views:
 * the first chip gets a wide cover and the other two get smaller ones. Each group's layout_card_N
 * container is registered for both clicks and exposure, and the container id decides which chip's
 * entry is reported. bindData stores the item, fills in the text, type icons, label tags and level
 * badges, and starts the cover loads. onClick and onExposed read the stored item, so they depend
 * on bindData having run first.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.item.TripleChipSplitItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;

public class W_1_2View extends BaseView implements ItemBindable<TripleChipSplitItem>, ExposureListener.ExposureCallback {

    private TextView title1;
    private TextView play1;
    private TagRateImageView cover1;
    private ImageView resType1;

    private TextView title2;
    private TextView play2;
    private TagRateImageView cover2;
    private ImageView resType2;

    private TextView title3;
    private TextView play3;
    private TagRateImageView cover3;
    private ImageView resType3;

    /**
     * Last bound item; every click lookup and exposure lookup goes through it.
     */
    private TripleChipSplitItem data;

    public W_1_2View(Context context) {
        super(context);
    }

    public W_1_2View(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    public W_1_2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_1_2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_w_1_2;
    }

    @Override
    protected void findViews() {
        cover1 = findViewById(R.id.iv_img_1);
        title1 = findViewById(R.id.tv_title_1);
        play1 = findViewById(R.id.tv_play_1);

        resType1 = findViewById(R.id.iv_album_res_type_1);

        cover2 = findViewById(R.id.iv_img_2);
        title2 = findViewById(R.id.tv_title_2);
        play2 = findViewById(R.id.tv_play_2);
        resType2 = findViewById(R.id.iv_album_res_type_2);

        cover3 = findViewById(R.id.iv_img_3);
        title3 = findViewById(R.id.tv_title_3);
        play3 = findViewById(R.id.tv_play_3);
        resType3 = findViewById(R.id.iv_album_res_type_3);

        // All three containers send clicks to this view's onClick, which tells them apart by view
        // id.
        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);
        findViewById(R.id.layout_card_3).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
        setExposureCallback(findViewById(R.id.layout_card_3), this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs for every click. Only the three card ids then produce an item click;
        // any other id does nothing further.
        if (view.getId() == R.id.layout_card_1) {
            notifyItemClick(view, data.first.getEntry());
        } else if (view.getId() == R.id.layout_card_2) {
            notifyItemClick(view, data.second.getEntry());
        } else if (view.getId() == R.id.layout_card_3) {
            notifyItemClick(view, data.third.getEntry());
        }
    }

    @Override
    public void bindData(int i, TripleChipSplitItem data) {
        this.data = data;
        setTextOrHide(title1, data.first.title);
        setTextOrHide(play1, data.first.subtitle);
        // Whatever getCachedIconRes returns is passed straight to setImageOrHide.
        setImageOrHide(resType1, data.first.getCachedIconRes());
        cover1.setTagResId(data.first.getLabelRes());
        // The first cover uses the 2:1 placeholder and larger size arguments than covers two and
        // three, which share the 1:1 placeholder.
        loadImage(cover1, data.first.link, 8, 336, 112, R.mipmap.jaltalor_loading_img_2_to_1);

        setTextOrHide(title2, data.second.title);
        setTextOrHide(play2, data.second.subtitle);
        setImageOrHide(resType2, data.second.getCachedIconRes());
        cover2.setTagResId(data.second.getLabelRes());
        loadImage(cover2, data.second.link, 8, 166, 83, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title3, data.third.title);
        setTextOrHide(play3, data.third.subtitle);
        setImageOrHide(resType3, data.third.getCachedIconRes());
        cover3.setTagResId(data.third.getLabelRes());
        loadImage(cover3, data.third.link, 8, 166, 83, R.mipmap.jaltalor_loading_img_1_to_1);

        // Level badges are looked up from each chip's sortOrder through LevelResources, after all
        // three image loads have been requested.
        cover1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.first.sortOrder));
        cover2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.second.sortOrder));
        cover3.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.third.sortOrder));
    }

    @Override
    public void onExposed(View view, long timestamp) {
        // Stays null if the exposed view is none of the three containers, and traceItem still
        // receives that null.
        ItemDetail entry = null;
        if (view.getId() == R.id.layout_card_1){
            entry = data.first.getEntry();
        } else if (view.getId() == R.id.layout_card_2){
            entry = data.second.getEntry();
        } else if (view.getId() == R.id.layout_card_3){
            entry = data.third.getEntry();
        }
        // All three containers report under the same name, "w_1_2"; only the entry tells them
        // apart.
        traceItem(view, 1, "w_1_2", entry, timestamp);
    }
}
