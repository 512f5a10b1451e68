/*
 * Places inflated hint views next to their targets over the wrapped content, and advances or
 * clears them on taps. showHints either adds every entry the callback allows or, in one-at-a-time
 * mode, shows the next allowed entry through showNextHint. Each hint is positioned by
 * computeLayoutParams, which also stores the target's rectangle on its entry. dispatchTouchEvent
 * checks a press and its release against those rectangles and calls refresh, which moves to the
 * next hint or removes them all. A fixed tag tells hint views apart from the wrapped content.
 */
package com.ximalaya.ting.kid.fragmentui.hintmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PartHintLayout extends HintLayout {

    /**
     * Scratch array that computeLayoutParams reuses for the target's left and top.
     */
    private int[] windowLocation = new int[2];
    /**
     * Whether the last ACTION_DOWN landed inside a highlight; a release counts only when both ends
     * are inside.
     */
    private boolean pressedInside;

    public PartHintLayout(Context context) {
        super(context);
    }

    public PartHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartHintLayout(Context context, List<HintManager.HighlightEntry> highlightViews, boolean next) {
        super(context, highlightViews, next);
    }

    private void showNextHint() {
        if (null == highlightViews) {
            return;
        }

        // An out-of-range index restarts at the first entry. An index equal to the size means
        // every entry has been passed, so the last hint is removed and nothing more is shown.
        if (currentIndex < 0 || currentIndex > highlightViews.size()) {
            currentIndex = 0;
        } else if (currentIndex == highlightViews.size()) {
            removeHintViews();
            return;
        }

        boolean bShow = true;

        // Skips entries the callback rejects. For example, with three entries starting at index 0,
        // isShow(1) false and isShow(2) true shows the second entry and leaves currentIndex at 2.
        // Without a callback, the first entry tried is shown.
        do {
            currentEntry = highlightViews.get(currentIndex);
            if (null != callback) {
                bShow = callback.isShow(currentIndex + 1, currentEntry.position.getData());
            }
            currentIndex++;

            if (bShow) {
                break;
            }
        } while (currentIndex < highlightViews.size());

        // The previous hint is removed even when no later entry is allowed, which ends the
        // sequence.
        removeHintViews();

        if (!bShow) {
            return;
        }

        addHintView(currentEntry);

        if (callback != null) {
            // currentIndex is already one past the shown entry, so this is its 1-based index, the
            // same number isShow received.
            callback.hasShow(currentIndex, currentEntry.position.getData());
        }
    }

    private void addHintView(HintManager.HighlightEntry entry) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with this as parent, but without attaching, gives FrameLayout params from the
        // XML, which computeLayoutParams casts and fills in.
        View hintView = layoutInflater.inflate(entry.layoutResId, this, false);
        hintView.setId(entry.layoutResId);
        // removeHintViews and setHintsVisibility find hint views by this tag, so the wrapped
        // content is never touched.
        hintView.setTag("HintLayout:HintView");
        LayoutParams layoutParams = computeLayoutParams(entry, hintView);
        addView(hintView, layoutParams);

        if (hintInvisible) {
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isPointInHighlight(int x, int y) {
        // One-at-a-time mode tests only the current entry; otherwise any entry's rectangle counts.
        // Entries not yet positioned have no rect and never match.
        if (next) {
            if (currentEntry != null && currentEntry.rect != null) {
                return currentEntry.rect.contains(x, y);
            }
        } else if (highlightViews != null) {
            for (int i = 0; i < highlightViews.size(); i++) {
                HintManager.HighlightEntry entry = highlightViews.get(i);
                if (entry != null && entry.rect != null && entry.rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int dpToPx(float value) {
        // Converts dp offsets to pixels using the screen density, truncating the result; for
        // example, 8dp at density 2 gives 16px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * 计算 child 相对 root 的区域。
     */
    private Rect computeHitRect(View root, View child) {
        if (null == root || null == child) {
            throw new IllegalArgumentException("parent or child cannot be null.");
        }

        View decorView = null;
        Context context = child.getContext();
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
        }
        Rect rect = new Rect();
        Rect tmpRect = new Rect();
        if (child == root) {
            child.getHitRect(rect);
            return rect;
        }

        View tmpView = child;
        // Adds up each view's left and top within its parent, walking upward until it reaches
        // root, the window's decor view or a view with no parent. For example, a target at (10,
        // 20) inside a container at (0, 100) under root gives left 10 and top 120. Right and
        // bottom come from the target's measured size.
        while ((tmpView != decorView) && (tmpView != root) && (tmpView != null)) {
            tmpView.getHitRect(tmpRect);
            if (!tmpView.getClass().equals("NoSaveStateFrameLayout")) {
                rect.left += tmpRect.left;
                rect.top += tmpRect.top;
            }

            tmpView = (View) tmpView.getParent();
            // When the next view is a page directly inside a ViewPager, that page is skipped and
            // the walk continues from the pager itself.
            if (tmpView != null && tmpView.getParent() != null && tmpView.getParent() instanceof ViewPager) {
                tmpView = (View) tmpView.getParent();
            }
        }
        rect.right = rect.left + child.getMeasuredWidth();
        rect.bottom = rect.top + child.getMeasuredHeight();
        return rect;
    }

    private void removeHintViews() {
        int count = getChildCount();

        // 倒序遍历，删除子 View 不会影响尚未检查的下标
        for (int i = count - 1; i >= 0; i--) {
            View childAt = getChildAt(i);
            if (childAt == null) {
                continue;
            }
            Object tag = childAt.getTag();
            if (tag instanceof String && "HintLayout:HintView".equals(tag)) {
                removeView(childAt);
            }
        }
    }

    @Override
    public void showHints() {
        if (next) {
            showNextHint();
        } else {
            // Adds every allowed entry at once and reports each through hasShow with its 1-based
            // index.
            for (int i = 0; i < highlightViews.size(); i++) {
                HintManager.HighlightEntry entry = highlightViews.get(i);

                boolean bShow = true;
                if (null != callback) {
                    bShow = callback.isShow(i + 1, entry.position.getData());
                }
                if (bShow) {
                    addHintView(entry);

                    if (callback != null) {
                        callback.hasShow(i + 1, entry.position.getData());
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // In one-at-a-time mode a refresh moves on to the next allowed hint; otherwise it clears
        // every hint.
        if (next) {
            showHints();
        } else {
            removeHintViews();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Either flag lets touches pass through unchanged, so manual removal or hidden hints
            // never advance the sequence.
            if (removeManually) {
                return super.dispatchTouchEvent(ev);
            }

            if (hintInvisible) {
                return super.dispatchTouchEvent(ev);
            }

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedInside = isPointInHighlight((int) ev.getX(), (int) ev.getY());
                    break;
                // A release refreshes only when the press also began inside a highlight, so a drag
                // that starts outside and ends inside does nothing.
                case MotionEvent.ACTION_UP:
                    if (pressedInside) {
                        if (isPointInHighlight(x, y)) {
                            refresh();
                            // The target saw the press but not the release, so a normal click on
                            // it does not fire.
                            if (interruptClick) return true;
                        }
                    }
            }

            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    protected LayoutParams computeLayoutParams(HintManager.HighlightEntry entry, View hintView) {
        View target = entry.target;
        measureChild(hintView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int hintHeight = hintView.getMeasuredHeight();
        int hintWidth = hintView.getMeasuredWidth();
        int targetHeight = target.getHeight();
        int targetWidth = target.getWidth();
        int[] location = windowLocation;

        // The rectangle is stored on the entry for later touch hit tests.
        Rect rect = computeHitRect(entry.anchor, entry.target);
        location[0] = rect.left;
        location[1] = rect.top;
        entry.rect = rect;

        LayoutParams layoutParams = (LayoutParams) hintView.getLayoutParams();

        HintPosition position = entry.position;
        // For example, with a target at left 100 and width 200 and an 80px hint, the margin before
        // the dp offset is 100 for LEFT, 220 for RIGHT, 300 for OUT_RIGHT, 20 for OUT_LEFT and 160
        // for CENTER_HORIZONTAL. Unknown codes keep the inflated margin.
        switch (position.getHorizontalAlign()) {
            case HintPosition.Builder.LEFT:
                layoutParams.leftMargin = location[0] + dpToPx(position.getXOffset());
                break;
            case HintPosition.Builder.RIGHT:
                layoutParams.leftMargin = location[0] + targetWidth - hintWidth + dpToPx(position.getXOffset());
                break;
            case HintPosition.Builder.OUT_LEFT:
                layoutParams.leftMargin = location[0] - hintWidth - dpToPx(position.getXOffset());
                break;
            case HintPosition.Builder.OUT_RIGHT:
                layoutParams.leftMargin = location[0] + targetWidth + dpToPx(position.getXOffset());
                break;
            case HintPosition.Builder.CENTER_HORIZONTAL:
                layoutParams.leftMargin = location[0] + targetWidth / 2 - hintWidth / 2 - dpToPx(position.getXOffset());
                break;
            default:
                break;
        }
        // For example, with a target at top 50 and height 40, a 30px hint and an 8dp offset at
        // density 2, BOTTOM gives 106, ALIGN_TOP gives 66 and TOP gives 4.
        switch (entry.position.getVerticalAlign()) {
            case HintPosition.Builder.BOTTOM:
                layoutParams.topMargin = location[1] + targetHeight + dpToPx(position.getYOffset());
                break;
            case HintPosition.Builder.ALIGN_TOP:
                layoutParams.topMargin = location[1] + dpToPx(position.getYOffset());
                break;
            case HintPosition.Builder.TOP:
                layoutParams.topMargin = location[1] - dpToPx(position.getYOffset()) - hintHeight;
                break;
            default:
                break;
        }

        return layoutParams;
    }

    @Override
    public void setHintCallback(HintManager.IHintCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setHintsVisibility(int visibility) {
        // Only INVISIBLE is remembered, so hints added later start hidden; only tagged hint views
        // change, so the wrapped content keeps its own visibility.
        hintInvisible = visibility == View.INVISIBLE;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            if (childAt == null) {
                continue;
            }
            Object tag = childAt.getTag();
            if (tag instanceof String && "HintLayout:HintView".equals(tag)) {
                childAt.setVisibility(visibility);
            }
        }
    }


}
