/*
 * Checks that a TagView laid out at wrap-content size inside a frame layout becomes wider when a
 * longer text is set after its first layout.
 */
package com.ximalaya.ting.kid.widget.taglayout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagViewTest {

    /** A laid-out tag given a longer text, as a reused list item is, grows to fit it. */
    @Test
    public void newTextOnLaidOutTagResizesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        TagView tag = new TagView(activity);
        tag.setBackground(new ColorDrawable(0xFFFF0000));
        // setTagEntity accepts a lambda, so the entity type has a single abstract method, here
        // returning the tag text.
        tag.setTagEntity(() -> "ab");
        root.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling runs the first layout, so the width read next is the one measured for the short
        // text.
        ShadowLooper.idleMainLooper();
        int shortWidth = tag.getWidth();

        tag.setTagEntity(() -> "a much longer tag text");
        ShadowLooper.idleMainLooper();
        // The message shows both widths if the tag fails to grow.
        assertTrue(shortWidth + " -> " + tag.getWidth(), tag.getWidth() > shortWidth);
    }
}
