/*
 * Places a 100 by 100 view in a Robolectric activity, attaches an ExposureTracker and fires one
 * pre-draw pass before the tests run. The callback checks it gets the same view and records the
 * reported seconds. One test waits 2.1 s of real time and then hides the view. The other detaches
 * at once and expects nothing.
 */
package com.jaltalor.platform.utils.exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J139: a view counts as exposed when fully on screen for more than two seconds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExposureTrackerTest {

    private View view;
    private ExposureTracker tracker;
    private final List<Long> exposures = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        // Draining the main looper lets the pending layout run, so the view has its size before
        // tracking is attached.
        shadowOf(Looper.getMainLooper()).idle();
        tracker = new ExposureTracker(view);
        tracker.setExposureCallback((v, seconds) -> {
            assertSame(view, v);
            exposures.add(seconds);
        });
        tracker.attachTracking();
        // Dispatched after attachTracking so any pre-draw listener the tracker registered runs
        // once before the tests start waiting.
        view.getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void viewShownLongerThanTwoSecondsIsReportedWhenHidden() throws Exception {
        // 2100 ms clears the two-second threshold by 100 ms; the reported value is only required
        // to be at least 2.
        Thread.sleep(2100);

        tracker.setVisible(false);

        assertEquals(1, exposures.size());
        assertTrue(exposures.get(0) >= 2);
    }

    @Test
    public void briefShowingIsNotReported() {
        // Detaching right after setup, well under two seconds on screen, must produce no callback.
        tracker.detachTracking();

        assertTrue(exposures.isEmpty());
    }
}
