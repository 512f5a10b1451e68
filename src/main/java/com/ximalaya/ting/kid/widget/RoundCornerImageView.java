/*
 * Draws a bitmap image clipped to a rounded rectangle, inset by the border width and padding, with
 * an optional selection ring, a half-transparent dark overlay, a centered clock icon and a stroked
 * border. setup reads the attributes and builds the paints. onSizeChanged records the size and
 * rebuilds the shared clip path, which onDraw then uses for the mask, the overlay and the border.
 * The mask works by filling the path into an offscreen layer and then drawing the image over it in
 * SRC_IN mode, so only pixels inside the path remain. A drawable that is not a BitmapDrawable
 * skips all of this and is drawn as a plain image view.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.commonwidget.R;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends AspectRatioImageView {

    /**
     * Under SRC_IN, new pixels are kept only where the layer already has content, which here means
     * inside the filled clip path.
     */
    private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int borderBgColor = 0;
    protected boolean blackLayerEnable;
    /**
     * The width is used both as the stroke width of the paints and as the inset of the content
     * rect on every side.
     */
    private float borderWidth = 1;
    private float borderRadius = 0;

    /**
     * Holds the rounded-rect outline, rebuilt on every size change; it stays empty until the first
     * onSizeChanged.
     */
    private Path clipPath;

    private boolean borderDrawEnable;

    /**
     * Bounds of the rounded content area, also passed to saveLayer so the offscreen layer covers
     * only this region.
     */
    private RectF contentRect = new RectF();

    /**
     * Ring color while selected; setup sets it to white. unselectedColor is both the ring color
     * when not selected and the shadow color when selected.
     */
    private int selectedColor;
    private int unselectedColor;
    private Paint borderPaint;
    private Paint strokePaint;
    /**
     * Decoded on the first draw with the clock enabled, then reused.
     */
    private Bitmap clockIcon;

    private boolean clockIconEnable;
    /**
     * Size captured in onSizeChanged and read by every drawing helper.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Each constructor ends in setup, so the paints and the path exist before any draw; without an
     * attribute set the field defaults stay.
     */
    public RoundCornerImageView(Context context) {
        super(context);
        setup(null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void drawBorderCircle(Canvas canvas) {
        if (borderDrawEnable) {
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAlpha(0);

            if (isSelected()){
                strokePaint.setColor(selectedColor);
                strokePaint.setShadowLayer(4, 0, 2, unselectedColor);
            } else {
                strokePaint.setColor(unselectedColor);
                strokePaint.clearShadowLayer();
            }

            // The radius comes from the height only: a 100 px tall view with a 2 px border gets a
            // circle of radius 48 centered in the view.
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, viewHeight / 2f - borderWidth, strokePaint);
        }
    }

    /**
     * strokePaint is shared with the ring, so color, alpha and style are reset here; alpha 127
     * darkens the rounded area by about half.
     */
    private void drawBlackLayer(Canvas canvas) {
        if (blackLayerEnable) {
            strokePaint.setColor(Color.BLACK);
            strokePaint.setAlpha(127);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(clipPath, strokePaint);
        }
    }

    /**
     * Strokes the same path as the mask, so the border follows the rounded corners; with the
     * default color 0 the stroke is fully transparent.
     */
    private void drawBorder(Canvas canvas) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderBgColor);
        canvas.drawPath(clipPath, borderPaint);
    }

    private void buildRoundPath(Path path) {
        path.reset();
        int width = this.viewWidth;
        int height = this.viewHeight;
        // The radius is clamped to half the shorter side: a 200x120 view with radius 80 gets 60.
        // The clamped value is written back, so it stays reduced on later rebuilds.
        borderRadius = Math.min(borderRadius, 0.5f * Math.min(width, height));
        contentRect = new RectF(borderWidth + getPaddingLeft(), borderWidth + getPaddingTop(), width - borderWidth - getPaddingRight()
                , height - borderWidth - getPaddingBottom());
        path.addRoundRect(contentRect, borderRadius, borderRadius, Path.Direction.CW);
    }


    /**
     * Attributes are read only when an attribute set is given. The border and the black layer
     * default to off, and the unselected color falls back to a resource color.
     */
    private void setup(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
            borderBgColor = t.getColor(R.styleable.RoundCornerImageView_borderBgColor, borderBgColor);
            borderWidth = t.getDimension(R.styleable.RoundCornerImageView_borderWidth, borderWidth);
            borderRadius = t.getDimension(R.styleable.RoundCornerImageView_borderRadius, borderRadius);
            borderDrawEnable = t.getBoolean(R.styleable.RoundCornerImageView_borderEnable, false);
            blackLayerEnable = t.getBoolean(R.styleable.RoundCornerImageView_blackLayerEnable,
                    false);
            unselectedColor = t.getColor(R.styleable.RoundCornerImageView_borderUnselectedColor,
                    ContextCompat.getColor(getContext(), R.color.no_point_head_portrait));
            // Returns the typed array to the pool; this must come after every read from it.
            t.recycle();
        }

        selectedColor = Color.WHITE;
        clipPath = new Path();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(borderWidth);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);

        // These scale types can leave empty margins around the bitmap inside the rounded area;
        // FIT_XY stretches the bitmap to the full bounds.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER || getScaleType() == ImageView.ScaleType.CENTER || getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
            setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // On API 19 and below the view is drawn through a software layer, so the layer and SRC_IN
        // compositing in onDraw run on the CPU.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * Centers the bitmap: in a 100x100 view a 24x24 icon is drawn at (38, 38).
     */
    protected void drawClockIcon(Canvas canvas) {
        if (clockIconEnable) {
            if (clockIcon == null) {
                clockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_class_clock);
            }
            canvas.drawBitmap(clockIcon, viewWidth / 2f - clockIcon.getWidth() / 2f,
                    viewHeight / 2f - clockIcon.getHeight() / 2f, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable mDrawable = getDrawable();

        if (!(mDrawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        // The ring is drawn first so the masked image lands on top of it.
        drawBorderCircle(canvas);
        // The new layer starts transparent, so the white path fill drawn next is the only content
        // SRC_IN can keep.
        int count = canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);

        BitmapDrawable bd = (BitmapDrawable) mDrawable;
        // The drawable's own paint is borrowed so that super.onDraw draws the bitmap through
        // SRC_IN; the mode is cleared afterwards so later draws of the same drawable are normal.
        Paint mPaint = bd.getPaint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        canvas.drawPath(clipPath, mPaint);
        mPaint.setXfermode(srcInXfermode);
        super.onDraw(canvas);
        mPaint.setXfermode(null);
        // Composites the masked layer back onto the view's canvas before the overlay, the icon and
        // the border are drawn on top.
        canvas.restoreToCount(count);

        drawBlackLayer(canvas);
        drawClockIcon(canvas);

        drawBorder(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The path depends on the size and the padding, so it is rebuilt here, before the first
        // draw at the new size.
        buildRoundPath(clipPath);
    }

    public void setBorderDrawEnable(boolean borderDrawEnable) {
        this.borderDrawEnable = borderDrawEnable;
    }

    /**
     * Only stores the value; the path picks it up at the next size change, where it is clamped
     * again.
     */
    public void setRadius(float radius) {
        this.borderRadius = radius;
    }

    /**
     * Read on the next draw while the view is selected.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
