package com.ximalaya.ting.kid.fragment.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.Test;

/** J56: the interactive story page opens the keyboard input activity. */
public class InteractiveStoryFragmentTest extends ScreenFixture {
    @Test
    public void keyboardOpensInputActivity() {
        InteractiveStoryFragment story = open(new Intent(main, InteractiveStoryFragment.class));
        story.getView().findViewById(R.id.iv_keyboard).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IMEActivity.class.getName(), next.getComponent().getClassName());
    }
}
