/*
 * Shows a banner row on a dynamic page. getLayoutId supplies the layout, findViews keeps the
 * MZBannerView, and initListeners then registers a page click listener built with this row.
 * bindData stores the entity, hands its image paths to the banner as pages built through
 * BannerImageHolder, and starts the banner. setBannerBgColor paints a padding view and the banner
 * with one color.
 */
package com.jaltalor.platform.dynamicpage.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.banner.MZBannerView;
import com.jaltalor.platform.dynamicpage.banner.holder.BannerViewHolder;
import com.jaltalor.platform.dynamicpage.model.BannerEntity;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.DensityUtils;

/**
 * Dynamic-page row that shows the image URLs of a BannerEntity as pages of an MZBannerView.
 */
public class BannerView extends BaseView implements ItemBindable<BannerEntity>, SortableItem {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_banner;
    }

    /**
     * Assigned in findViews; initListeners and bindData both dereference it, so findViews must run
     * before either.
     */
    MZBannerView bannerView;

    @Override
    protected void findViews() {
        bannerView = findViewById(R.id.banner);
    }

    @Override
    protected void initListeners() {
        bannerView.setBannerPageClickListener(new BannerClickListener(this));
    }

    BannerEntity item;

    @Override
    public void bindData(int position, BannerEntity item) {
        // item must not be null, because its bannerImgPaths is read on the next line.
        this.item = item;
        // Each string in bannerImgPaths becomes the data of one page, matching the String that
        // BannerImageHolder binds.
        bannerView.setPages(item.bannerImgPaths, new BannerHolderCreator(this));
        bannerView.start();
    }

    /**
     * One color goes to both the padding view and the banner, so the two blend into a single
     * block.
     */
    public void setBannerBgColor(int bgColor) {
        View view = findViewById(R.id.view_padding);
        view.setBackgroundColor(bgColor);
        bannerView.setBannerBgColor(bgColor);
    }


    /**
     * Builds one banner page. createView makes the view and keeps its ImageView in a field that
     * bindData later fills, so createView must run first on the same holder.
     */
    public static class BannerImageHolder implements BannerViewHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            FrameLayout view = new FrameLayout(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image fills the frame except for a 5dp gap at each side, and FIT_XY stretches it
            // to that box whatever its aspect ratio.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = DensityUtils.dp2px(5.0F);
            params.rightMargin = DensityUtils.dp2px(5.0F);
            view.addView(imageView, params);
            // A logo badge is added after the image, so it is drawn on top of it near the top-left
            // corner.
            ImageView bannerHint = new ImageView(context);
            bannerHint.setBackgroundResource(R.drawable.jaltalor_shape_bg_banner_logo);
            bannerHint.setImageResource(R.mipmap.jaltalor_banner_icon_logo);
            bannerHint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bannerHint.setPadding(DensityUtils.dp2px(10.0F), DensityUtils.dp2px(5.0F), DensityUtils.dp2px(10.0F), DensityUtils.dp2px(5.0F));
            FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintLp.leftMargin = DensityUtils.dp2px(5.0F);
            hintLp.leftMargin = DensityUtils.dp2px(5.0F);
            hintLp.topMargin = DensityUtils.dp2px(7.0F);
            view.addView(bannerHint, hintLp);
            return view;
        }

        /**
         * Loads this page's path string into the ImageView through BaseView.loadImage and shows
         * the loading placeholder resource while the image arrives.
         */
        @Override
        public void bindData(Context context, int position, String data) {
            //数据绑定
            BaseView.loadImage(imageView, data, 9, 335, 134, R.mipmap.jaltalor_loading_img_2_to_1);
        }
    }

    /**
     * Sort position given through SortableItem; it is only stored and returned here.
     */
    private int sourceSort;

    @Override
    public void setSourceSort(int sourceSort) {
        this.sourceSort = sourceSort;
    }

    public int getSourceSort() {
        return sourceSort;
    }
}
