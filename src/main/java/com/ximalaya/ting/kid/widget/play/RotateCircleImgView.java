/*
 * Draws a bitmap cut to a circle and spins it like a record, optionally over a circular
 * placeholder image. setCoverImage scales and clips the cover to the content area minus an inset
 * on each side. If it is called before layout, the source is held and re-applied from
 * onSizeChanged, which also builds the placeholder. Rotation runs as a runnable on a Handler that
 * advances a shared angle and invalidates, and onDraw applies that angle to both bitmaps. Start,
 * reset, visibility changes and window attach all clear queued callbacks before posting, so at
 * most one tick chain runs.
 */
package com.ximalaya.ting.kid.widget.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.kid.R;

import java.util.Objects;

/**
 * 圆形旋转视图
 */

public class RotateCircleImgView extends View {

    private Bitmap coverBitmap;
    /**
     * Source held when setCoverImage is called before the view has a size; onSizeChanged consumes
     * it.
     */
    private Bitmap pendingCover;

    private int viewWidth;
    private int viewHeight;

    /**
     * Gap in pixels between the content edge and the cover on every side, read from the first
     * styleable attribute. The placeholder fills the full content area, so the inset leaves a ring
     * of placeholder visible around the cover.
     */
    private int imageInset;
    private Bitmap placeholderBitmap;

    private Matrix coverMatrix = new Matrix();
    private Matrix placeholderMatrix = new Matrix();

    /**
     * Current angle in degrees, written by the tick runnable and read by onDraw.
     */
    private float rotation = 0;

    private int INTERVAL = 27;

    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Adds 0.8333333 degrees per tick until the angle reaches 359, then wraps to 0. 360 /
            // 0.8333333 is about 432 ticks, so at 27 ms per tick one turn takes roughly 11.7
            // seconds.
            if (rotation < 359) {
                rotation += 0.8333333F;//每27ms转一次
            } else {
                rotation = 0;
            }
            invalidate();
            // Re-posts itself, so the loop continues until a caller removes the Handler's
            // callbacks.
            handler.postDelayed(this, INTERVAL);
        }
    };

    private Handler handler = new Handler();
    /**
     * Whether rotation is wanted; it survives detach and hiding so onAttachedToWindow and
     * setVisibility can restart the loop.
     */
    private boolean rotating;

    private Paint paint = new Paint();

    private PaintFlagsDrawFilter drawFilter;

    private Drawable placeholderDrawable;

    /**
     * When true and no cover has been set, onDraw shows the placeholder alone.
     */
    private boolean showPlaceholder;

    public RotateCircleImgView(Context context) {
        this(context, null);
    }

    public RotateCircleImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateCircleImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateCircleImgView);
        imageInset = a.getDimensionPixelSize(0, 0);
        placeholderDrawable = a.getDrawable(1);
        showPlaceholder = a.getBoolean(2, false);
        a.recycle();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }


    /**
     * The shader clamps the source at its edges, and only a circle of radius min(width, height)/2
     * is painted into a new ARGB_8888 bitmap, so the corners stay transparent. For example, a
     * 180x180 target gets radius 90 centred at (90, 90).
     */
    private Bitmap createCircleBitmap(Bitmap source, int targetWidth, int targetHeight) {
        Objects.requireNonNull(source, "Bitmap can't be null");
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);//在新bitmap上画
        canvas.setDrawFilter(drawFilter);

        Paint paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿
        paint.setFilterBitmap(true);
        paint.setShader(shader);
        canvas.drawCircle(targetWidth / 2, targetHeight / 2, Math.min(targetWidth, targetHeight) / 2, paint);

        return output;
    }

    /**
     * Scales width and height by separate factors, so aspect ratio is not kept: a 400x300 source
     * scaled to 180x180 uses 0.45 horizontally and 0.6 vertically.
     */
    private Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(targetWidth / (float) sourceWidth, targetHeight / (float) sourceHeight);
        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Rebuilds the circular placeholder at full content size; it needs a non-zero size, so it
     * stays null until onSizeChanged runs. The cast requires the configured drawable to be a
     * BitmapDrawable.
     */
    private void updatePlaceholder() {
        if (placeholderDrawable == null || viewWidth == 0 || viewHeight == 0) {
            placeholderBitmap = null;
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) placeholderDrawable;
        Bitmap source = drawable.getBitmap();
        placeholderBitmap = createCircleBitmap(scaleBitmap(source, viewWidth, viewHeight), viewWidth, viewHeight);
        invalidate();
    }

    /**
     * 停止旋转
     */
    public void stopRotation() {
        // Keeps the current angle, so startRotation resumes from where the spin stopped.
        rotating = false;
        handler.removeCallbacksAndMessages(null);
        invalidate();
    }

    /**
     * 暂停并回到原点
     */
    public void resetRotation() {
        rotating = false;
        handler.removeCallbacksAndMessages(null);
        rotation = 0;
        invalidate();
    }

    public void startRotation() {
        rotating = true;
        // Removing callbacks before posting keeps a second tick chain from starting, which would
        // double the spin speed.
        handler.removeCallbacksAndMessages(null);
        handler.post(rotateTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a spin that was running when the view was detached, but only if the view is
        // visible.
        if (rotating && getVisibility() == VISIBLE) {
            handler.removeCallbacksAndMessages(null);
            handler.post(rotateTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking without clearing rotating, so reattaching resumes the spin.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Content size excludes padding; both the placeholder and the cover are sized from these
        // values.
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        // Re-applies a cover deferred before layout; setCoverImage ignores a null pending cover.
        setCoverImage(pendingCover);
        updatePlaceholder();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (coverBitmap == null && placeholderBitmap != null && showPlaceholder) {
            canvas.drawBitmap(placeholderBitmap, placeholderMatrix, paint);
            return;
        }

        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }

        // The placeholder rotates about the content centre by the same angle as the cover.
        if (placeholderBitmap != null) {
            placeholderMatrix.setRotate(rotation, viewWidth / 2, viewHeight / 2);
            canvas.drawBitmap(placeholderBitmap, placeholderMatrix, paint);
        }

        // Shifts the cover by the inset, then rotates it about its own centre in view coordinates.
        // With 200x200 content and inset 10, a 180x180 cover rotates about (100, 100).
        coverMatrix.setTranslate(imageInset, imageInset);
        coverMatrix.postRotate(rotation, coverBitmap.getWidth() / 2 + imageInset, coverBitmap.getHeight() / 2 + imageInset);
        canvas.drawBitmap(coverBitmap, coverMatrix, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes directly whatever the mode, so the view takes the full size its
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 更新封面
     *
     * @param source 原始bitmap
     */
    public void setCoverImage(Bitmap source) {
        if (source == null) {
            return;
        }
        // The old cover is recycled before its replacement is built; onDraw skips a recycled
        // cover.
        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
        if (viewWidth == 0 || viewHeight == 0) {
            //height和width获取不正确，存起来等布局完毕再处理
            pendingCover = source;
        } else {
            // Target size is the content area shrunk by the inset on each side.
            int targetWidth = viewWidth - 2 * imageInset;
            int targetHeight = viewHeight - 2 * imageInset;
            coverBitmap = createCircleBitmap(scaleBitmap(source, targetWidth, targetHeight), targetWidth, targetHeight);
            pendingCover = null;
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case GONE:
            case INVISIBLE:
                // Hiding stops the ticks but leaves rotating set, so becoming visible again
                // resumes the spin.
                handler.removeCallbacksAndMessages(null);
                break;
            case VISIBLE:
                if (rotating) {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(rotateTask);
                }
                break;
            default:
                break;
        }
    }
}
