/*
 * Renders one ChipLabelItem as a small card with a cover, title, subtitle and resource-type icon,
 * inside the layout that BaseView inflates from getLayoutId. findViews registers the root layout
 * for both the click handler and the exposure callback. bindData stores the item in data, and
 * onClick and onExposed later read data.getEntry(), so bindData must have run before either of
 * them fires. A click forwards the entry through notifyItemClick, and an exposure reports it to
 * traceItem under the name "l_small_1".
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.ChipLabelItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;

public class L_Small_1View extends BaseView implements ItemBindable<ChipLabelItem>, ExposureListener.ExposureCallback {

    private TextView titleView;
    private TextView descView;
    private TagRateImageView coverImage;
    private ImageView resTypeView;

    /**
     * Last bound item; it is null until bindData runs, and both onClick and onExposed read it.
     */
    private ChipLabelItem data;

    public L_Small_1View(Context context) {
        super(context);
    }

    public L_Small_1View(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    public L_Small_1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_Small_1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_l_small_1;
    }

    @Override
    protected void findViews() {
        coverImage = findViewById(R.id.iv_img);

        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);

        resTypeView = findViewById(R.id.iv_album_res_type_1);

        // The same root view is both the click target and the exposure target, so one bound item
        // feeds both paths.
        findViewById(R.id.layout_l_big_1_root).setOnClickListener(this);

        setExposureCallback(findViewById(R.id.layout_l_big_1_root), this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.layout_l_big_1_root) {
            // super.onClick runs for every click; only the root id goes on to produce an item
            // click.
            notifyItemClick(view, data.getEntry());
        }
    }

    @Override
    public void bindData(int i, ChipLabelItem data) {
        this.data = data;
        setTextOrHide(titleView, data.title);
        setTextOrHide(descView, data.subtitle);

        // This card takes its type icon from getIconRes, while the W_ cards call getCachedIconRes.
        setImageOrHide(resTypeView, data.getIconRes());

        coverImage.setTagResId(data.getLabelRes());
        // The cover is loaded through the static BaseView helper with the 1:1 loading placeholder.
        BaseView.loadImage(coverImage, data.link, 8, 60, 60, R.mipmap.jaltalor_loading_img_1_to_1);
    }

    @Override
    public void onExposed(View view, long timestamp) {
        // Reads data with no null check, so it depends on the card having been bound before it is
        // exposed.
        traceItem(view, 1, "l_small_1", data.getEntry(), timestamp);
    }
}
