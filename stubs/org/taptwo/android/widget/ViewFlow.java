/* Stand-in for android-viewflow's ViewFlow: a ViewGroup that shows one adapter view at a time, switched with
 * setSelection() or, when interactivity is enabled, a horizontal fling. */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Unlike android-viewflow's ViewFlow, which keeps neighbouring adapter views loaded on each side
 * and scrolls between them as the finger drags, this stub holds only the current position's view
 * as its single child and swaps it in at once. It does not follow a drag or animate; a horizontal
 * fling moves one position, and setSelection clamps to the adapter's range.
 */
public class ViewFlow extends ViewGroup {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int currentPosition = -1;
    private View currentView;
    private boolean interactive = true;
    private ViewSwitchListener switchListener;
    private final GestureDetector flingDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter == null || adapter.getCount() == 0) {
                showView(-1, false);
            } else {
                showView(Math.min(Math.max(currentPosition, 0), adapter.getCount() - 1), false);
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY) || adapter == null) {
                    return false;
                }
                int next = currentPosition + (velocityX < 0 ? 1 : -1);
                if (next >= 0 && next < adapter.getCount()) {
                    setSelection(next);
                    return true;
                }
                return false;
            }
        });
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentPosition = -1;
        currentView = null;
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (adapter.getCount() > 0) {
                setSelection(initialPosition);
            }
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        showView(Math.min(Math.max(position, 0), adapter.getCount() - 1), true);
    }

    public void setInteractivityEnabled(boolean enabled) {
        interactive = enabled;
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    /** Binds the view for position (reusing the shown one when the position is unchanged) and shows only it. */
    private void showView(int position, boolean notify) {
        if (position < 0) {
            removeAllViews();
            currentView = null;
            currentPosition = -1;
            return;
        }
        boolean switched = position != currentPosition;
        View view = adapter.getView(position, switched ? null : currentView, this);
        if (view != currentView) {
            removeAllViews();
            LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addView(view, lp);
            currentView = view;
        }
        currentPosition = position;
        if (switched && notify && switchListener != null) {
            switchListener.onSwitched(view, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (currentView != null) {
            currentView.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (currentView != null) {
            currentView.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + currentView.getMeasuredWidth(),
                    getPaddingTop() + currentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interactive) {
            return false;
        }
        flingDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interactive && flingDetector.onTouchEvent(event);
    }
}
