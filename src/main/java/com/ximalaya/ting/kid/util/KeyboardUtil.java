/*
 * Keeps the activity's fragment container above the soft keyboard by padding its bottom with the
 * keyboard height. attach registers a global layout listener on the decor view, and each layout
 * pass compares the content view's measured height with the bottom of the visible window frame.
 * Padding is updated, and an optional callback told the new padding, only when the height changes.
 * release resets the padding, unregisters the listener and drops the callback.
 */
package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miroria.pad.tingkid.R;

public class KeyboardUtil {

    private View rootView;
    private View fragmentContainer;

    public KeyboardUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        // The activity's layout must already contain R.id.fragment_container, since every layout
        // pass and release use this view.
        fragmentContainer = activity.findViewById(R.id.fragment_container);
    }

    public void release() {
        fragmentContainer.setPadding(0, 0, 0, 0);
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        if (callback != null) {
            callback = null;
        }
    }

    public void attach() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            View child = rootView.findViewById(android.R.id.content);
            // For example, a content height of 1200 and a visible bottom of 800 give 400; a
            // negative difference is clamped to 0.
            int recordHeight = child.getMeasuredHeight() - r.bottom;
            int keyboardHeight = Math.max(recordHeight, 0);
            if (keyboardHeight != 0) {
                // Padding is set, and the callback fired, only on a change, so repeated layout
                // passes do not call setPadding again.
                if (fragmentContainer.getPaddingBottom() != keyboardHeight) {
                    fragmentContainer.setPadding(0, 0, 0, keyboardHeight);
                    if (callback != null) {
                        callback.onGlobalLayout(0, 0, 0, keyboardHeight);
                    }
                }
            }
            else {
                if (fragmentContainer.getPaddingBottom() != 0) {
                    fragmentContainer.setPadding(0, 0, 0, 0);
                    if (callback != null) {
                        callback.onGlobalLayout(0, 0, 0, keyboardHeight);
                    }
                }
            }
        }
    };

    private OnGlobalLayoutListenerCallBack callback;

    public void setCallback(OnGlobalLayoutListenerCallBack callback) {
        this.callback = callback;
    }

    public interface OnGlobalLayoutListenerCallBack{
        void onGlobalLayout(int left, int top, int right, int bottom);
    }
}
