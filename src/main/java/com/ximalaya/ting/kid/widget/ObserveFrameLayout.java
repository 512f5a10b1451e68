/*
 * Reports vertical finger movement to an optional listener while passing every touch event on to
 * FrameLayout unchanged. Each ACTION_MOVE reports the change in Y since the previous DOWN or MOVE,
 * so the deltas of one gesture add up to the total vertical drag.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ObserveFrameLayout extends FrameLayout {

    private float lastX;
    private float lastY;

    public ObserveFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ObserveFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObserveFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sets the baseline so the first move reports a delta from the touch-down point.
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                ev.getX();
                float y = ev.getY();

                // Positive when the finger moves down. For example, moving from y 120 to 150 gives
                // 30.
                float dy = y - lastY;

                if (listener != null) {
                    listener.onScroll(dy);
                }

                lastX = ev.getX();
                // Updated on every move so the next delta is incremental, not measured from
                // touch-down.
                lastY = ev.getY();
                break;
        }
        // Observation never consumes the event, so children still receive it as usual.
        return super.dispatchTouchEvent(ev);

    }

    public interface FrameObservableListener {
        public void onScroll(float deltaY);
    }

    /**
     * Null until set, in which case positions are still tracked but nothing is reported.
     */
    private FrameObservableListener listener;

    public void setFrameObservableListener(FrameObservableListener listener) {
        this.listener = listener;
    }
}
