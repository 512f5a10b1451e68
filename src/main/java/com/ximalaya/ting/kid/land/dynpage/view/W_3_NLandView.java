/*
 * Renders one card of five tiles from a FiveImageItem, each tile showing a cover, a title, a
 * second text line from the item's subtitle, a resource-type icon, a tag label and a level badge.
 * findViews looks up the twenty slot views in the layout from getLayoutId. It also registers this
 * view as click listener and exposure callback on the five containers layout_card_1 to
 * layout_card_5. bindData keeps the item in cardData and fills slots one to five. onClick and
 * onExposed later translate a container id back to that slot's entry, so they depend on bindData
 * having run first.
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
import com.ximalaya.ting.kid.land.cards.item.FiveImageItem;
import com.ximalaya.ting.kid.util.LevelResources;

public class W_3_NLandView extends BaseView implements ItemBindable<FiveImageItem>, ExposureCallback {

    /**
     * Four views per slot, numbered 1 to 5: slot n is filled from item n of cardData and lives
     * inside container layout_card_n.
     */
    private TagRateImageView cover1;
    private TextView title1;
    private TextView play1;
    private ImageView resTypeIcon1;
    private TagRateImageView cover2;
    private TextView title2;
    private TextView play2;
    private ImageView resTypeIcon2;
    private TagRateImageView cover3;
    private TextView title3;
    private TextView play3;
    private ImageView resTypeIcon3;
    private TagRateImageView cover4;
    private TextView title4;
    private TextView play4;
    private ImageView resTypeIcon4;
    private TagRateImageView cover5;
    private TextView title5;
    private TextView play5;
    private ImageView resTypeIcon5;


    /**
     * Set only in bindData, and read by onClick and onExposed to find the entry behind a
     * container.
     */
    private FiveImageItem cardData;

    @Override
    public void onExposed(View v, long timestamp) {
        // This uses the same mapping as onClick, testing layout_card_1 through layout_card_5 in
        // order. For example, an exposure of layout_card_5 fails four tests and reports item5's
        // entry, and an unmatched id passes null. traceItem receives the fixed label, 1 and the
        // unchanged timestamp.
        traceItem(v, 1, "w_3_n", v.getId() == R.id.layout_card_1 ? cardData.item1.getEntry() : v.getId() == R.id.layout_card_2 ? cardData.item2.getEntry() : v.getId() == R.id.layout_card_3 ? cardData.item3.getEntry() : v.getId() == R.id.layout_card_4 ? cardData.item4.getEntry() : v.getId() == R.id.layout_card_5 ? cardData.item5.getEntry() : null, timestamp);
    }

    /**
     * Used when the view is built in code, and the click-track listener is handed straight to
     * BaseView.
     */
    public W_3_NLandView(Context context, ClickTrackListener mTrackListener) {
        super(context, mTrackListener);
    }


    public W_3_NLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_3_NLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_card_w_3_n;
    }

    @Override
    protected void findViews() {
        cover1 =findViewById(R.id.iv_img_1);
        title1 =findViewById(R.id.tv_title_1);
        // The play view of each slot is a TextView and, in bindData, it receives the item's
        // subtitle, not a play count field.
        play1 =findViewById(R.id.tv_play_1);
        resTypeIcon1 =findViewById(R.id.iv_album_res_type_1);

        cover2 =findViewById(R.id.iv_img_2);
        title2 =findViewById(R.id.tv_title_2);
        play2 =findViewById(R.id.tv_play_2);
        resTypeIcon2 =findViewById(R.id.iv_album_res_type_2);

        cover3 =findViewById(R.id.iv_img_3);
        title3 =findViewById(R.id.tv_title_3);
        play3 =findViewById(R.id.tv_play_3);
        resTypeIcon3 =findViewById(R.id.iv_album_res_type_3);

        cover4 =findViewById(R.id.iv_img_4);
        title4 =findViewById(R.id.tv_title_4);
        play4 =findViewById(R.id.tv_play_4);
        resTypeIcon4 =findViewById(R.id.iv_album_res_type_4);

        cover5 =findViewById(R.id.iv_img_5);
        title5 =findViewById(R.id.tv_title_5);
        play5 =findViewById(R.id.tv_play_5);
        resTypeIcon5 =findViewById(R.id.iv_album_res_type_5);

        // Clicks are taken on the containers, so the whole tile area routes to onClick with the
        // container id.
        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);
        findViewById(R.id.layout_card_3).setOnClickListener(this);
        findViewById(R.id.layout_card_4).setOnClickListener(this);
        findViewById(R.id.layout_card_5).setOnClickListener(this);

        // Each container gets its own exposure registration, so each of the five tiles is reported
        // separately through onExposed.
        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
        setExposureCallback(findViewById(R.id.layout_card_3), this);
        setExposureCallback(findViewById(R.id.layout_card_4), this);
        setExposureCallback(findViewById(R.id.layout_card_5), this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click. Only the five container ids add an
        // item notification, and any other id stops after super.
        super.onClick(v);
        if(v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, cardData.item1.getEntry());
        } else if(v.getId() == R.id.layout_card_2){
            notifyItemClick(v, cardData.item2.getEntry());
        } else if(v.getId() == R.id.layout_card_3) {
            notifyItemClick(v, cardData.item3.getEntry());
        } else if(v.getId() == R.id.layout_card_4) {
            notifyItemClick(v, cardData.item4.getEntry());
        } else if(v.getId() == R.id.layout_card_5) {
            notifyItemClick(v, cardData.item5.getEntry());
        }
    }

    @Override
    public void bindData(int position, FiveImageItem data) {
        this.cardData = data;

        setTextOrHide(title1, data.item1.title);
        // The second text line is the one field this card shows that the four-tile card does not,
        // and it is set from subtitle for every slot.
        setTextOrHide(play1, data.item1.subtitle);
        setImageOrHide(resTypeIcon1, data.item1.getCachedIconRes());
        cover1.setTagResId(data.item1.getLabelRes());
        // All five covers use identical loadImage arguments, with smaller size values than the
        // four-tile card, and the same placeholder image.
        loadImage(cover1, data.item1.link, 8,108,108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title2, data.item2.title);
        setTextOrHide(play2, data.item2.subtitle);
        setImageOrHide(resTypeIcon2, data.item2.getCachedIconRes());
        cover2.setTagResId(data.item2.getLabelRes());
        loadImage(cover2, data.item2.link, 8,108,108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title3, data.item3.title);
        setTextOrHide(play3, data.item3.subtitle);
        setImageOrHide(resTypeIcon3, data.item3.getCachedIconRes());
        cover3.setTagResId(data.item3.getLabelRes());
        loadImage(cover3, data.item3.link, 8,108,108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title4, data.item4.title);
        setTextOrHide(play4, data.item4.subtitle);
        setImageOrHide(resTypeIcon4, data.item4.getCachedIconRes());
        cover4.setTagResId(data.item4.getLabelRes());
        loadImage(cover4, data.item4.link, 8,108,108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(title5, data.item5.title);
        setTextOrHide(play5, data.item5.subtitle);
        setImageOrHide(resTypeIcon5, data.item5.getCachedIconRes());
        cover5.setTagResId(data.item5.getLabelRes());
        loadImage(cover5, data.item5.link, 8,108,108, R.mipmap.jaltalor_loading_img_1_to_1);

        // Level badges are applied after all five slots are bound, each looked up in
        // LevelResources by its slot's sortOrder and set on that slot's cover.
        cover1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item1.sortOrder));
        cover2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item2.sortOrder));
        cover3.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item3.sortOrder));
        cover4.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item4.sortOrder));
        cover5.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(data.item5.sortOrder));
    }
}
