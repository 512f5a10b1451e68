/*
 * Custom View that draws a track's download ring according to a state code and a progress value.
 * setStateAndProgress stores both, mirrors the state into the selected and activated flags for a
 * state-list background, and invalidates the view. onDraw draws nothing for STATE_NONE. Otherwise
 * it draws a track ring and a progress arc that is full for STATE_FINISHED.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miroria.pad.tingkid.R;

/**
 * Download indicator of a track. States: 0 not downloaded, 1 downloading, 2 waiting, 3 finished,
 * 4 paused/failed. A ring shows the progress (0-100) while downloading, waiting or paused; the
 * finished state shows a full ring.
 */
public class CircleProgressBar extends View {

    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_PAUSED = 4;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Stored exactly as passed to setStateAndProgress; codes other than the listed constants still
     * draw a progress arc.
     */
    private int state = STATE_NONE;
    /**
     * Kept within 0 to 100 by setStateAndProgress.
     */
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same stroke width is used for both paints, so the arc lies exactly over the track.
        float stroke = getResources().getDimension(R.dimen.circle_progress_stroke);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.circle_progress_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.circle_progress));
    }

    public void setStateAndProgress(int state, int progress) {
        this.state = state;
        // For example, 120 is stored as 100 and -3 is stored as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // The drawable state reflects the download state, so a state-list background can show the
        // matching icon (selected = finished, activated = downloading or waiting).
        setSelected(state == STATE_FINISHED);
        setActivated(state == STATE_DOWNLOADING || state == STATE_WAITING);
        invalidate();
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // STATE_NONE leaves only the background, so the state-list icon alone shows.
        if (state == STATE_NONE) {
            return;
        }
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the padding
        // and is not clipped.
        float half = progressPaint.getStrokeWidth() / 2F;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // A finished download ignores progress and draws the full circle. Otherwise progress 40
        // sweeps 144 degrees clockwise from twelve o'clock, and this applies to paused and waiting
        // states too.
        float sweep = state == STATE_FINISHED ? 360F : 360F * progress / 100F;
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
    }
}
