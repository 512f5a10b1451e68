/*
 * Opens the Bloom page through Navigator on the fixture's main activity and expects the page that
 * settles on top to be a BloomFragment showing its network error.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** The Bloom page without the vision-talk module installed. */
public class BloomFragmentTest extends ReadingFixture {

    @Test
    public void bloomPageWithoutVisionTalkShowsNetworkError() { // J125
        Navigator.openBloomPage(main);
        BaseFragment bloom = settle();
        // The failure message prints whichever fragment actually settled on top.
        assertTrue(String.valueOf(bloom), bloom instanceof BloomFragment);
        assertTrue(waitForError(bloom));
    }
}
