/*
 * A text button with three states: Normal, Loading and Disable. Construction records the text
 * present at inflation as the normal label. It also prepares a 30dp loading drawable and reads an
 * optional loading label from XML. setState changes the enabled flag, the label, the left compound
 * drawable and the drawable's animation together. onDraw shifts the canvas so that the label and
 * any left drawable are centred as one block across the view width.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaltalor.platform.utils.DensityUtils;
import com.miroria.pad.tingkid.R;

public class ProgressButton extends AppCompatTextView {

    private Drawable loadingDrawable;
    /**
     * Holds the same object as loadingDrawable when that drawable is Animatable and stays null
     * otherwise, so every start and stop call checks it for null first.
     */
    private Animatable loadingAnimation;
    private String originalText;
    private String loadingText;

    private ButtonState state = ButtonState.Normal;

    public enum ButtonState {
        Normal,
        Loading,
        Disable
    }

    public ProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Captured once at construction; a later setText from outside does not change what Normal
        // and Disable restore.
        originalText = getText().toString();
        loadingText = originalText;
        loadingDrawable = getContext().getResources().getDrawable(R.drawable.loading_button);
        // Bounds are fixed here because setCompoundDrawables uses the bounds a drawable already
        // has, not its intrinsic size.
        loadingDrawable.setBounds(0, 0, DensityUtils.dpToPx(30.0F), DensityUtils.dpToPx(30.0F));
        if (loadingDrawable instanceof Animatable) {
            loadingAnimation = (Animatable) loadingDrawable;
        }

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.ProgressButton);
            // Index 0 of the ProgressButton styleable replaces the default of reusing the normal
            // label.
            loadingText = typedArray.getString(0);
            typedArray.recycle();
        }
    }

    /**
     * 改成居中显示而不是按着padding的值来，做到“同中心”
     */
    @Override
    protected void onDraw(Canvas canvas) {

        Paint drawTextPaint = getPaint();
        float textWidth = drawTextPaint.measureText(getText().toString());

        Drawable[] drawables = getCompoundDrawables();
        final Drawable drawableLeft = drawables[0];
        int drawableWidth = 0;

        if (drawableLeft != null) {
            drawableWidth = drawableLeft.getIntrinsicWidth();
        }

        float bodyWidth = textWidth + drawableWidth;

        // The gap between drawable and text only counts when a left drawable is present.
        if (drawableWidth > 0) {
            bodyWidth += getCompoundDrawablePadding();
        }

        // Worked example: a 300px wide view with 100px of text, a 30px left drawable and 10px
        // padding gives a 140px body and a shift of 80px. The shift is added to wherever TextView
        // would otherwise place its content.
        canvas.translate((getWidth() - bodyWidth) / 2, 0);
        super.onDraw(canvas);
    }

    public void setState(ButtonState state) {
        this.state = state;

        switch (state) {
            case Loading:
                // Disabling blocks further clicks while loading.
                setEnabled(false);
                setText(loadingText);
                // The loading drawable goes on the left, so onDraw adds its width to the centred
                // block.
                setCompoundDrawables(loadingDrawable, null, null, null);
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
                break;
            case Disable:
                setEnabled(false);
                setText(originalText);
                setCompoundDrawables(null, null, null, null);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                break;
            case Normal:
            default:
                setEnabled(true);
                setText(originalText);
                setCompoundDrawables(null, null, null, null);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                break;
        }
        // Requests a redraw so onDraw recomputes the centring for the new text and drawable.
        postInvalidate();
    }
}
