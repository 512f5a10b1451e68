/*
 * Taps the home tab tagged 2 and expects the channel page to open from the root fragment manager.
 * The page shows the common load-error text, and its child-name label asks a signed-out user to
 * sign in.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.junit.Test;

/**
 * J40 Course channel pages: the channel page (RecommendCoursesFragment via ChannelFragment) that
 * the home screen's reading tab falls back to when channels cannot load.
 */
public class ChannelTabTest extends ScreenFixture {

    @Test
    public void readingTabTappedWhileChannelsLoadShowsChannelPageWithLoadFailure() {
        MainFragment home = awaitTop(MainFragment.class);
        HomeTabLayout tabs = home.getView().findViewById(R.id.home_tab_layout);
        for (HomeTabLayout.Tab tab : tabs.getTabs()) {
            // Compares with Integer.valueOf(2).equals, so a tab with a null or non-Integer tag is
            // skipped instead of failing.
            if (Integer.valueOf(2).equals(tab.getTag())) {
                // The tab's view is found by its position among the layout's children and then
                // clicked.
                tabs.getChildAt(tab.getPosition()).performClick();
            }
        }
        assertTrue(await(() -> child(main.getSupportFragmentManager(), ChannelFragment.class) != null));
        ChannelFragment channel = child(main.getSupportFragmentManager(), ChannelFragment.class);
        // awaitError returns the error text the channel page shows once its load fails.
        assertEquals(string(R.string.tips_common_error), awaitError(channel));
        TextView name = channel.getView().findViewById(R.id.tvChildName);
        // With no one signed in, the child-name label holds the prompt to sign in and pick a
        // stage.
        assertEquals(string(R.string.lbl_login_to_select_stage), name.getText().toString());
    }
}
