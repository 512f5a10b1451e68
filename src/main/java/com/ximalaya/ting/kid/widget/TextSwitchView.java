/*
 * Cycles through a list of strings in a single-line TextSwitcher, animating each change.
 * setResources sets the list and resets the position. startSwitching begins a chain in which
 * switchTask calls switchToNext, which advances the index, shows the text and reposts itself after
 * delay. stopSwitching and detaching cancel the chain, and an optional timer listener runs after
 * every switch.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private List<String> texts;
    private int delay;
    private int currentIndex = -1;
    private Runnable timerListener;

    private Context context;
    private int textColor;
    private float textSize;

    private Runnable switchTask = () -> switchToNext();

    public TextSwitchView(Context context) {
        this(context, null);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.delay = 3000;
        // Styleable indices 0, 1 and 2 hold the delay, text color and text size; the delay
        // defaults to 3000 ms either way.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.TextSwitchView);
            textColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.white));
            textSize = typedArray.getLayoutDimension(2,
                    DensityUtil.sp2px(context, 12));
            delay = typedArray.getInteger(0, 3000);
            typedArray.recycle();
        }
        // Must come after the attributes are read, because setFactory builds the switcher's two
        // TextViews at once through makeView, which uses textColor and textSize.
        initAnimations();
    }

    private void initAnimations() {
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.view_in_animation));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.view_out_animation));
    }

    private void switchToNext() {
        advanceIndex();
        updateText();
        if (timerListener != null) {
            timerListener.run();
        }
    }

    private void advanceIndex() {
        // Wraps to 0 after the last entry; for three texts the index goes -1, 0, 1, 2, 0.
        if (++currentIndex >= texts.size()) {
            currentIndex = 0;
        }
    }

    private void updateText() {
        if (null != texts && currentIndex >= 0 && currentIndex < texts.size()) {
            setText(texts.get(currentIndex));
        } else {

            setText("");
        }

        // With one text, or with animations disabled, the text is shown once and the chain ends
        // here.
        if (texts.size() <= 1 || DeviceUtils.isAnimationDisabled()) {
            return;
        }
        postDelayed(switchTask, delay);
    }

    public void startSwitching() {
        if (texts == null || texts.size() == 0) {
            return;
        }
        removeCallbacks(switchTask);
        // Cancels any pending switch so only one chain runs. After setResources the index is -1,
        // so the first text appears at once instead of after delay.
        postDelayed(switchTask, currentIndex == -1 ? 0 : delay);
    }

    public void stopSwitching() {
        removeCallbacks(switchTask);
    }

    public String getText() {
        if (texts != null && currentIndex >= 0 && currentIndex < texts.size()) {
            return texts.get(currentIndex);
        }
        return "";
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setMaxLines(1);
        return textView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(switchTask);
    }

    public void setDelayTime(int delayTime) {
        this.delay = delayTime;
    }

    public void setResources(List<String> texts) {
        this.texts = texts;
        this.currentIndex = -1;
    }

    public void setTimerListener(Runnable listener) {
        this.timerListener = listener;
    }
}
