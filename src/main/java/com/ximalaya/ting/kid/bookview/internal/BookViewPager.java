/*
 * Puts a BookPagerAdapter2 behind ViewPager's own adapter type through a private bridge, and lets
 * touch handling be switched off. While scrolling is disabled both touch hooks return false, so
 * the pager neither intercepts events from its pages nor handles drags itself. setCurrentItem is
 * not overridden, so page changes made in code still go through.
 */
package com.ximalaya.ting.kid.bookview.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager under a BookView. It shows the pages of a BookPagerAdapter2 and can stop following
 * the finger while scrolling is disabled.
 */
public class BookViewPager extends ViewPager {

    /**
     * Receives each page's position, from -1 (left of the screen) to 1 (right of the screen).
     */
    public interface PageTransformer extends ViewPager.PageTransformer {
    }

    private boolean scrollEnabled = true;

    public BookViewPager(@NonNull Context context) {
        super(context);
    }

    public BookViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call makes a new bridge, which registers one more observer on the given adapter; null
     * clears the pager's adapter.
     */
    public void setBookAdapter(BookPagerAdapter2 adapter) {
        setAdapter(adapter == null ? null : new AdapterBridge(adapter));
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the child pages to receive the whole gesture, taps included.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so ViewPager's own touch handling, and the drag state it keeps,
        // is skipped entirely while disabled.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /**
     * Hands every PagerAdapter call to the book adapter, and passes its data changes on.
     */
    private static class AdapterBridge extends PagerAdapter {

        private final BookPagerAdapter2 adapter;

        AdapterBridge(BookPagerAdapter2 adapter) {
            this.adapter = adapter;
            // When the book adapter reports a change, the bridge tells ViewPager, which then asks
            // again for getCount and getItemPosition.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // ViewPager uses this after a data change to keep, move or drop each page:
            // POSITION_UNCHANGED, a new index or POSITION_NONE.
            return adapter.getItemPosition(object);
        }

        @Override
        public float getPageWidth(int position) {
            // A width of 1 fills the pager; smaller values leave part of the neighbouring page in
            // view.
            return adapter.getPageWidth(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The returned object is the key ViewPager later passes to isViewFromObject,
            // destroyItem and setPrimaryItem, so the book adapter must accept its own return
            // values there.
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            // Saved and restored state pass through unchanged, so the book adapter decides what
            // survives a configuration change.
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
