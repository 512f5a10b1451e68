/*
 * Refresh header whose visible height is the layout height of an inner content view. Drags grow
 * that height and smoothScrollTo animates it. onMove adds each drag delta and switches between
 * normal and release-to-refresh around measuredHeight. releaseAction starts a refresh when the
 * pull is past that height, then settles at full or zero height. setState updates the arrow,
 * progress bar and text and records the state. refreshComplete shows the done state, collapses and
 * resets to normal through delayed posts that destroy cancels.
 */
package com.ximalaya.ting.kid.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The default refresh header: an arrow that turns when the pull is far enough, a progress bar
 * while refreshing, and a status text.
 */
public class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private static final int ANIM_DURATION = 300;

    /**
     * Inner view whose layout height is the visible height. The outer layout wraps it and aligns
     * it to the bottom.
     */
    private View contentView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView statusView;
    /**
     * setState reads the previous state here to decide whether the arrow must turn, so it stores
     * the new state only at its end.
     */
    private int state = STATE_NORMAL;
    /**
     * Main-looper handler for the delayed steps of refreshComplete; destroy clears all of its
     * posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Full height of the inflated layout; a pull past it asks for a refresh.
     */
    public int measuredHeight;

    public ArrowRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Subclasses may return another layout. findViews must then find views of the same kinds or
     * leave them null, which setState allows by checking each view for null.
     */
    protected int getLayoutId() {
        return R.layout.listview_header;
    }

    protected void findViews() {
        arrowView = findViewById(R.id.listview_header_arrow);
        progressBar = findViewById(R.id.listview_header_progressbar);
        statusView = findViewById(R.id.refresh_status_textview);
    }

    private void initView() {
        // The content starts at height 0, so the header is collapsed until a pull grows it.
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setPadding(0, 0, 0, 0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        findViews();
        // The full height is that of the inflated layout, measured without limits.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measuredHeight = contentView.getMeasuredHeight();
        setState(STATE_NORMAL);
    }

    @Override
    public void setState(int state) {
        if (arrowView != null) {
            arrowView.setVisibility(state == STATE_REFRESHING || state == STATE_DONE ? INVISIBLE : VISIBLE);
            // The arrow turns only when entering or leaving release-to-refresh, so repeated onMove
            // calls in the same state start no new animation.
            if (state == STATE_RELEASE_TO_REFRESH && this.state != STATE_RELEASE_TO_REFRESH) {
                arrowView.animate().rotation(180).setDuration(180).start();
            } else if (state != STATE_RELEASE_TO_REFRESH && this.state == STATE_RELEASE_TO_REFRESH) {
                arrowView.animate().rotation(0).setDuration(180).start();
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
        }
        if (state == STATE_REFRESHING) {
            smoothScrollTo(measuredHeight);
        }
        if (statusView != null) {
            switch (state) {
                case STATE_RELEASE_TO_REFRESH:
                    statusView.setText(R.string.tips_refresh_down_release_hint);
                    break;
                case STATE_REFRESHING:
                    statusView.setText(R.string.tips_refresh_loading);
                    break;
                case STATE_DONE:
                    statusView.setText(R.string.tips_refresh_load_done);
                    break;
                default:
                    statusView.setText(R.string.tips_refresh_down_pull);
                    break;
            }
        }
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        // Keeps the done text visible for 200ms before collapsing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                // The reset waits ANIM_DURATION for the collapse animation, so the normal text and
                // arrow appear only once the header is hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setState(STATE_NORMAL);
                    }
                }, ANIM_DURATION);
            }
        }, 200);
    }

    public void setVisibleHeight(int height) {
        // Negative heights, such as from an upward drag past zero, are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    @Override
    public int getVisibleHeight() {
        return ((LayoutParams) contentView.getLayoutParams()).height;
    }

    @Override
    public void onMove(float delta) {
        // Upward drags are ignored while the header is collapsed. Example: height 0 and delta 30
        // gives 30; height 30 and delta -50 gives 0 after clamping.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // While refreshing or done, dragging only changes the height.
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isRefreshing = false;
        // A pull past the full height starts a refresh only when no refresh is running or done.
        // The caller gets true only in that case.
        if (getVisibleHeight() > measuredHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isRefreshing = true;
        }
        // Refreshing keeps the header at its full height; otherwise it collapses.
        int destHeight = state == STATE_REFRESHING ? measuredHeight : 0;
        smoothScrollTo(destHeight);
        return isRefreshing;
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the current visible height to the target over ANIM_DURATION, setting the
        // height on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void destroy() {
        // Drops the pending refreshComplete steps so that none of them run after this call.
        handler.removeCallbacksAndMessages(null);
    }
}
