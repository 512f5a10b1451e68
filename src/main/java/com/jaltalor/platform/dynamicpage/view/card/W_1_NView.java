/*
 * Shows the single chip of a SingleChipItem as one wide card with a cover, title and subtitle.
 * findViews registers the layout_card_1 container for both the click handler and the exposure
 * callback. bindData stores the item, and onClick and onExposed later read data.chip.getEntry(),
 * so they rely on bindData having run. Unlike the three-chip cards, it sets no type icon, label
 * tag or level badge.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.SingleChipItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;

public class W_1_NView extends BaseView implements ItemBindable<SingleChipItem>, ExposureListener.ExposureCallback {

    private TextView title1;
    private TextView play1;
    private TagRateImageView cover1;

    /**
     * Last bound item; both click and exposure read its chip without a null check.
     */
    private SingleChipItem data;

    public W_1_NView(Context context) {
        super(context);
    }

    public W_1_NView(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    public W_1_NView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_1_NView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_w_1_n;
    }

    @Override
    protected void findViews() {
        cover1 = findViewById(R.id.iv_img_1);
        title1 = findViewById(R.id.tv_title_1);
        play1 = findViewById(R.id.tv_play_1);

        findViewById(R.id.layout_card_1).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_card_1), this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.layout_card_1) {
            // super.onClick runs for every click; only the card container id then forwards the
            // chip's entry.
            notifyItemClick(view, data.chip.getEntry());
        }
    }

    @Override
    public void bindData(int i, SingleChipItem data) {
        this.data = data;
        setTextOrHide(title1, data.chip.title);
        setTextOrHide(play1, data.chip.subtitle);
        // Uses the 2:1 loading placeholder with the wide-card size arguments.
        loadImage(cover1, data.chip.link, 8, 336, 168, R.mipmap.jaltalor_loading_img_2_to_1);
    }

    @Override
    public void onExposed(View view, long timestamp) {
        // Exposure is reported under "w_1_n" with the single chip's entry.
        traceItem(view, 1, "w_1_n", data.chip.getEntry(), timestamp);
    }
}
