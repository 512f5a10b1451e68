package com.ximalaya.ting.kid.widget;

import android.view.View;

/**
 * Shows the indicator of a CollapsibleTextView only while it is collapsible and its text has more
 * lines than the collapsed count; the indicator is selected while the text is expanded.
 */
class IndicatorUpdater implements Runnable {

    private final CollapsibleTextView textView;

    IndicatorUpdater(CollapsibleTextView textView) {
        this.textView = textView;
    }

    @Override
    public void run() {
        View indicator = textView.indicatorView;
        if (indicator == null) {
            return;
        }
        if (textView.collapsible && textView.fullLines > textView.collapsedLines) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setSelected(textView.getMaxLines() > textView.collapsedLines);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }
}
