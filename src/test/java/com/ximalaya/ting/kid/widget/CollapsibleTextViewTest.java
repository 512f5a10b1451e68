/*
 * Measures CollapsibleTextView with no window, using native graphics so that text layout wraps at
 * real widths. One test sets text before the first measure and needs a non-zero height. The other
 * measures first, then swaps a short text for a long one, and needs maxLines to be the 3 given in
 * the attribute set.
 */
package com.ximalaya.ting.kid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real text measurement, so a 150 px width actually wraps the long
 * strings onto several lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollapsibleTextViewTest {

    /** Text set before the first layout, as when a page binds its data, still lays out. */
    @Test
    public void textSetBeforeMeasureStillLaysOut() {
        CollapsibleTextView view = new CollapsibleTextView(RuntimeEnvironment.getApplication());
        view.setText("A line of text long enough to wrap onto more than one line here");
        // The width is exactly 150 px and the height is unspecified, so the measured height comes
        // only from the laid-out lines.
        view.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The failure message prints maxLines, so a zero height shows which line limit was in
        // force.
        assertTrue(String.valueOf(view.getMaxLines()), view.getMeasuredHeight() > 0);
    }

    /** A view with 3 collapsed lines given a one-line text, then a long one, shows 3 lines again. */
    @Test
    public void longTextAfterShortTextGetsCollapsedLinesBack() {
        CollapsibleTextView view = new CollapsibleTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "3").build());
        view.setLayoutParams(new ViewGroup.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.setText("Short");
        // The short text fits on one line, while this one needs more than three lines at 150 px.
        // The assertion requires 3 after it, whatever the short text did to the limit.
        view.setText("A text long enough to need many more lines than three at this narrow width");
        assertEquals(3, view.getMaxLines());
    }
}
