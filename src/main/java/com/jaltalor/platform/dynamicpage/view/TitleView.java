/*
 * Header row for a CardItem. bindData shows the title, the optional icon and the "more" subtitle.
 * Clicks on the subtitle or its arrow forward the card's entry through notifyItemClick. Exposure
 * of the title block is traced as page type 2 with an empty source. Views are found during
 * BaseView construction, before bindData stores the item.
 */
package com.jaltalor.platform.dynamicpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.card.CardItem;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.skin.view.SkinImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

public class TitleView extends BaseView implements ItemBindable<CardItem>, ExposureListener.ExposureCallback {
    private SkinImageView cardLeftIcon;
    private TextView cardLeftText;
    private TextView cardRightText;
    private View moreIcon;
    private CardItem data;

    public TitleView(Context context, ClickTrackListener listener) {
        super(context, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_title;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        cardLeftIcon = findViewById(R.id.iv_card_left);
        cardLeftText = findViewById(R.id.tv_card_left);
        cardRightText = findViewById(R.id.tv_card_right);
        // Only the subtitle and the more arrow get this view as click listener, so onClick handles
        // just those two.
        cardRightText.setOnClickListener(this);
        moreIcon = findViewById(R.id.iv_more_icon);
        moreIcon.setOnClickListener(this);

        View view = findViewById(R.id.ll_subject_title);
        // Registers only if the title block implements ExposureListener.
        setExposureCallback(view, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cardRightText || v == moreIcon) {
            notifyItemClick(v, data.getEntry());
        }
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(int dataType, CardItem data) {
        this.data = data;
        setTextOrHide(cardLeftText, data.title);
        setTextOrHide(cardRightText, data.subtitle);
        // The arrow follows the subtitle: with no "more" text there is no arrow.
        moreIcon.setVisibility(TextUtils.isEmpty(data.subtitle) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(data.icon)) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(getContext());
            builder.setUrl(data.icon);
            builder.placeholder(R.drawable.pic_home_title_catclaw);
            builder.error(R.drawable.pic_home_title_catclaw);
            // Loads through the context, with one fallback drawable for both loading and errors,
            // and caches on disk.
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
            builder.into(cardLeftIcon);
        } else {
            // Clearing the drawable keeps a reused view from showing the previous card's icon.
            cardLeftIcon.setImageDrawable(null);
        }
    }

    @Override
    public void onExposed(View v, long exposureDuration) {
        // A null item passes a null detail, which traceItem skips.
        traceItem(v, 2, "", data != null ? data.getEntry() : null, exposureDuration);
    }
}
