/*
 * Renders one card of four square tiles from a QuadImageItem, each tile showing a cover, a title,
 * a resource-type icon, a tag label and a level badge. findViews looks up the slot views in the
 * layout from getLayoutId. It also registers this view as click listener and exposure callback on
 * the four containers layout_card_1 to layout_card_4. bindData stores the item and fills slots one
 * to four. onClick and onExposed later map a container id back to that slot's entry through
 * cardData, so bindData must run before either is handled.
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
import com.jaltalor.platform.utils.exposure.ExposureListener.ExposureCallback;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.QuadImageItem;
import com.ximalaya.ting.kid.util.LevelResources;

public class W_2_NSquareLandView extends BaseView implements ItemBindable<QuadImageItem>, ExposureCallback {

    /**
     * Slot views come in numbered groups: group n is filled from item n of cardData and sits
     * inside container layout_card_n.
     */
    private TagRateImageView cover1;
    private TextView title1;
    private ImageView resTypeIcon1;
    private TagRateImageView cover2;
    private TextView title2;
    private ImageView resTypeIcon2;
    private TagRateImageView cover3;
    private TextView title3;
    private ImageView resTypeIcon3;
    private TagRateImageView cover4;
    private TextView title4;
    private ImageView resTypeIcon4;

    /**
     * Holds the item last passed to bindData, and onClick and onExposed dereference it to turn a
     * container into its entry.
     */
    private QuadImageItem cardData;

    @Override
    public void onExposed(View v, long timestamp) {
        // The chained conditionals test the four container ids in order: an exposure of
        // layout_card_3 fails two tests and reports item3's entry, and an unmatched id passes
        // null. The fixed label and 1 go to traceItem with every exposure of this card, and the
        // timestamp is passed through unchanged.
        traceItem(v, 1, "w_2_n*square", v.getId() == R.id.layout_card_1 ? cardData.item1.getEntry() : v.getId() == R.id.layout_card_2 ? cardData.item2.getEntry() : v.getId() == R.id.layout_card_3 ? cardData.item3.getEntry() : v.getId() == R.id.layout_card_4 ? cardData.item4.getEntry() : null, timestamp);
    }

    public W_2_NSquareLandView(Context context) {
        super(context);
    }

    public W_2_NSquareLandView(Context context, ClickTrackListener mTrackListener) {
        super(context, mTrackListener);
    }

    public W_2_NSquareLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_2_NSquareLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_rmd_column_2;
    }

    @Override
    protected void findViews() {
        cover1 = findViewById(R.id.iv_img_1);
        title1 = findViewById(R.id.tv_title_1);
        resTypeIcon1 = findViewById(R.id.iv_album_res_type_1);

        cover2 = findViewById(R.id.iv_img_2);
        title2 = findViewById(R.id.tv_title_2);
        resTypeIcon2 = findViewById(R.id.iv_album_res_type_2);

        cover3 = findViewById(R.id.iv_img_3);
        title3 = findViewById(R.id.tv_title_3);
        resTypeIcon3 = findViewById(R.id.iv_album_res_type_3);

        cover4 = findViewById(R.id.iv_img_4);
        title4 = findViewById(R.id.tv_title_4);
        resTypeIcon4 = findViewById(R.id.iv_album_res_type_4);

        // The container receives the click rather than its cover or title, so a tap anywhere
        // inside a tile reaches onClick with the container's id.
        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);
        findViewById(R.id.layout_card_3).setOnClickListener(this);
        findViewById(R.id.layout_card_4).setOnClickListener(this);

        // Each container is registered separately, so onExposed runs once per tile rather than
        // once for the whole card.
        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
        setExposureCallback(findViewById(R.id.layout_card_3), this);
        setExposureCallback(findViewById(R.id.layout_card_4), this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click. The branches below only add an item
        // notification for the four containers, and any other id gets nothing more.
        super.onClick(v);
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, cardData.item1.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, cardData.item2.getEntry());
        } else if (v.getId() == R.id.layout_card_3) {
            notifyItemClick(v, cardData.item3.getEntry());
        } else if (v.getId() == R.id.layout_card_4) {
            notifyItemClick(v, cardData.item4.getEntry());
        }
    }

    @Override
    public void bindData(int position, QuadImageItem data) {
        this.cardData = data;

        setTextOrHide(title1, data.item1.title);
        setImageOrHide(resTypeIcon1, data.item1.getCachedIconRes());
        cover1.setTagResId(data.item1.getLabelRes());
        // All four covers share the same loadImage arguments and placeholder, so the tiles load
        // with matching size settings.
        loadImage(cover1, data.item1.link, 8,158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title2, data.item2.title);
        setImageOrHide(resTypeIcon2, data.item2.getCachedIconRes());
        cover2.setTagResId(data.item2.getLabelRes());
        loadImage(cover2, data.item2.link, 8,158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title3, data.item3.title);
        setImageOrHide(resTypeIcon3, data.item3.getCachedIconRes());
        cover3.setTagResId(data.item3.getLabelRes());
        loadImage(cover3, data.item3.link, 8,158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title4, data.item4.title);
        setImageOrHide(resTypeIcon4, data.item4.getCachedIconRes());
        cover4.setTagResId(data.item4.getLabelRes());
        loadImage(cover4, data.item4.link, 8,158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        // Level badges are set after all slots are filled, and each one comes from LevelResources
        // looked up by that slot's sortOrder.
        cover1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item1.sortOrder));
        cover2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item2.sortOrder));
        cover3.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item3.sortOrder));
        cover4.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item4.sortOrder));
    }
}
