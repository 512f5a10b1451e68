package com.ximalaya.ting.kid.fragment.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.BeforeClass;
import org.junit.Test;

import server.StandInServer;

/** J56: the interactive story page opens the keyboard input activity; a story is told through the stand-in. */
public class InteractiveStoryFragmentTest extends ScreenFixture {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void keyboardOpensInputActivity() {
        InteractiveStoryFragment story = open(new Intent(main, InteractiveStoryFragment.class));
        story.getView().findViewById(R.id.iv_keyboard).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IMEActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J56: a served work opens with its first lines, and a typed answer brings its next lines. */
    @Test
    public void storyOpensAndAnswerBringsItsNextLines() {
        // A device where privacy was agreed to; the page opens for the first time (its guide shows).
        PrivacyService.INSTANCE.grantPrivacy();
        InteractiveStoryFragment story = open(new Intent(main, InteractiveStoryFragment.class));
        assertTrue("a story opens, shows " + texts(story.getView()), await(() ->
                findHolding(story.getView(), "小兔来到菜园") != null || findHolding(story.getView(), "发光的小船") != null));
        // The answer typed on the keyboard page, handed back to the page as that page's result.
        story.getView().findViewById(R.id.iv_keyboard).performClick();
        assertEquals(IMEActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        story.onActivityResult(8801, Activity.RESULT_OK, new Intent().putExtra("text", "好呀"));
        assertTrue("the story goes on, shows " + texts(story.getView()), await(() ->
                findHolding(story.getView(), "跟着脚印走") != null || findHolding(story.getView(), "星星在向我们招手") != null));
    }

    /** J56: a work's first lines, served without voice, show in the order they are told. */
    @Test
    public void linesWithoutVoiceShowInTheirOrder() {
        PrivacyService.INSTANCE.grantPrivacy();
        InteractiveStoryFragment story = open(new Intent(main, InteractiveStoryFragment.class));
        assertTrue("a story opens, shows " + texts(story.getView()), await(() ->
                findHolding(story.getView(), "你愿意帮我找萝卜") != null || findHolding(story.getView(), "要和我一起去月亮上") != null));
        String shown = String.join("|", texts(story.getView()));
        int first = Math.max(shown.indexOf("小兔来到菜园"), shown.indexOf("发光的小船"));
        int second = Math.max(shown.indexOf("你愿意帮我找萝卜"), shown.indexOf("要和我一起去月亮上"));
        assertTrue(shown, first >= 0 && first < second);
    }
}
