/*
 * A button that, when tapped, disables itself and counts down on its own text once per second,
 * then restores its original label and re-enables. A Handler created on the constructing thread
 * drives countdownRunnable. The internal listener stays registered, while setOnClickListener only
 * stores the caller's listener, which runs right after the countdown starts. The length and the
 * text format can come from XML attributes, and any pending ticks are dropped when the view
 * detaches.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ximalaya.ting.kid.R;

@SuppressLint("AppCompatCustomView")
public class VerifyCodeButton extends Button {

    /**
     * The remaining seconds are passed as the first integer argument, so 59 shows as 59s with this
     * default.
     */
    private String countdownFormat = "%1$ds";
    private View.OnClickListener userClickListener;
    private Handler handler;
    private int remainingSeconds;
    private int countdownSeconds = 60;
    private CharSequence originalText;


    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setEnabled(false);
            remainingSeconds = countdownSeconds;
            handler.post(countdownRunnable);
            if (userClickListener != null) {
                userClickListener.onClick(v);
            }
        }
    };


    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            setText(String.format(countdownFormat, remainingSeconds));
            remainingSeconds--;
            // The next tick is queued before the end check, and the check then clears it; with 60
            // seconds the text runs from 60s down to 0s, 61 updates in all, before the original
            // text returns.
            handler.postDelayed(countdownRunnable, 1000);

            if (remainingSeconds < 0) {
                // A null token removes every callback and message on this handler, including the
                // tick just posted.
                handler.removeCallbacksAndMessages(null);
                setText(originalText);
                setEnabled(true);
            }
        }
    };

    public VerifyCodeButton(Context context) {
        this(context, null);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        handler = new Handler();
        // Captures the text set during super construction, such as from XML, as the label restored
        // after each countdown; later setText calls do not update it.
        originalText = getText();

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.VerifyCodeButton);
            // Reads styleable index 1 as the countdown length, defaulting to 60, and index 0 as a
            // string resource for the format; if no format resource is given, the default format
            // is kept.
            countdownSeconds = array.getInt(1, 60);
            int format = array.getResourceId(0, 0);
            if (format != 0) {
                countdownFormat = getContext().getString(format);
            }
            array.recycle();
        }
        // Registered through super, so the override below does not store it as the user's
        // listener.
        super.setOnClickListener(internalClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        userClickListener = l;
    }
}
