/*
 * Draws a circular playback ring: a full track circle, then an arc from the top whose sweep is
 * position over duration, then a centered bitmap chosen by the loading flag. onSizeChanged fills
 * the shared arcBounds and center fields that onDraw reads, so the ring only becomes visible after
 * the first layout. Callers drive the view through setPositionAndDuration, startLoading,
 * stopLoading and reset, and each of these invalidates to trigger a redraw. The track, the arc and
 * the bitmap all share one Paint, so each draw step sets its own stroke width and color. Instance
 * state saves and restores only the progress field, through the nested SavedState.
 */
package com.ximalaya.ting.kid.widget.play;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

/**
 * 播放界面的进度圈。
 */
public class PlayProgressView extends View {

    /**
     * Stays empty until onSizeChanged runs, so arcs drawn before the first layout cover no area.
     */
    private final RectF arcBounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The track width also sets how far the ring is inset from the view's edges in onSizeChanged.
     */
    private float trackStrokeWidth;
    private int progressStrokeWidth;

    private int progressColor;
    private int trackColor;
    /**
     * Position and duration only need to share a unit, because only their ratio sets the sweep
     * angle.
     */
    private int position;
    private int progress;
    private int duration;
    private boolean loading;

    private float centerX;
    private float centerY;

    private Bitmap suspendBitmap;
    private Bitmap downloadingBitmap;

    public PlayProgressView(Context context) {
        this(context, null);
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaint();
        loadBitmaps(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.PlayProgressView);
        // Styleable indices 2 and 3 are the track and progress widths, and 0 and 1 are the
        // progress and track colors. Each falls back to 1 dp or a fixed color when unset.
        trackStrokeWidth = ta.getDimensionPixelSize(2,
                DensityUtil.dp2px(getContext(), 1.0F));
        progressStrokeWidth = ta.getDimensionPixelSize(3,
                DensityUtil.dp2px(getContext(), 1.0F));
        progressColor = ta.getColor(0, Color.parseColor("#fff2a670"));
        trackColor = ta.getColor(1, Color.parseColor("#ffe3e3e5"));
        ta.recycle();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackStrokeWidth);
        paint.setColor(trackColor);
        // Round caps give the progress arc rounded ends, and bitmap filtering smooths the icon
        // drawn with this same paint.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);
    }

    private void loadBitmaps(Context context) {
        Resources res = context.getResources();
        suspendBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_download_suspend);
        downloadingBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_download_ing);
    }

    /**
     * This is private, so progress changes only when instance state is restored.
     */
    private void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    /**
     * Clearing the duration makes the next draw show the bare track with a zero sweep.
     */
    public void reset() {
        position = 0;
        duration = 0;
        loading = false;
        invalidate();
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 更新播放进度。
     *
     * @param position 当前播放位置
     * @param duration 一共的时长
     */
    public void setPositionAndDuration(int position, int duration) {
        // When the device check says to hide progress, the update is dropped and the last drawn
        // values stay on screen.
        if (DeviceUtils.shouldHidePlayProgress()) {
            return;
        }
        this.position = position;
        this.duration = duration;

        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // paint background
        paint.setStrokeWidth(trackStrokeWidth);
        paint.setColor(trackColor);
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        // paint progress
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setColor(progressColor);
        // For example, position 30 and duration 120 give 30 * 360 / 120 = 90 degrees, a quarter
        // ring clockwise from twelve o'clock. Multiplying by a float avoids int truncation. A
        // duration of 0 draws no arc instead of dividing by zero.
        float sweepAngle = duration > 0 ? position * 360.0F / duration : 0F;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        Bitmap bitmap;
        if (loading) {
            bitmap = downloadingBitmap;
        } else {
            bitmap = suspendBitmap;
        }
        // Either decode may have returned null, and a recycled bitmap cannot be drawn, so both
        // cases skip the icon.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap,
                    centerX - bitmap.getWidth() / 2f,
                    centerY - bitmap.getHeight() / 2f, paint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Going through setProgress makes the restored value also trigger a redraw.
        setProgress(ss.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.progress = progress;

        return ss;
    }

    private static final class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads must follow the write order in writeToParcel: superclass state first, then
            // progress.
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The halving uses integers, so a width of 101 gives a center of 50.
        this.centerX = w / 2;
        this.centerY = h / 2;

        // radius of the ring, measured from the view's center
        float arcWidth = Math.min(centerX - trackStrokeWidth, centerY - trackStrokeWidth);
        arcBounds.top = centerY - arcWidth;
        arcBounds.bottom = centerY + arcWidth;
        arcBounds.left = centerX - arcWidth;
        arcBounds.right = centerX + arcWidth;

        // For example, w 100, h 80 and track 4 give center (50, 40) and radius min(46, 36) = 36,
        // so the bounds are 14..86 by 4..76. Insetting by 2 shrinks them to 16..84 by 6..74, so
        // the track stroke, which is centered on the path, ends 4 px from the top and bottom
        // edges.
        arcBounds.inset(trackStrokeWidth / 2, trackStrokeWidth / 2);
    }
}
