/*
 * Shows five quoted phrases stacked vertically and, once startLoop runs, cycles through a longer
 * phrase list. Every five seconds each view slides out to the right, the window start moves
 * forward by five, and each view slides back in from the left with its next phrase. setData
 * supplies the list, startLoop begins the cycle and resetPositions stops it. All three share
 * startIndex and two handlers bound to the creating thread's looper. A tap reports the phrase
 * without its quote marks.
 */
package com.miroria.wear.xiaoyaos.wear.ui.voice_search;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalor.platform.utils.ClickListenerDelegate;
import com.jaltalor.platform.utils.DensityUtils;
import com.miroria.wear.xiaoyaos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlyInLayout extends LinearLayout {

    /**
     * The loop and both animators run only while this holds at least as many phrases as there are
     * views.
     */
    private List<String> texts = new ArrayList<String>();
    /**
     * Offset of the phrase shown in the first view; view i shows phrase (startIndex + i) %
     * texts.size().
     */
    private int startIndex = 0;
    private List<TextView> textViews;
    /**
     * Slide distance in pixels; it stays zero until the first size change, so slides queued before
     * layout move nothing.
     */
    private int containerWidth = 0;
    /**
     * showHandler carries the repeating five-second tick and clearHandler carries that tick's
     * per-view steps, so each can be cleared on its own.
     */
    private final Handler showHandler = new Handler();
    private final Handler clearHandler = new Handler();

    public FlyInLayout(Context context) {
        this(context, null);
    }

    public FlyInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyInLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        initViews(context);
    }

    /**
     * Slides one view in from the left with the phrase for the current window. It is queued from
     * 4100 ms, after startIndex has moved on at 4000 ms, so it shows the next window.
     */
    public class FlyInAnimator implements Runnable {
        int index;

        public FlyInAnimator(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            int length = texts.size();
            int size = textViews.size();
            if (size == 0 || length == 0 || length < size) return;
            // With 12 phrases, startIndex 5 and index 3, the view shows phrase 8; with startIndex
            // 10 and index 3 it wraps to phrase 1.
            int curIndex = (startIndex + index) % length;
            String text = texts.get(curIndex);
            final TextView textView = textViews.get(index);
            textView.setTranslationX(-containerWidth);
            textView.setText(quote(text));
            textView.animate().translationX(0).setDuration(250).start();
        }
    }

    private String quote(String text) {
        return String.format("“%s”", text);
    }

    private String stripQuotes(String text) {
        if (TextUtils.isEmpty(text)) return "";

        // Strips every curly quote mark, including any that belong to the phrase itself, not just
        // the pair added by quote.
        return text.replaceAll("“", "").replaceAll("”", "");
    }

    private void initViews(final Context context) {
        if (textViews == null) textViews = new ArrayList<TextView>();
        removeAllViews();

        textViews.clear();
        for (int i = 0; i < 5; i++) {
            final TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(Color.parseColor("#FF60423E"));
            textView.setBackgroundResource(R.drawable.bg_voice_flyin_text);

            final int padHorizontal = DensityUtils.dp2px(18);
            final int padVertical = DensityUtils.dp2px(7);
            textView.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);

            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the first four views get a bottom gap, so the last sits flush with the end of
            // the stack.
            if (i < 4) lp.bottomMargin = DensityUtils.dp2px(20);
            textView.setOnClickListener(new ClickListenerDelegate(v -> onTextViewClicked(textView, v)));

            addView(textView, lp);
            textViews.add(textView);
        }
    }

    private OnTextClickListener textClickListener;

    private void onTextViewClicked(TextView textView, View v) {
        if (textClickListener != null)
            textClickListener.onTextClick(textView, stripQuotes(textView.getText().toString()));
    }

    /**
     * 开始文本循环效果
     */
    public void startLoop() {
        int itemSize = texts.size();
        int textSize = textViews.size();
        // With fewer phrases than views the loop never starts, and the views keep whatever setData
        // gave them.
        if (textSize == 0 || itemSize == 0 || itemSize < textSize) return;

        // 预设文字内容
        for (int i = 0; i < textSize; i++) {
            int curIndex = (startIndex + i) % itemSize;
            String text = texts.get(curIndex);
            textViews.get(i).setText(quote(text));
        }

        // 初始化参数
        startIndex = 0;
        // Runs after startIndex is zeroed, so it redraws from the first phrase and overwrites the
        // preset above. It also drops any tick already queued, so two loops never overlap.
        resetPositions();

        // Timeline of each tick, relative to its start: views fly out at 3500, 3650, 3800, 3950
        // and 4100 ms; startIndex advances at 4000 ms; views fly in at 4100 through 4700 ms; the
        // next tick comes at 5000 ms. The first tick runs at once.
        showHandler.post(new Runnable() {
            @Override
            public void run() {
                int length = texts.size();
                int size = textViews.size();

                if (size == 0 || length == 0 || length < size) return;

                // Drops steps left from the previous tick; with 250 ms slides the last fly-in ends
                // at 4950 ms, so a full tick normally leaves none.
                clearHandler.removeCallbacksAndMessages(null);
                // 依次飞出
                for (int i = 0; i < size; i++) {
                    clearHandler.postDelayed(new FlyOutAnimator(i), 3500 + i * 150);
                }

                // 更换Index，重新装载文本

                clearHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With 12 phrases and five views, startIndex goes 0, 5, 10, then 3 (15 %
                        // 12), so a window can span the end of the list.
                        startIndex = (startIndex + size) % length;
                    }
                }, 4000);

                // 依次飞入
                for (int i = 0; i < size; i++) {
                    clearHandler.postDelayed(new FlyInAnimator(i), 4100 + i * 150);
                }
                // 循环
                showHandler.postDelayed(this, 5000);
            }
        });
    }

    /** 重置文本 */
    public void resetPositions() {
        // Stops the loop: queued ticks and steps are dropped, running slides are cancelled, and
        // each view returns to offset zero showing the window at the current startIndex.
        showHandler.removeCallbacksAndMessages(null);
        clearHandler.removeCallbacksAndMessages(null);

        int length = texts.size();
        int size = textViews.size();
        // When this guard returns, the loop is still stopped, but the views keep their current
        // text and offset.
        if (size == 0 || length == 0 || length < size) return;

        for (int i = 0; i < size; i++) {
            int curIndex = (startIndex + i) % length;
            String text = texts.get(curIndex);
            TextView textView = textViews.get(i);
            textView.animate().cancel();
            textView.setTranslationX(0);
            textView.setText(quote(text));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        containerWidth = getMeasuredWidth();
    }

    /** 设置数据 */
    public void setData(List<String> texts) {
        if (texts == null) texts = Collections.emptyList();
        // Keeps the caller's list object itself, so later changes to that list show up in the
        // loop.
        this.texts = texts;

        int length = texts.size();
        int size = textViews.size();

        for (int i = 0; i < size; i++) {
            // Views past the end of the list show an empty pair of quotes. This starts from the
            // first entries without resetting startIndex, and does not stop a running loop.
            String text = i < length ? this.texts.get(i) : "";
            TextView textView = textViews.get(i);
            textView.setText(quote(text));
        }
    }

    /**
     * Slides one view right by the container width; it stays off screen until its FlyInAnimator
     * resets the translation.
     */
    public class FlyOutAnimator implements Runnable {
        int index;

        public FlyOutAnimator(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            int length = texts.size();
            int size = textViews.size();

            if (size == 0 || length == 0 || length < size) return;
            textViews.get(index).animate().translationX(containerWidth).setDuration(250).start();
        }
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }

    /**
     * Receives the tapped view and its phrase with the curly quotes removed.
     */
    public interface OnTextClickListener {

        void onTextClick(View v, String text);

    }
}
