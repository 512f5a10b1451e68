/*
 * Item-click callback with two wrappers that throttle clicks through ClickFilter.
 * GuardedItemClickListener filters before calling its abstract handleItemClick.
 * ForwardingItemClickListener filters before passing the click to a delegate, unless that delegate
 * is already guarded, so each click goes through the filter once rather than twice.
 */
package com.ximalaya.ting.kid.listener;

import com.jaltalor.platform.utils.ClickFilter;

public interface OnItemClickListener<T> {

    void onItemClick(T t);

    abstract class GuardedItemClickListener<T> implements OnItemClickListener<T> {

        public abstract void handleItemClick(T t);

        @Override
        public final void onItemClick(T t) {
            // The filter is asked with no view.
            if (ClickFilter.getInstance().allowClick(null)) {
                handleItemClick(t);
            }
        }

    }

    class ForwardingItemClickListener<T> implements OnItemClickListener<T> {

        private final OnItemClickListener<T> delegate;

        public ForwardingItemClickListener(OnItemClickListener<T> delegate) {
            this.delegate = delegate;
        }

        private void notifyDelegate(T t) {
            // With a null delegate every click is silently dropped.
            if (delegate != null) {
                delegate.onItemClick(t);
            }
        }

        @Override
        public final void onItemClick(T t) {
            // a guarded delegate already filters clicks itself
            if (delegate instanceof GuardedItemClickListener) {
                notifyDelegate(t);
            } else if (ClickFilter.getInstance().allowClick(null)) {
                notifyDelegate(t);
            }
        }
    }

}
