/*
 * Builds the image pages of a looping banner pager once, in the constructor, and reuses those same
 * views as the pager attaches and detaches them. With more than one banner, the page list is
 * padded with a page at each end so scrolling can wrap. Every page's view is tagged with the index
 * of the real banner it stands for. A click reads that tag and reports the index, plus the banner
 * from the original list, to the listener set through setOnBannerClickListener. The count getters
 * report the real banner count, not the padded page count.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.column.Banner;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.widget.WatermarkImageView;
import com.ximalaya.ting.kid.widget.banner.BannerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private View.OnClickListener itemClickListener;
    private List<View> pageViews;
    private final List<Banner> banners;
    /**
     * Number of real banners, excluding the two padding pages; stays 0 when the list is null or
     * empty.
     */
    private int realCount;
    private BannerView.OnBannerClickListener onBannerClickListener;

    public BannerPagerAdapter(Context context, List<Banner> banners) {
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the real banner index set in createPageViews, so a padding page
                // reports the real banner it maps to.
                int index = (Integer) v.getTag(R.id.glideIndexTag);
                Banner banner = BannerPagerAdapter.this.banners.get(index);
                if (BannerPagerAdapter.this.onBannerClickListener != null)
                    BannerPagerAdapter.this.onBannerClickListener.onClick(index, banner);
            }
        };
        this.context = context;
        this.banners = banners;
        this.pageViews = createPageViews(banners);
    }

    private List<View> createPageViews(List<Banner> banners) {
        List<Banner> list;
        List<View> result;
        // A null or empty list yields no views, which getCount turns into zero pages.
        if (banners != null && banners.size() != 0) {
            realCount = banners.size();
            list = new ArrayList<>(banners);
            result = new ArrayList<>();
            // 首尾各补一页，用于循环滚动
            if (realCount > 1) {
                Banner lastBanner = list.get(list.size() - 1);
                Banner firstBanner = list.get(0);
                list.add(0, new Banner(lastBanner.type, lastBanner.action, lastBanner.imageUrl, lastBanner.videoObject, lastBanner.dataTrackId, lastBanner.dataTrackType));
                list.add(new Banner(lastBanner.type, firstBanner.action, firstBanner.imageUrl, lastBanner.videoObject, firstBanner.dataTrackId, firstBanner.dataTrackType));
            }

            for (int i = 0; i < list.size(); ++i) {
                // Maps page i back to its real banner. For 3 banners the 5 pages map to 2, 0, 1,
                // 2, 0; for one banner the single page maps to realCount - 1 = 0.
                int index = 0;
                if (i == 0) {
                    index = realCount - 1;
                } else if (i == list.size() - 1) {
                    index = 0;
                } else {
                    index = i - 1;
                }

                Banner banner = list.get(i);
                WatermarkImageView iv = new WatermarkImageView(context);
                // 16:9 aspect ratio, scaled to fit, with 8dp rounded corners.
                iv.setAspectRatio(1.7777778F);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setCropToPadding(true);
                iv.setRadius(DensityUtil.dpToPx(context, 8.0F));
                // Without an image URL, the placeholder drawable is loaded as the image itself.
                if (!TextUtils.isEmpty(banner.imageUrl)) {
                    GlideImageLoader.GlideBuild build = GlideImageLoader.forView(iv);
                    build.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(banner.imageUrl, 1f));
                    build.placeholder(R.drawable.bg_banner_place_holder);
                    build.into(iv);
                } else {
                    GlideImageLoader.GlideBuild build = GlideImageLoader.forView(iv);
                    build.setResourceId(R.drawable.bg_banner_place_holder);
                    build.placeholder(R.drawable.bg_banner_place_holder);
                    build.into(iv);
                }

                result.add(iv);
                iv.setTag(R.id.glideIndexTag, index);
                iv.setOnClickListener(new GuardedClickListener(itemClickListener));
            }
            return result;
        } else {
            return null;
        }
    }

    public int getBannerCount() {
        return this.realCount;
    }

    public void setOnBannerClickListener(BannerView.OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pageViews and is re-added as-is by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pageViews == null ? 0 : this.pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An out-of-range position falls back to the first page, after which the modulo leaves it
        // unchanged.
        if (position < 0 || position >= this.pageViews.size()) {
            position = 0;
        }

        position %= this.pageViews.size();
        container.addView(this.pageViews.get(position));
        return this.pageViews.get(position);
    }

    /**
     * Same value as getBannerCount and getRealCount: the real banners, not getCount's padded page
     * count.
     */
    public int getIndicatorCount() {
        return this.realCount;
    }

    public int getRealCount() {
        return this.realCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
