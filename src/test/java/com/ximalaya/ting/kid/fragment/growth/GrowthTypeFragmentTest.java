package com.ximalaya.ting.kid.fragment.growth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

import server.StandInServer;

/**
 * J52: the growth pages with the servers' stand-in answering, from a new user's start (the
 * first-child page skipped): the home's learn tab and the growth-course deep link.
 */
public class GrowthTypeFragmentTest extends ScreenFixture {

    /**
     * A device's window is visible once its activity shows; Robolectric's legacy graphics mark
     * windows not visible unless told, and the growth cards (GrowthItemView) drop the courses
     * they load while their window is not visible.
     */
    @BeforeClass
    public static void startServersStandIn() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        StandInServer.start();
    }

    /** A new user's start, as AppStartTest's: the first-child page skipped, the home shown. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
    }

    /** The deep link opens the growth page titled from the link; a page the servers lack shows the error. */
    @Test
    public void deepLinkOpensGrowthPageWithTitleAndError() {
        SchemaController.jump(main, "itingkid://wireless/growthCourse?pageId=2&pageTitle=Growing");
        awaitTop(GrowthTypeFragment.class);
        assertTrue(texts(main.getTopFragment().getView()).contains("Growing"));
        assertNotNull(awaitError(main.getTopFragment()));
    }

    /** The stand-in's course channel is the growth channel: the learn tab lists its pages with their courses. */
    @Test
    public void learnTabOfGrowthChannelListsItsCourses() {
        HomeTabLayout tabs = awaitTop(MainFragment.class).getView().findViewById(R.id.home_tab_layout);
        for (HomeTabLayout.Tab tab : tabs.getTabs()) {
            if (Integer.valueOf(1).equals(tab.getTag())) {
                tap(tabs.getChildAt(tab.getPosition()));
            }
        }
        GrowthBaseFragment[] growth = new GrowthBaseFragment[1];
        assertTrue("the learn tab is the growth page",
                await(() -> (growth[0] = child(main.getSupportFragmentManager(), GrowthBaseFragment.class)) != null));
        boolean listed = await(() -> texts(growth[0].getView()).containsAll(Arrays.asList("启蒙课", "认识颜色小课堂", "数数儿歌课")));
        assertTrue("the growth page lists its courses, shows " + texts(growth[0].getView()), listed);
    }
}
