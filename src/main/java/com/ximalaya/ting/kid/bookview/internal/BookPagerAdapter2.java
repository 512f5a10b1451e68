/*
 * Abstract base for a page adapter that a pager uses to create, show and destroy page views by
 * position. Subclasses supply the count, the views and the match between a view and its object.
 * Data changes go through a DataSetObservable to the registered observers. Each update pass is
 * bracketed by startUpdate and finishUpdate, which forward to hooks that subclasses can override.
 */
package com.ximalaya.ting.kid.bookview.internal;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BookPagerAdapter2 {

    /**
     * Holds the registered observers; notifyDataSetChanged calls onChanged on each one still
     * registered.
     */
    private DataSetObservable observable;

    public BookPagerAdapter2() {
        observable = new DataSetObservable();
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract int getCount();

    public int getItemPosition(Object object) {
        return -1;
    }

    public float getPageWidth(int position) {
        return 1f;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public void startUpdate(ViewGroup container) {
        onStartUpdate(container);
    }

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Null means there is no adapter state to save, and restoreState ignores whatever it is given.
     */
    public Parcelable saveState() {
        return null;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void finishUpdate(ViewGroup container) {
        onFinishUpdate(container);
    }

    public void onStartUpdate(View container) {

    }

    public void onFinishUpdate(View container) {

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
