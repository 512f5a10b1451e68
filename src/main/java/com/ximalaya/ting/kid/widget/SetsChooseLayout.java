/*
 * Overlay panel holding a three-column grid of choices that fades a translucent black background
 * in on show and out on hide. Tapping the background, or a tap that the grid itself handles
 * without moving past the touch slop, calls hide. The hide animation ends by setting the view GONE
 * and calling the callback's onClose. The expanded flag makes repeated show or hide calls do
 * nothing until the state flips.
 */
package com.ximalaya.ting.kid.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.TagAdapter;
import com.miroria.pad.tingkid.R;

public class SetsChooseLayout extends FrameLayout {

    /**
     * Guard for show and hide: each runs its animation only when the state actually changes.
     */
    private boolean expanded = false;
    private RecyclerView recyclerView;

    /**
     * A tap is judged by the straight-line distance from down to up: down at (10,10) and up at
     * (13,14) give 5, which hides the panel and consumes the event when touchSlop is above 5.
     * Other cases return false, so the grid can still scroll.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    double ds = Math.sqrt(Math.pow(downX - event.getX(), 2) + Math.pow(downY - event.getY(), 2));
                    // The cast truncates: 5.9 counts as 5.
                    if (((int) ds) < touchSlop) {
                        hide();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private ChooseLayoutCallback callback;

    /**
     * Written only on ACTION_DOWN; an up event is measured against the last down position seen.
     */
    private float downX, downY;
    private int touchSlop;

    public SetsChooseLayout(Context context) {
        this(context, null);
    }

    public SetsChooseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetsChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        bindListeners();
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_sets_choose_tag_layout, this, true);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        // A change duration of 0 means the notifyDataSetChanged in show redraws the items without
        // a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The color is applied on every frame; once the fraction reaches 1 the panel is set GONE and
     * the callback is told, once per hide.
     */
    private void onHideAnimationUpdate(ValueAnimator animation) {
        setBackgroundColor((int) animation.getAnimatedValue());
        if (animation.getAnimatedFraction() < 1f) {
            return;
        }
        setVisibility(GONE);
        if (callback != null) {
            callback.onClose();
        }
    }

    private void bindListeners() {
        recyclerView.setOnTouchListener(touchListener);
        setOnClickListener(this::onBackgroundClick);
    }

    private void onBackgroundClick(View v) {
        hide();
    }

    private void onShowAnimationUpdate(ValueAnimator animation) {
        setBackgroundColor((int) animation.getAnimatedValue());
    }

    public void hide() {
        if (!expanded) return;
        expanded = false;
        // Fades from 0x50 alpha (80 of 255) black to transparent over 100 ms. The colors are
        // "#AARRGGBB" strings because ColorEvaluator reads each channel by its position.
        ValueAnimator animator = ValueAnimator.ofObject(new ColorEvaluator(), "#50000000", "#00000000");
        animator.addUpdateListener(this::onHideAnimationUpdate);
        animator.setDuration(100);
        animator.start();
    }

    public void show() {
        if (expanded) return;
        expanded = true;
        // The adapter is refreshed, and for a TagAdapter the list scrolls to the selected index so
        // the current choice is in view. This method does not change visibility.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter instanceof TagAdapter) {
            recyclerView.scrollToPosition(((TagAdapter) adapter).getSelectedIndex());
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ColorEvaluator(), "#00000000", "#50000000");
        animator.addUpdateListener(this::onShowAnimationUpdate);
        animator.setDuration(100);
        animator.start();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call installs a new three-column grid manager along with the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setChooseLayoutCallback(ChooseLayoutCallback callback) {
        this.callback = callback;
    }

    /**
     * Interpolates "#AARRGGBB" strings one channel at a time: alpha first, then each later channel
     * only after the one before it has reached its end value. The a, r, g and b fields carry the
     * current values between frames, so show and hide each create a fresh evaluator.
     */
    private static class ColorEvaluator implements TypeEvaluator {
        // -1 marks a channel that has not been initialised yet
        private int a = -1;
        private int r = -1;
        private int g = -1;
        private int b = -1;

        /**
         * Pads to two hex digits, for example 5 becomes "05" and 80 becomes "50", so every channel
         * takes exactly two characters.
         */
        private String prefix(int hex) {
            String value = Integer.toHexString(hex);
            if ((value.length() == 1)) {
                return "0" + value;
            }
            return value;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            String start = (String) startValue;
            String end = (String) endValue;
            // The input must be "#" followed by eight hex digits: characters 1–2 are alpha, 3–4
            // red, 5–6 green and 7–8 blue. A shorter string makes substring throw.
            int startA = Integer.parseInt(start.substring(1, 3), 16); //10进制
            int startR = Integer.parseInt(start.substring(3, 5), 16);
            int startG = Integer.parseInt(start.substring(5, 7), 16);
            int startB = Integer.parseInt(start.substring(7, 9), 16);
            int endA = Integer.parseInt(end.substring(1, 3), 16);
            int endR = Integer.parseInt(end.substring(3, 5), 16);
            int endG = Integer.parseInt(end.substring(5, 7), 16);
            int endB = Integer.parseInt(end.substring(7, 9), 16);
            if (r == -1) {
                r = startR;
            }
            if (g == -1) {
                g = startG;
            }
            if (b == -1) {
                b = startB;
            }
            if (a == -1) {
                a = startA;
            }
            int diffR = Math.abs(startR - endR);
            int diffG = Math.abs(startG - endG);
            int diffB = Math.abs(startB - endB);
            int diffA = Math.abs(startA - endA);
            // The sum of all channel distances; for the show and hide colors only alpha differs,
            // so total is 80.
            int total = diffR + diffG + diffB + diffA;
            // Hide at fraction 0.5: stepChannel(80, 0, 80, 0, 0.5) gives 80 − 40 = 40, an alpha of
            // 0x28.
            if (a != endA) {
                a = stepChannel(startA, endA, total, 0, fraction);
            } else if (r != endR) {
                r = stepChannel(startR, endR, total, total, fraction);
            } else if (g != endG) {
                g = stepChannel(startG, endG, total, total + diffR, fraction);
            } else if (b != endB) {
                b = stepChannel(startB, endB, total, total + diffR + diffG, fraction);
            }
            String strA = prefix(a);
            String strR = prefix(r);
            String strG = prefix(g);
            String strB = prefix(b);
            String result = strA + strR + strB + strG;
            // parseColor turns the string into the packed ARGB int that the update listeners cast
            // and apply.
            return Color.parseColor("#" + result);
        }

        /**
         * Moves from start toward end by fraction × total − base and clamps at end: start 0, end
         * 80, total 80, base 0 and fraction 0.25 give 20.
         */
        private int stepChannel(int start, int end, int total, int base, float fraction) {
            if (start > end) {
                int i = (int) (start - (fraction * total - base));
                if (i < end) {
                    return end;
                } else {
                    return i;
                }
            } else {
                int i = (int) (start + (fraction * total - base));
                if (i > end) {
                    return end;
                } else {
                    return i;
                }
            }
        }
    }

    /**
     * Called once the hide fade has finished and the panel is GONE.
     */
    public interface ChooseLayoutCallback {
        void onClose();
    }
}
