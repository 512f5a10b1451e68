package com.ximalaya.ting.kid.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.kid.adapter.BannerPagerAdapter;
import com.ximalaya.ting.kid.domain.model.column.Banner;

import java.util.List;

/**
 * Banner carousel. The pager adapter pads the banners with a copy at each end; when a copy is
 * reached the pager jumps without animation to the real page it mirrors, so scrolling wraps
 * around. While auto-scroll is on, the next page is shown every few seconds unless the user is
 * dragging.
 */
public class BannerView extends FrameLayout {

    public interface OnBannerClickListener {
        /**
         * @param position index of the banner in the list given to setData
         */
        void onClick(int position, Banner banner);
    }

    private static final long AUTO_SCROLL_INTERVAL = 5000L;

    private final ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private OnBannerClickListener bannerClickListener;
    private boolean autoScroll;
    private boolean dragging;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getRealCount() > 1 && !dragging) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            scheduleAutoScroll();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    wrapAround();
                }
            }
        });
    }

    /**
     * On the leading copy (page 0) jump to the last real page; on the trailing copy jump to the
     * first real page, which sits at page 1.
     */
    private void wrapAround() {
        if (adapter == null || adapter.getRealCount() <= 1) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            viewPager.setCurrentItem(adapter.getRealCount(), false);
        } else if (current == adapter.getCount() - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    public void setData(Context context, List<Banner> banners) {
        adapter = new BannerPagerAdapter(context, banners);
        adapter.setOnBannerClickListener(bannerClickListener);
        viewPager.setAdapter(adapter);
        // With more than one banner the first real page follows the leading copy.
        viewPager.setCurrentItem(adapter.getRealCount() > 1 ? 1 : 0, false);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
        if (adapter != null) {
            adapter.setOnBannerClickListener(listener);
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleAutoScroll();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(autoScrollTask);
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScrollTask);
        if (autoScroll && isAttachedToWindow()) {
            postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
