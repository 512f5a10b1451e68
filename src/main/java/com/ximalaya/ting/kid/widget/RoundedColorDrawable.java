/*
 * Fills its bounds with a rounded rectangle in a colour taken from a ColorStateList. onStateChange
 * swaps the paint colour as the view state changes. Once setAlpha has been called, its value
 * replaces the alpha of every later state colour.
 */
package com.ximalaya.ting.kid.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A round-cornered rectangle filled with the colour of a ColorStateList for the current state. Its
 * outline has the same corners, so a view using it as background can clip to it.
 */
public class RoundedColorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ColorStateList color;
    private final float radius;
    /**
     * Stays -1 until setAlpha is called, and while it is negative each state colour keeps its own
     * alpha.
     */
    private int alpha = -1;

    public RoundedColorDrawable(ColorStateList color, int radius) {
        this.color = color;
        this.radius = radius;
        // Only the default colour is used until onStateChange first runs.
        paint.setColor(color.getDefaultColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // The one RectF field is refilled from the current bounds on every draw.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean isStateful() {
        return color.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int newColor = color.getColorForState(state, color.getDefaultColor());
        if (alpha >= 0) {
            // For example, a state colour 0x80FF0000 with alpha 255 becomes 0xFFFF0000.
            newColor = (newColor & 0x00FFFFFF) | (alpha << 24);
        }
        // Returns true only when the colour really changes, which tells the framework a redraw is
        // needed.
        if (newColor != paint.getColor()) {
            paint.setColor(newColor);
            return true;
        }
        return false;
    }

    @Override
    public void getOutline(Outline outline) {
        Rect bounds = getBounds();
        outline.setRoundRect(bounds, radius);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
