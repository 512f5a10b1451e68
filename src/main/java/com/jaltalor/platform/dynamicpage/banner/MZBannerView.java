package com.jaltalor.platform.dynamicpage.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.dynamicpage.banner.holder.BannerHolderFactory;
import com.jaltalor.platform.dynamicpage.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager based banner. setPages gives it the page data and the holder factory; start() turns
 * the pages automatically every few seconds until pause(). With looping on (the default) and more
 * than one page, paging wraps around in both directions. A touch pauses the turning until the
 * finger is lifted.
 */
public class MZBannerView<T> extends RelativeLayout {
    /**
     * Looping pages are laid out this many times over, starting from the middle.
     */
    private static final int LOOP_FACTOR = 500;

    private ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private final List<T> pages = new ArrayList<>();
    private BannerPageClickListener pageClickListener;
    private boolean canLoop = true;
    private boolean running;
    private int delayedTime = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (!running || viewPager == null || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                // Without looping, the last page turns back to the first.
                viewPager.setCurrentItem(adapter.getStartItem(), false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, delayedTime);
        }
    };

    public MZBannerView(@NonNull Context context) {
        super(context);
        init();
    }

    public MZBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MZBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        viewPager = new ViewPager(getContext());
        viewPager.setOffscreenPageLimit(3);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the pages. Turning stops; call start() again to resume it.
     */
    public void setPages(List<T> data, BannerHolderFactory holderFactory) {
        pause();
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        adapter = new BannerPagerAdapter(holderFactory);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(adapter.getStartItem(), false);
    }

    /**
     * Takes effect on the next setPages.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void setBannerBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Starts turning the pages. Does nothing before setPages or with a single page.
     */
    public void start() {
        if (adapter == null || pages.size() <= 1) {
            return;
        }
        handler.removeCallbacks(loopTask);
        running = true;
        handler.postDelayed(loopTask, delayedTime);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(loopTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (running) {
                    handler.removeCallbacks(loopTask);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (running) {
                    handler.removeCallbacks(loopTask);
                    handler.postDelayed(loopTask, delayedTime);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the running flag, so the turning picks up again when the view comes back.
        handler.removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(loopTask);
            handler.postDelayed(loopTask, delayedTime);
        }
    }

    /**
     * 页面点击回调; position is the index in the list given to setPages.
     */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private final BannerHolderFactory holderFactory;
        private final boolean looping;

        BannerPagerAdapter(BannerHolderFactory holderFactory) {
            this.holderFactory = holderFactory;
            this.looping = canLoop && pages.size() > 1;
        }

        int getStartItem() {
            if (!looping) {
                return 0;
            }
            // The middle block, aligned so that it begins with page 0.
            int middle = getCount() / 2;
            return middle - middle % pages.size();
        }

        @Override
        public int getCount() {
            return looping ? pages.size() * LOOP_FACTOR : pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int realPosition = position % pages.size();
            BannerViewHolder<T> holder = holderFactory.createHolder();
            View view = holder.createView(container.getContext());
            holder.bindData(container.getContext(), realPosition, pages.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v, realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
