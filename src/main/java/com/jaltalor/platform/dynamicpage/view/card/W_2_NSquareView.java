/*
 * Renders a pair of side-by-side cards from a DoubleChipAltItem, each with a title, a type icon, a
 * tagged cover and a level badge, and reports clicks and exposures per card. findViews caches the
 * child views and makes this view the click and exposure listener of both card containers.
 * bindData keeps the item in cardData and fills both halves. onClick and onExposed then map the
 * container id back to the left or right half of that stored item, so either one firing before the
 * first bindData fails on a null cardData.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.DoubleChipAltItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;

/**
 * 双列 * 正方形卡片。
 */

public class W_2_NSquareView extends BaseView implements ItemBindable<DoubleChipAltItem>, ExposureListener.ExposureCallback {
    private TagRateImageView coverImage1;
    private TextView titleText1;
    private ImageView albumTypeIcon1;
    private TagRateImageView coverImage2;
    private TextView titleText2;
    private ImageView albumTypeIcon2;
    /**
     * Last item passed to bindData and replaced on each bind, so clicks and exposures report the
     * entries of the item now shown.
     */
    private DoubleChipAltItem cardData;

    public W_2_NSquareView(Context context) {
        super(context);
    }

    public W_2_NSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_2_NSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public W_2_NSquareView(Context context, ClickTrackListener listener) {
        super(context, listener);
    }

    /**
     * Traces the card container that came into view. Any other view id is still traced, with a
     * null entry.
     */
    @Override
    public void onExposed(View view, long seqNum) {
        ItemDetail albumId = null;
        if (view.getId() == R.id.layout_card_1) {
            albumId = cardData.left.getEntry();
        } else if (view.getId() == R.id.layout_card_2) {
            albumId = cardData.right.getEntry();
        }
        // The trace label is the same for both containers, so the two halves are told apart only
        // by the entry passed, not by the label.
        traceItem(view, 1, "w_2_n*square", albumId, seqNum);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_rmd_column_2;
    }

    @Override
    protected void findViews() {
        coverImage1 = findViewById(R.id.iv_img_1);
        titleText1 = findViewById(R.id.tv_title_1);
        albumTypeIcon1 = findViewById(R.id.iv_album_res_type_1);
        coverImage2 = findViewById(R.id.iv_img_2);
        titleText2 = findViewById(R.id.tv_title_2);
        albumTypeIcon2 = findViewById(R.id.iv_album_res_type_2);

        // The containers are registered rather than the images or titles, so v.getId() in onClick
        // and onExposed is layout_card_1 or layout_card_2, which is what those methods branch on.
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
        // Base handling runs for every click. Only the two containers also report their entry.
        super.onClick(v);
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, cardData.left.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, cardData.right.getEntry());
        }
    }

    @Override
    public void bindData(int position, DoubleChipAltItem item) {
        cardData = item;
        // The left half fills the first set of views and the right half the second; item.left and
        // item.right are both dereferenced, so neither may be null.
        setTextOrHide(titleText1, item.left.title);
        coverImage1.setTagResId(item.left.getLabelRes());
        setImageOrHide(albumTypeIcon1, item.left.getCachedIconRes());
        // Both covers get the same loading arguments and the same placeholder, so the two halves
        // look alike before their images arrive.
        loadImage(coverImage1, item.left.link, 8, 158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        setTextOrHide(titleText2, item.right.title);
        coverImage2.setTagResId(item.right.getLabelRes());
        setImageOrHide(albumTypeIcon2, item.right.getCachedIconRes());
        loadImage(coverImage2, item.right.link, 8, 158, 158, R.mipmap.jaltalor_loading_img_1_to_1);

        // Level badges come from each half's own sortOrder through LevelResources.
        coverImage1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.left.sortOrder));
        coverImage2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.right.sortOrder));
    }
}
