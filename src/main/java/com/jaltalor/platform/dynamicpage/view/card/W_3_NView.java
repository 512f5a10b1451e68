/*
 * Renders three cards in a row from a TripleChipItem, each with a title, a subtitle, a type icon,
 * a tagged cover and a level badge, and reports clicks and exposures per card. findViews caches
 * twelve child views and makes this view the click and exposure listener of the three containers.
 * bindData stores the item in cardData and fills the views in first, second, third order. onClick
 * and onExposed map layout_card_1, 2 and 3 back to first, second and third, so both need bindData
 * to have run.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.TripleChipItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;

/**
 * 三列卡片。
 */

public class W_3_NView extends BaseView implements ItemBindable<TripleChipItem>, ExposureListener.ExposureCallback {
    private TagRateImageView coverImage1;
    private TextView titleText1;
    private TextView playCountText1;
    private ImageView albumTypeIcon1;
    private TagRateImageView coverImage2;
    private TextView titleText2;
    private TextView playCountText2;
    private ImageView albumTypeIcon2;
    private TagRateImageView coverImage3;
    private TextView titleText3;
    private TextView playCountText3;
    private ImageView albumTypeIcon3;
    /**
     * Holds the latest bound item; the three card slots are read from it as first, second and
     * third, matching container ids 1, 2 and 3.
     */
    private TripleChipItem cardData;

    public W_3_NView(Context context) {
        super(context);
    }

    public W_3_NView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_3_NView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public W_3_NView(Context context, ClickTrackListener listener) {
        super(context, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_w_3_n;
    }

    @Override
    protected void findViews() {
        coverImage1 = findViewById(R.id.iv_img_1);
        titleText1 = findViewById(R.id.tv_title_1);
        playCountText1 = findViewById(R.id.tv_play_1);
        albumTypeIcon1 = findViewById(R.id.iv_album_res_type_1);
        coverImage2 = findViewById(R.id.iv_img_2);
        titleText2 = findViewById(R.id.tv_title_2);
        playCountText2 = findViewById(R.id.tv_play_2);
        albumTypeIcon2 = findViewById(R.id.iv_album_res_type_2);
        coverImage3 = findViewById(R.id.iv_img_3);
        titleText3 = findViewById(R.id.tv_title_3);
        playCountText3 = findViewById(R.id.tv_play_3);
        albumTypeIcon3 = findViewById(R.id.iv_album_res_type_3);

        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);
        // The third container has to be registered here and also matched in onClick and onExposed;
        // with only one of the two, card three loses its click entry or its exposure trace.
        findViewById(R.id.layout_card_3).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
        setExposureCallback(findViewById(R.id.layout_card_3), this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Picks the card entry by container id. Unknown ids still produce a trace, with a null entry.
     */
    @Override
    public void onExposed(View view, long seqNum) {
        ItemDetail albumId = null;
        if (view.getId() == R.id.layout_card_1) {
            albumId = cardData.first.getEntry();
        } else if (view.getId() == R.id.layout_card_2) {
            albumId = cardData.second.getEntry();
        } else if(view.getId() == R.id.layout_card_3) {
            albumId = cardData.third.getEntry();
        }
        // The label w_3_n keeps these traces apart from the two-column cards, which use w_2_n and
        // w_2_n*square.
        traceItem(view, 1, "w_3_n", albumId, seqNum);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first for every click; after it, only the three containers report an
        // entry through notifyItemClick.
        super.onClick(v);
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, cardData.first.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, cardData.second.getEntry());
        } else if (v.getId() == R.id.layout_card_3) {
            notifyItemClick(v, cardData.third.getEntry());
        }
    }

    @Override
    public void bindData(int position, TripleChipItem item) {
        // item.first, item.second and item.third are all dereferenced below, so each must be
        // non-null.
        cardData = item;
        setTextOrHide(titleText1, item.first.title);
        setTextOrHide(playCountText1, item.first.subtitle);
        setImageOrHide(albumTypeIcon1, item.first.getCachedIconRes());
        coverImage1.setTagResId(item.first.getLabelRes());
        // Each card in the row gets the same loading arguments, 108 and 108 here against 158 and
        // 158 in the square pair, with the same placeholder as that pair.
        loadImage(coverImage1, item.first.link, 8, 108, 108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(titleText2, item.second.title);
        setTextOrHide(playCountText2, item.second.subtitle);
        setImageOrHide(albumTypeIcon2, item.second.getCachedIconRes());
        coverImage2.setTagResId(item.second.getLabelRes());
        loadImage(coverImage2, item.second.link, 8, 108, 108, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(titleText3, item.third.title);
        setTextOrHide(playCountText3, item.third.subtitle);
        setImageOrHide(albumTypeIcon3, item.third.getCachedIconRes());
        coverImage3.setTagResId(item.third.getLabelRes());
        loadImage(coverImage3, item.third.link, 8, 108, 108, R.mipmap.jaltalor_loading_img_1_to_1);

        // Badges for all three cards are set together at the end, each from that card's own
        // sortOrder via LevelResources.
        coverImage1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.first.sortOrder));
        coverImage2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.second.sortOrder));
        coverImage3.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.third.sortOrder));
    }
}
