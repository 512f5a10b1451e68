/*
 * Custom view that draws a tag: a background shape taken from the view's background drawable, with
 * one line of text centered on it. onMeasure first measures the text. It then picks a width and
 * height from the explicit size, the layout params, the measure spec, or the text plus padding.
 * Last, it sets backgroundRect inset by the stroke width. draw replaces the normal view drawing
 * and paints into an offscreen layer, with one path each for bitmap, color and gradient
 * backgrounds. Text comes from a tag entity or the text attribute.
 */
package com.ximalaya.ting.kid.widget.taglayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.commonwidget.R;

public class TagView extends View {
    /**
     * Paints the background shape. Its xfermode is switched on only while a bitmap background is
     * drawn.
     */
    private Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint.FontMetrics fontMetrics;

    /**
     * SRC_IN keeps bitmap pixels only where the shape is already drawn in the layer, so the bitmap
     * takes the shape's outline and corners.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int width;
    private int height;
    /**
     * Zero for a filled background. setBackgroundType makes it 1 dp for an outline.
     */
    private int strokeWidth = 0;
    private String text;
    private int textColor;
    private float textSize;
    private ITagEntity tagEntity;

    private RectF backgroundRect = new RectF();//绘制文字以外的区域
    private RectF textRect = new RectF();//文字的大小

    /**
     * A value of zero or less draws a plain rectangle instead of a rounded one.
     */
    private float radius;

    public TagView(Context context) {
        super(context);
        // Views built in code default to this text color and 12 dp text. The XML constructor uses
        // a different default color.
        textColor = 0xFFFFFFFF;
        textSize = dipToPx(context, 12);

        initPaints();
    }

