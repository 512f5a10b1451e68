package com.ximalaya.ting.kid.widget;

import android.view.View;

/**
 * Click listener of CollapsibleTextView: when the view is collapsible, a click switches between the
 * collapsed lines and all lines, refreshes the indicator, then calls the user's listener.
 */
class CollapsibleToggleListener implements View.OnClickListener {

    private final CollapsibleTextView textView;

    CollapsibleToggleListener(CollapsibleTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        if (textView.collapsible) {
            if (textView.getMaxLines() > textView.collapsedLines) {
                textView.setMaxLines(textView.collapsedLines);
            } else {
                textView.setMaxLines(Math.max(textView.fullLines, textView.collapsedLines));
            }
            textView.refreshIndicator();
        }
        if (textView.userClickListener != null) {
            textView.userClickListener.onClick(view);
        }
    }
}
