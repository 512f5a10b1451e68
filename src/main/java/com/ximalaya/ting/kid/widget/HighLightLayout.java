/*
 * FrameLayout that paints a solid colour over its area and cuts transparent holes where highlight
 * shapes lie. onDraw fills the colour stored by setBackgroundColor, then draws each HighLight's
 * shape with a CLEAR-mode paint, which erases those pixels. The view draws into a software layer
 * and has drawing enabled, so onDraw runs and the erased pixels become transparent. Each shape's
 * rect is computed against this layout's parent view.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class HighLightLayout extends FrameLayout {

    /**
     * getRectF gets the view whose coordinates the rect is expressed in. getRadius is used only
     * for CIRCLE, and getRound only for ROUND_RECTANGLE corner radii.
     */
    public interface HighLight {

        enum Shape{
            CIRCLE,
            RECTANGLE,
            OVAL,
            ROUND_RECTANGLE,
            ;
        }

        RectF getRectF(View callback);
        Shape getShape();

        float getRadius();

        int getRound();

    }

    /**
     * A highlight around a view. The rect is the view's bounds in the coordinates of the view
     * group passed to getRectF. A radius of 0 or less makes a circle just enclosing the view.
     */
    public static class HighLightInfo implements HighLight {

        private final View view;
        private final Shape shape;
        private final int round;
        private final float radius;

        public HighLightInfo(View view, Shape shape, int round, float radius) {
            this.view = view;
            this.shape = shape;
            this.round = round;
            this.radius = radius;
        }

        @Override
        public RectF getRectF(View callback) {
            // Subtracting the two window positions gives the view's offset inside callback.
            // Example: the view at (120, 300) and callback at (0, 80) give a rect starting at
            // (120, 220).
            int[] viewLocation = new int[2];
            int[] parentLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            callback.getLocationInWindow(parentLocation);
            float left = viewLocation[0] - parentLocation[0];
            float top = viewLocation[1] - parentLocation[1];
            return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        }

        @Override
        public Shape getShape() {
            return shape;
        }

        @Override
        public float getRadius() {
            if (radius > 0) {
                return radius;
            }
            // Half the larger side, e.g. 40 for an 80x40 view.
            return Math.max(view.getWidth(), view.getHeight()) / 2f;
        }

        @Override
        public int getRound() {
            return round;
        }
    }

    /**
     * Stays 0 until setBackgroundColor is called; a zero colour adds nothing visible, so only the
     * children show.
     */
    private int backgroundColor;

    private Paint paint;

    private List<HighLight> highLights;

    public HighLightLayout(@NonNull Context context) {
        super(context);
        initPaint(context,null);
    }

    public HighLightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context,attrs);
    }

    public HighLightLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context,attrs);
    }

    private void initPaint(Context context,AttributeSet attrs){
        paint = new Paint();
        paint.setAntiAlias(true);
        // CLEAR erases whatever lies under the shape, whatever the paint's colour.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default; without this call no colour or holes would be
        // drawn.
        setWillNotDraw(false);


    }

    private void drawHighLights(Canvas canvas){

        if(highLights!=null && !highLights.isEmpty()){
            for(HighLight highLight : highLights){
                // The parent must be a ViewGroup because of this cast.
                RectF rectF = highLight.getRectF((ViewGroup)getParent());
                switch (highLight.getShape()){
                    case CIRCLE:
                        canvas.drawCircle(rectF.centerX(),rectF.centerY(),highLight.getRadius(),paint);
                        break;
                    case OVAL:
                        canvas.drawOval(rectF,paint);
                        break;
                    case ROUND_RECTANGLE:
                        canvas.drawRoundRect(rectF,highLight.getRound(),highLight.getRound(),paint);
                        break;
                    case RECTANGLE:
                    default:
                        canvas.drawRect(rectF,paint);
                        break;
                }
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("HighLightLayout", "onDraw() "+canvas);
        // The fill has to come before the highlights; in the other order it would paint over the
        // holes.
        canvas.drawColor(backgroundColor);
        drawHighLights(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The list is kept as given and is read on the next draw.
     */
    public void setHighLights(List<HighLight> highLights){
        this.highLights = highLights;
    }
}
