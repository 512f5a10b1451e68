/*
 * Draws a barcode scanner viewfinder. Each draw refreshes the framing rectangle, darkens the area
 * outside it, shows either the result bitmap or a scan line sweeping down the frame, and then
 * paints a frame drawable on top. Every size refresh passes the rectangle to the nearest ancestor
 * that implements OnScanFrameChangedListener.
 */
package com.ximalaya.ting.kid.zxing.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.ximalaya.ting.kid.zxing.R;

public class XViewfinderView extends ViewfinderView {

    /**
     * Implemented by an ancestor view to receive the framing rectangle; the rect may be null, as
     * onDraw checks.
     */
    public interface OnScanFrameChangedListener {
        void onScanFrameChanged(Rect frame);
    }

    /**
     * A value of -1 means the sweep has not started. It is set on the first scan-line draw and
     * never reset.
     */
    private long startTime = -1;
    //线性加速器
    private TimeInterpolator interpolator = new LinearInterpolator();
    private Drawable scanLineDrawable;
    private Drawable frameDrawable;

    public XViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void refreshSizes() {
        super.refreshSizes();
        // Runs after the parent has recomputed framingRect, so the listener receives the fresh
        // value.
        notifyScanFrameChanged();
    }

    private void notifyScanFrameChanged() {
        ViewParent parent = getParent();
        // Only the first matching ancestor is notified; if none matches, nothing happens.
        while (parent != null) {
            if (parent instanceof OnScanFrameChangedListener) {
                OnScanFrameChangedListener l = (OnScanFrameChangedListener) parent;
                l.onScanFrameChanged(framingRect);
                break;
            }
            parent = parent.getParent();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Because this runs on every draw, the listener is also notified on each animation frame.
        refreshSizes();
        Rect frame = framingRect;
        if (frame == null || previewSize == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four bands cover the top, left, right and bottom around the frame; the +1 offsets
        // treat the frame's right and bottom edges as inclusive.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            drawScanLine(canvas);
        }
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        Drawable drawable = getFrameDrawable();
        drawable.setBounds(framingRect);
        drawable.draw(canvas);
    }

    private void drawScanLine(Canvas canvas) {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        int duration = 3000;
        // Gives the position within the 3000 ms cycle. For example, 4500 ms after start gives
        // 1500, a fraction of 0.5, and with frame.top 100 and height 400 the line top is 300.
        long timePass = (SystemClock.elapsedRealtime() - startTime) % duration;
        float fraction = 1.0f * timePass / duration;
        fraction = interpolator.getInterpolation(fraction);
        Rect frame = framingRect;
        int top = (int) (frame.top + frame.height() * fraction);
        Drawable lineDrawable = getScanLineDrawable();
        lineDrawable.setBounds(frame.left, top, frame.right, top + lineDrawable.getIntrinsicHeight());
        lineDrawable.draw(canvas);
        // Schedules another onDraw, which keeps the sweep running while no result bitmap is shown.
        invalidate(frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Both drawables are loaded once and reused; their bounds are reset on each draw.
     */
    private Drawable getScanLineDrawable() {
        if (scanLineDrawable == null) {
            scanLineDrawable = getContext().getResources().getDrawable(R.drawable.xzxing_scan_line);
        }
        return scanLineDrawable;
    }

    private Drawable getFrameDrawable() {
        if (frameDrawable == null) {
            frameDrawable = getContext().getResources().getDrawable(R.drawable.xzxing_bg_scan_frame);
        }
        return frameDrawable;
    }
}
