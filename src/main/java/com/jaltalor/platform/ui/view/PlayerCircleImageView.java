/*
 * Draws the current image cropped to a centered circle, with an optional ring around it. Every
 * image setter turns its input into a Bitmap and calls updateShader. updateShader builds a clamped
 * BitmapShader, recomputes both radii from the view size, border width and padding, and places the
 * shader with updateShaderMatrix. onDraw then only paints two circles with the prepared paints.
 * The ready and shaderPending flags hold this work back until init has run, and onSizeChanged
 * repeats it on every resize.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltalor.platform.utils.DensityUtils;

public class PlayerCircleImageView extends AppCompatImageView {

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.FIT_CENTER;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF innerBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();

    protected final Paint borderPaint = new Paint();

    protected int borderColor = Color.BLACK;
    protected int borderWidth = 0;
    protected int borderPadding;

    /**
     * Bitmap sampled by the shader. When it is null, updateShader returns early and the previous
     * shader stays in place.
     */
    private Bitmap image;
    private BitmapShader shader;

    private int bitmapWidth;
    private int bitmapHeight;

    private float outerRadius;
    private float circleRadius;

    private ColorFilter colorFilter;

    private boolean ready;
    private boolean shaderPending;

    public PlayerCircleImageView(final Context context) {
        super(context);
        init();
    }

    /**
     * Returns the drawable's own bitmap for a BitmapDrawable. A ColorDrawable reports no intrinsic
     * size, so it is rendered into a 2x2 bitmap, as is any drawable without an intrinsic size; any
     * other drawable is rendered at its intrinsic size. Returns null for null input or when
     * allocation runs out of memory.
     */
    private Bitmap drawableToBitmap(final Drawable d) {

        if (d == null) { return null; }

        if (d instanceof BitmapDrawable) { return ((BitmapDrawable) d).getBitmap();
        }

        try {

            final Bitmap bitmap;

            if (d instanceof ColorDrawable || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) { bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG); } else {

                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            final Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);

            return bitmap;

        } catch (final OutOfMemoryError e) { return null; }

    }

    private void updateShader() {

        // Image setters reached while the super constructor is still running find ready false.
        // Field initializers have not run yet either, so only the flag is recorded, and init
        // replays the call.
        if (!ready) {

            shaderPending = true;
            return;

        }

        if (image == null) { return; }

        this.shader = new BitmapShader(this.image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        this.imagePaint.setAntiAlias(true);
        this.imagePaint.setShader(this.shader);

        setupBorderPaint();

        this.bitmapHeight = this.image.getHeight();
        this.bitmapWidth = this.image.getWidth();

        this.viewBounds.set(0, 0, getWidth(), getHeight());
        // Example: a 100x100 view with borderWidth 8 and padding 0 gives outerRadius 46 and
        // innerBounds from 8 to 92, so circleRadius is 42. The ring is stroked on the radius-46
        // circle with width 8 and covers radius 42 to 50, touching both the image edge and the
        // view edge.
        outerRadius = Math.min((this.viewBounds.height() - this.borderWidth) / 2.0f, (this.viewBounds.width() - this.borderWidth) / 2.0f);
        this.innerBounds.set(this.borderWidth + borderPadding, this.borderWidth + borderPadding, this.viewBounds.width() - this.borderWidth - borderPadding, this.viewBounds.height() - this.borderWidth - borderPadding);
        this.circleRadius = Math.min(this.innerBounds.height() / 2.0f, this.innerBounds.width() / 2.0f);

        updateShaderMatrix();
        invalidate();


    }

    private void updateShaderMatrix() {

        this.shaderMatrix.set(null);



        final float scale;
        final float dx;
        final float dy;


        // Scales the bitmap so its shorter side matches the circle's diameter, then centers the
        // longer side in innerBounds, which crops the overflow. Example: circleRadius 42 and a
        // 168x336 bitmap give scale 0.5, dx 0 and dy (84 - 168) / 2 = -42.
        scale = circleRadius * 2.0f / Math.min(bitmapWidth, bitmapHeight);
        dx = (this.innerBounds.width() - bitmapWidth * scale) * 0.5f;
        dy = (this.innerBounds.height() - bitmapHeight * scale) * 0.5f;


        this.shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and then casting truncates toward zero, so dy -42 becomes (int)(-41.5) = -41.
        // Adding an inset of 8 then gives a shift of -33.
        this.shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth + borderPadding, (int) (dy + 0.5f) + borderWidth + borderPadding);


        this.shader.setLocalMatrix(this.shaderMatrix);


    }

    private void init() {
        // The super setter is used because getScaleType always reports FIT_CENTER and onDraw
        // positions the picture through the shader matrix, not the scale type.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        // Defaults are set before the replayed updateShader, so the deferred setup uses them.
        initDefaults();

        if (shaderPending) { updateShader(); shaderPending = false; }

    }

    /**
     * Subclasses may override this to change padding, width and color; init calls it once per
     * construction.
     */
    protected void initDefaults() {
        borderPadding = DensityUtils.dp2px(0);
        borderWidth = DensityUtils.dp2px(8);
        borderColor = 0x22000000;
    }

    //初始化边框画笔 颜色 宽度
    protected void setupBorderPaint() {

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

    }

    /**
     * Sets all three values before a single updateShader, so the geometry is rebuilt only once.
     */
    public void setBorderAttributes(int padding, int width, int color) {

        borderPadding = padding;
        borderWidth = width;
        borderColor = color;
        updateShader();

    }

    public int getBorderColor() {

        return borderColor;

    }

    public int getBorderWidth() {

        return borderWidth;

    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Without a drawable nothing is drawn, not even the ring.
        if (getDrawable() == null) { return; }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.circleRadius, this.imagePaint);
        if (borderWidth != 0)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.outerRadius, borderPaint);


    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateShader();

    }

    @Override
    public void setAdjustViewBounds(final boolean adjustViewBounds) {
        // true throws, and false is ignored without calling super.
        if (adjustViewBounds) { throw new IllegalArgumentException("adjustViewBounds not supported."); }
    }

    public void setBorderColor(final int borderColor) {

        // A color change needs only a repaint, because no radius depends on the color.
        if (borderColor == this.borderColor) { return; }

        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor);
        invalidate();

    }

    /**
     * The value is only stored and takes effect at the next updateShader, for example after a
     * resize or a setBorderWidth call.
     */
    public void setBorderPadding(int padding) { borderPadding = padding; }

    public void setBorderWidth(final int borderWidth) {

        if (borderWidth == this.borderWidth) { return; }

        this.borderWidth = borderWidth;
        // The width changes both radii and the shader inset, so the full update is needed.
        updateShader();

    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // The filter goes on imagePaint, because onDraw paints with that paint rather than through
        // ImageView. Passing the same filter instance again does nothing.
        if (cf == this.colorFilter) { return; }

        this.colorFilter = cf;
        this.imagePaint.setColorFilter(this.colorFilter);

        invalidate();

    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        // super runs first, so getDrawable already reflects the new bitmap when onDraw checks it.
        super.setImageBitmap(bm);
        this.image = bm;
        updateShader();

    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        this.image = drawableToBitmap(drawable);

        updateShader();

    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        this.image = drawableToBitmap(getDrawable());

        updateShader();

    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        this.image = drawableToBitmap(getDrawable());

        updateShader();

    }

    public PlayerCircleImageView(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }

    public PlayerCircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        init();

    }

}
