/*
 * Renders a card with an image carousel and a set of navigation entries, both built from one
 * BannerEntity. bindData passes the image paths to the MZBannerView pager, then rebuilds the
 * navigation area through renderNav. renderNav lays the items out as two-row columns and, for an
 * odd count, adds one full-height item at the end. Taps on a banner page and taps on a navigation
 * item are both reported through notifyItemClick with that item's entry. The corner-marker map
 * must be set through setNavCornerConfig before bindData, because each navigation item reads it
 * while it is being bound.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltalor.platform.dynamicpage.banner.MZBannerView;
import com.jaltalor.platform.dynamicpage.banner.holder.BannerViewHolder;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.BannerEntity;

import java.util.List;
import java.util.Map;

public class BannerView extends BaseView implements ItemBindable<BannerEntity> {
    private MZBannerView bannerPager;
    /**
     * Last card bound with non-empty image paths; the page-click listener reads it to turn a pager
     * position into an entry.
     */
    private BannerEntity bannerData;
    private LinearLayout navLayout;
    /**
     * Title-to-marker-text map handed to every navigation item in bindNavItem; when null, each
     * item clears its marker.
     */
    private Map<String, String> navCornerConfig;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_banner;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        navLayout = findViewById(R.id.layout_nav);
        bannerPager = findViewById(R.id.viewpager);
        // The listener is attached once here, not in bindData, and reads bannerData at click time,
        // so it sees whichever card was bound last.
        bannerPager.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                if(bannerData != null && bannerData.bannerItems != null) {
                    // The pager position is used directly as an index into bannerItems, so each
                    // banner item is matched to its image by list position.
                    final BoundItem bannerItem = (BannerEntity.BannerItem) bannerData.bannerItems.get(position);
                    notifyItemClick(view, bannerItem.getEntry());
                }
            }
        });
    }

    @Override
    public void bindData(int position, BannerEntity cardData) {
        List<String> imagePaths = cardData.bannerImagePaths;
        // With no images the method returns before storing the card, so the previous pages,
        // bannerData and navigation items stay as they were.
        if(imagePaths == null || imagePaths.size() == 0)
            return;

        bannerData = cardData;
        // The factory returns a new holder on each call, which a holder that keeps a single view
        // per instance needs.
        bannerPager.setPages(cardData.bannerImagePaths, new com.jaltalor.platform.dynamicpage.banner.holder.BannerHolderFactory<BannerImageHolder>() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        });
        // Looping is off on devices DeviceUtils reports as low-end and on for all others; autoplay
        // is started in both cases.
        if(DeviceUtils.isLowEndDevice()) {
            bannerPager.setCanLoop(false);
        } else {
            bannerPager.setCanLoop(true);
        }
        bannerPager.start();

        renderNav(cardData.navigationItems);
    }

    private void renderNav(List<NavigationItem> items) {
        // Earlier children are cleared first, so binding a reused view again does not add a second
        // set of items.
        navLayout.removeAllViews();
        //最多放8个
        int totalCount = Math.min(items.size(), 8);
        int blockSize = 2;//按两行处理
        // Integer division makes columns of two and leaves any odd item for after the loop. For 7
        // items, colCount is 3 and the loop fills columns with indices (0,3), (1,4) and (2,5),
        // which leaves index 6.
        int colCount = totalCount / blockSize;
        Log.i("BanTAG", "renderNav " + totalCount + ", "+blockSize+", "+colCount);
        for(int col=0; col<colCount; col++) {
            LinearLayout blockLayout = new LinearLayout(getContext());
            blockLayout.setClipChildren(false);
            blockLayout.setOrientation(LinearLayout.VERTICAL);
            for(int row=0; row < blockSize; row++) {
                // The top row takes the first colCount items and the bottom row takes the next
                // colCount. For 8 items colCount is 4, so column 1 holds indices 1 and 5.
                final NavigationItem navigationItem = items.get(col + row*colCount);
                final NavItemView navItemView = new NavItemView(getContext());
                bindNavItem(navItemView, navigationItem);
                // Height 0 with weight 1 gives the two rows equal halves of the column.
                blockLayout.addView(navItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            // Width 0 with weight 1 shares the width equally among all columns, including the
            // full-height item added below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            navLayout.addView(blockLayout, params);
        }
        //不整除时，最后一个用跨行布局
        if(totalCount % 2 > 0) {
            // totalCount - 1 is the only capped index the loop skipped. For 5 items colCount is 2,
            // the loop uses indices 0 to 3, and item 4 is placed here.
            CrossNavItemView navItemView = new CrossNavItemView(getContext());
            bindNavItem(navItemView, items.get(totalCount-1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            navLayout.addView(navItemView, params);
        }
    }

    /**
     * The config is set before bindData because NavItemView.bindData reads it to choose the
     * marker. The click reports the entry of the item captured for this view.
     */
    private NavItemView bindNavItem(NavItemView navItemView, final NavigationItem navigationItem) {
        navItemView.setNavCornerConfig(navCornerConfig);
        navItemView.bindData(0, navigationItem);
        navItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, navigationItem.getEntry());
            }
        });
        return navItemView;
    }

    public void setNavCornerConfig(Map<String, String> navCornerConfig) {
        this.navCornerConfig = navCornerConfig;
    }

    /**
     * Binds the same way as NavItemView but inflates the cross layout, and it hides the name text
     * when the title is null or empty.
     */
    public class CrossNavItemView extends NavItemView {
        public CrossNavItemView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_item_dynpage_nav_item_block_cross;
        }

        @Override
        public void bindData(int position, NavigationItem item) {
            super.bindData(position, item);
            nameText.setVisibility(TextUtils.isEmpty(item.title) ? GONE : VISIBLE);
        }
    }

    /**
     * Keeps the view made in createView() for use in bindData(), so each page needs its own holder. The factory in
     * bindData creates a new one on every call.
     */
    public static class BannerImageHolder implements BannerViewHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_item_view, null);
            return imageView;
        }

        @Override
        public void bindData(Context context, int position, String imgUrl) {
            loadImage(imageView,imgUrl,8,240,100, R.mipmap.jaltalor_loading_img_2_to_1);
        }
    }

}
