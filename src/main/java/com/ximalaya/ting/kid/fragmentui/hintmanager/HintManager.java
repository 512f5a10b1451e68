/*
 * Collects highlight entries and shows them over an anchor view, which defaults to the Activity's
 * content view. The first show() registers a one-shot global layout listener, so hints are placed
 * only after the next layout pass. layoutHints then wraps the anchor in a PartHintLayout, or
 * reuses one already there, copies the manager's settings into it and shows the hints. Settings
 * therefore take effect only when show() runs, and addHighlight needs an anchor, so a non-Activity
 * context must call setAnchor first.
 */
package com.ximalaya.ting.kid.fragmentui.hintmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ximalaya.ting.kid.fragmentui.R;

import java.util.ArrayList;
import java.util.List;

public class HintManager implements ViewTreeObserver.OnGlobalLayoutListener {
    //部分高亮时布局
    private HintLayout layout;
    private boolean lookupDisabled;
    private IHintCallback callback;
    private boolean removeManually;

    private Context context;
    private View anchor;
    /**
     * Guards onGlobalLayout so the layout callback does nothing until show() has been called.
     */
    private boolean started = false;
    private boolean next;
    private List<HighlightEntry> entries = new ArrayList<>();
    private boolean hintInvisible;

    private boolean interruptClick;

    private HintManager(Context context) {
        if (context instanceof Activity) {
            this.context = context;
            anchor = ((Activity) context).findViewById(android.R.id.content);
        }

    }

    /**
     * 创建实例；context 为 Activity 时以其内容视图作为锚点。
     */
    public static HintManager create(Context context) {
        return new HintManager(context);
    }

    private void checkAnchor() {
        if (anchor == null) {
            throw new IllegalArgumentException("anchor can not be null.");
        }
    }

    private void addLayoutListener() {

        anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void layoutHints() {

        // With no entries, nothing is wrapped or shown and the anchor stays where it is.
        if (entries.isEmpty()) {
            return;
        }
        for (HighlightEntry entry : entries) {
            entry.anchor = anchor;
        }
        HintLayout layout = this.layout;
        // Looks inside the anchor for an overlay left by an earlier manager, found by its id,
        // before creating a new one.
        if (layout == null && !lookupDisabled) {
            layout = anchor.findViewById(R.id.high_light_view);
        }
        boolean cached = layout != null;
        if (!cached) {
            layout = new PartHintLayout(context != null ? context : anchor.getContext(), entries, next);
            layout.setId(R.id.high_light_view);
        } else {
            layout.setHighLightViews(entries);
            layout.setNext(next);
        }
        layout.setHintCallback(callback);
        // Hint margins can be negative or run past the edges, for example with OUT_LEFT, so
        // clipping is turned off to keep such hints drawn.
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        layout.setRemoveManually(removeManually);
        layout.setInterruptClick(interruptClick);
        layout.setHintInvisible(hintInvisible);

        if (!cached) {
            // The anchor must leave its parent before it can be added to the layout, since a view
            // has only one parent. The layout then takes the anchor's old layout params, so the
            // overlay fills the same slot with the content beneath the hints.
            ViewGroup parent = (ViewGroup) anchor.getParent();
            if (parent.getChildCount() == 1) {
                parent.removeAllViews();
            } else {
                parent.removeView(anchor);
            }
            layout.addView(anchor);
            parent.addView(layout, anchor.getLayoutParams());
        }

        this.layout = layout;
        layout.showHints();
    }

    private void removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public HintManager addHighlight(View target, int layoutResId, HintPosition hintPosition) {
        checkAnchor();
        if (target != null) {
            HighlightEntry entry = new HighlightEntry();
            entry.layoutResId = layoutResId;
            entry.target = target;
            entry.position = null == hintPosition ? HintPosition.defaultPosition() : hintPosition;
            entries.add(entry);
        }
        return this;
    }

    public HintManager setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public void refresh() {
        if (null != layout) {
            layout.refresh();
        }
    }

    public void setHintsVisibility(int visibility) {
        // Stored so that a layout created later still starts with hidden hints; any value other
        // than INVISIBLE, including GONE, counts as visible.
        hintInvisible = visibility == View.INVISIBLE;
        if (layout != null) {
            layout.setHintsVisibility(visibility);
        }
    }

    public HintManager setHintCallback(IHintCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        started = true;
        // The first call waits for the next layout pass; later calls refresh the existing layout,
        // then push the settings again and show the hints.
        if (layout == null) {
            addLayoutListener();
        } else {
            layout.refresh();
            layoutHints();
        }
    }



    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps this callback one-shot on API 16 and later, so later layout
        // passes do not wrap the anchor or show hints again.
        removeLayoutListener();
        if (started) {
            layoutHints();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * isShow gets a 1-based entry index and the entry's position data, and returning false skips
     * that entry; hasShow follows once the hint view is added.
     */
    public interface IHintCallback {
        boolean isShow(int index, Object data);
        void hasShow(int index, Object data);
    }

    /**
     * rect is filled when the hint is positioned and is later used for touch hit tests; anchor is
     * set by layoutHints before any hint is shown.
     */
    public static class HighlightEntry {
        public View target;
        public int layoutResId;
        public HintPosition position;
        public Rect rect;
        public View anchor;
    }
}
