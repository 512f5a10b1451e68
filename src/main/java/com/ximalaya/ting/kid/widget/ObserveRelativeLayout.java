/*
 * RelativeLayout that reports each vertical finger movement to an optional FrameObservableListener
 * as the touch passes through. The event is then dispatched normally, so the layout observes
 * without consuming anything.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ObserveRelativeLayout extends RelativeLayout {

    private FrameObservableListener frameListener;
    private float lastTouchY;

    public ObserveRelativeLayout(Context context) {
        this(context, null);
    }

    public ObserveRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObserveRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN sets the reference y and each ACTION_MOVE reports the change since the
        // previous event, e.g. a down at y 100 then moves to 130 and 120 report 30 and -10; other
        // actions are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getX();
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx,dy;
                dx = ev.getX();
                dy = ev.getY() - lastTouchY;
                if (frameListener != null){
                    frameListener.onScroll(dy);
                }
                lastTouchY = ev.getX();
                lastTouchY = ev.getY();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setFrameObservableListener(FrameObservableListener listener){
        this.frameListener = listener;
    }

    public interface FrameObservableListener{
        /**
         * dy is in pixels; positive means the finger moved down.
         */
        void onScroll(float dy);
    }

}
