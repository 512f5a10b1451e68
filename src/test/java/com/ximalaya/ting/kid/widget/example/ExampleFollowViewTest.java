/*
 * Tests ExampleFollowView.release in two cases: attached beside a sibling view in an activity,
 * where a delayed runnable the sibling posted must still run, and never attached to any window.
 */
package com.ximalaya.ting.kid.widget.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExampleFollowViewTest {

    /** Releasing the follow view keeps the work other views of its window posted. */
    @Test
    public void releaseKeepsOtherViewsPosts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        ExampleFollowView follow = new ExampleFollowView(activity);
        View other = new View(activity);
        root.addView(follow);
        root.addView(other);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        // The one-element array lets the lambda set a flag the test can read, since captured
        // locals must be effectively final.
        boolean[] ran = {false};
        other.postDelayed(() -> ran[0] = true, 100);
        follow.release();
        // Idling one second of looper time covers the 100 ms delay, so the runnable runs if
        // release left it queued.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ran[0]);
    }

    /** A follow view that was never attached can be released. */
    @Test
    public void releaseWhileDetached() {
        new ExampleFollowView(RuntimeEnvironment.getApplication()).release();
    }
}
