/*
 * A TextView that limits its visible lines to a collapsed count taken from the max lines in effect
 * at construction. It re-estimates the full line count from text width whenever text is set.
 * Clicks always go to an internal toggle listener registered once in the constructor. A listener
 * passed to setOnClickListener is only stored in userClickListener. An optional indicator view is
 * updated through a runnable posted to the view's message queue, so the update runs after the
 * current pass rather than immediately.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的textview，仅展示前collapsedLines行，并且尾行带省略号。
 * <p>
 * 文本行数通过粗略计算，无法完全保证准确性。
 */
@SuppressLint("AppCompatCustomView")
public class CollapsibleTextView extends TextView {

    /**
     * Estimated line count of the current text; stays 0 until text is set on a measured view.
     */
    int fullLines = 0;

    int collapsedLines = 3;

    boolean collapsible = true;

    View indicatorView;

    private View.OnClickListener clickListener = new CollapsibleToggleListener(this);

    View.OnClickListener userClickListener;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Replaces the default of 3 with whatever max lines the attributes or style set.
        collapsedLines = getMaxLines();
        setEllipsize(TextUtils.TruncateAt.END);

        // Calls super directly because this class overrides setOnClickListener to only store the
        // listener.
        super.setOnClickListener(clickListener);
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        // Non-collapsible views stop being clickable. The indicator is hidden, but this method
        // does not make it visible again when collapsible becomes true.
        setClickable(collapsible);
        if (indicatorView != null  && !collapsible){
            indicatorView.setVisibility(INVISIBLE);
        }
    }

    public void setIndicatorView(View view) {
        indicatorView = view;
        refreshIndicator();
    }

    final void refreshIndicator() {
        post(new IndicatorUpdater(this));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        userClickListener = l;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Before the first measure the width is 0 and there is nothing to estimate against.
        if (getMeasuredWidth() == 0) {
            return;
        }
        // Rough estimate: text width divided by view width, plus one. For example, 900 px of text
        // in a 400 px view gives (int) 2.25 + 1 = 3 lines. It ignores word wrapping and explicit
        // line breaks.
        fullLines = (int) (getPaint().measureText(getText().toString()) / getMeasuredWidth()) + 1;

        // Shrinks the view for short text; longer text gets back the collapsed lines that an
        // earlier short text took away.
        if (fullLines < collapsedLines) {
            // setLines fixes both the minimum and maximum height, for example at 2 lines when
            // collapsedLines is 3.
            setLines(fullLines);
        } else if (getMaxLines() < collapsedLines) {
            setMaxLines(collapsedLines);
        }
    }
}