    private static int dipToPx(Context context, float dip) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 12 dp at density
        // 2.625 is 31.5, which becomes 32 rather than 31.
        return (int) (dip * density + 0.5f);
    }

    private void drawBitmapWithXfermode(Canvas canvas, BitmapDrawable drawable) {
        shapePaint.setXfermode(xfermode);
        canvas.drawBitmap(drawable.getBitmap(), null, backgroundRect, shapePaint);
        // The paint also draws the next background, so the mode must be cleared here.
        shapePaint.setXfermode(null);
    }

    private void drawBackground(Canvas canvas) {
        if (radius > 0) {
            canvas.drawRoundRect(backgroundRect, radius, radius, shapePaint);
        } else {
            canvas.drawRect(backgroundRect, shapePaint);
        }
    }

    private void drawText(Canvas canvas) {
        // fontMetrics stays null until computeTextRect has measured non-empty text.
        if (!TextUtils.isEmpty(text) && fontMetrics != null) {
            float startX, startY;
            //计算文字在控件中的位置
            startX = (getMeasuredWidth() - textRect.width()) / 2F;
            // Adding the negative top and subtracting bottom centers the glyph box vertically. For
            // example, height 40, top -30 and bottom 8 give a baseline at (40 + 30 - 8) / 2 = 31.
            startY = (getMeasuredHeight() - fontMetrics.top - fontMetrics.bottom) / 2.0F;

            canvas.drawText(this.text, startX, startY, this.textPaint);
        }
    }

    private int measureHeight(int spec) {
        // Precedence runs as follows: the explicit height, then the layout params height, then the
        // spec size for match_parent (-1). Otherwise, as with wrap_content (-2), the size comes
        // from the content.
        int perfHeight = this.height;
        if (perfHeight <= 0) {
            perfHeight = getLayoutParams().height;
        }

        if (perfHeight <= 0 && perfHeight == -1) {
            perfHeight = MeasureSpec.getSize(spec);
        }

        if (perfHeight <= 0) {
            // The content height is the text height plus vertical padding. It is raised to the
            // intrinsic height of a bitmap background if that is taller.
            perfHeight = (int) textRect.height() + getPaddingTop() + getPaddingBottom();

            Drawable drawable = getBackground();
            if (drawable != null && drawable.getCurrent() instanceof BitmapDrawable) {
                perfHeight = Math.max(perfHeight, drawable.getIntrinsicHeight());
            }

        }
        return perfHeight;
    }

    private void computeTextRect() {
        textRect.left = textRect.top = 0;

        if (TextUtils.isEmpty(text)) {
            // Empty text measures as zero, so only padding and the background decide the size.
            textRect.right = textRect.bottom = 0;
        } else {
            textRect.right = textPaint.measureText(text);
            fontMetrics = textPaint.getFontMetrics();
            // Uses the font's ascent-to-descent line height, not the bounds of the actual glyphs.
            textRect.bottom = fontMetrics.descent - fontMetrics.ascent;
        }
    }

    private int measureWidth(int spec) {
        int perfWidth = this.width;
        if (perfWidth <= 0) {
            perfWidth = getLayoutParams().width;
        }

        if (perfWidth <= 0 && perfWidth == -1) {
            perfWidth = MeasureSpec.getSize(spec);
        }

        if (perfWidth <= 0) {
            // For example, text 60 px wide with 8 px padding on each side gives 76, or a bitmap
            // background's intrinsic width if that is larger.
            perfWidth = (int) textRect.width() + getPaddingLeft() + getPaddingRight();

            Drawable drawable = getBackground();
            if (drawable != null) {
                Drawable cur = drawable.getCurrent();
                if (cur instanceof BitmapDrawable) {
                    perfWidth = Math.max(perfWidth, cur.getIntrinsicWidth());
                }
            }
        }
        return perfWidth;
    }

    private void initPaints() {
        shapePaint.setStyle(Paint.Style.FILL);
        // Constructors call this last, after textSize and textColor are set.
        textPaint.setTextSize(this.textSize);
        textPaint.setColor(this.textColor);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        final int flag = Canvas.ALL_SAVE_FLAG;
        // An opaque offscreen layer gives SRC_IN a transparent destination outside the shape.
        // restoreToCount then composites the layer onto the canvas.
        int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xFF, flag);

        // getCurrent resolves state-based drawables to the one now shown. Other drawable kinds
        // draw no background, but the text is still drawn.
        Drawable drawable = getBackground().getCurrent();
        if (drawable instanceof BitmapDrawable) {
            // The shape is drawn first with shapePaint's current color, and the bitmap is then
            // kept only inside it.
            drawBackground(canvas);
            drawBitmapWithXfermode(canvas, (BitmapDrawable) drawable);
        } else if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            shapePaint.setColor(color);
            drawBackground(canvas);
        } else if (drawable instanceof GradientDrawable) {
            // A gradient drawable draws itself within backgroundRect, using its own shape rather
            // than radius.
            drawable.setBounds((int) backgroundRect.left, (int) backgroundRect.top, (int) backgroundRect.right, (int) backgroundRect.bottom);
            drawable.draw(canvas);
        }
        drawText(canvas);
        canvas.restoreToCount(saveCount);
    }

    public float getRadius() {
        return radius;
    }

    public ITagEntity getTagEntity() {
        return tagEntity;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public TagView setRadius(float radius) {
        // Takes effect on the next draw. No invalidate is requested here.
        this.radius = radius;
        return this;
    }

    public TagView setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        return this;
    }

    public TagView setTextSize(float textSize) {
        this.textSize = textSize;
        // The new size reaches textRect and the measured size only on the next measure pass.
        textPaint.setTextSize(textSize);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text must be measured before measureWidth and measureHeight, which read textRect.
        computeTextRect();
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // Insetting by the full stroke width keeps a stroked outline inside the view's bounds.
        backgroundRect.top = strokeWidth;
        backgroundRect.left = strokeWidth;
        backgroundRect.right = getMeasuredWidth() - strokeWidth;
        backgroundRect.bottom = getMeasuredHeight() - strokeWidth;
    }

    public void setBackgroundType(int type) {
        // Type 0 gives a filled shape with no inset. Any other value gives a 1 dp outline.
        strokeWidth = type == 0 ? 0 : ScreenUtils.dpToPx(getContext(), 1);
        shapePaint.setStyle(type == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        shapePaint.setStrokeWidth(strokeWidth);
    }

    public void setHeight(int height) {
        this.height = height;
        // Moves the bottom edge at once. The stored height then takes precedence in later measure
        // passes.
        setBottom(height);
    }

    public void setTagEntity(ITagEntity tagEntity) {
        this.tagEntity = tagEntity;
        // A null entity clears the text. The relayout measures textRect and the size for the new
        // text.
        this.text = tagEntity != null ? tagEntity.getTagString() : null;
        requestLayout();
        invalidate();
    }

    public void setWidth(int width) {
        this.width = width;
        // Moves the right edge at once. The stored width then takes precedence in later measure
        // passes.
        setRight(width);
    }


    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the text, the size (12 dp by default), the color and the radius (zero by default),
        // then recycles the array before the paints are set up.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        text = typedArray.getString(R.styleable.TagView_text);
        textSize = typedArray.getDimension(R.styleable.TagView_textSize, dipToPx(context, 12));
        textColor = typedArray.getColor(R.styleable.TagView_textColor, 0xFFFF0000);
        radius = typedArray.getDimension(R.styleable.TagView_radius, 0);
        typedArray.recycle();
        initPaints();
    }
}
