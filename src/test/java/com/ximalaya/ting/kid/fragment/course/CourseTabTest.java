/*
 * Checks the home screen's course tab, reached each time by tapping the home tab tagged 1 and
 * waiting for RecommendCoursesFragment under the activity's fragment manager. Each test reads the
 * child-name label and the error text that awaitError returns. The child and its age group are
 * written straight into the app's data store and account service, or announced by posting an
 * AgeGroup on the default EventBus, to see whether the tab reloads. main, awaitTop, await, child,
 * texts and string come from ScreenFixture.
 */
package com.ximalaya.ting.kid.fragment.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * J40 Course channel pages: the home course tab (course/RecommendCoursesFragment over
 * CourseListFragment), opened by its tab on the home screen, offline and signed out.
 */
public class CourseTabTest extends ScreenFixture {

    /**
     * A single instance shared by all tests. The same object is both stored under "stage" and
     * attached to the child, so both places hold an identical age group.
     */
    private static final AgeGroup AGE_4_6 = new AgeGroup(3, (long) AgeGroup.NEW_ID_4_6, "4-6");

    /** A child entered on the child-info screen: its age group is saved as "stage", then the child. */
    private static void enterChild(String name) {
        TingApplication.getInstance().getDataStore().putObject("stage", AGE_4_6);
        // Adding the default child is the step the second test expects to make the tab reload,
        // which it sees as the network error text appearing.
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName(name).setAgeGroup(AGE_4_6));
    }

    /** Taps the home screen's tab with the given logical index. */
    static void tapHomeTab(MainFragment home, int index) {
        HomeTabLayout tabs = home.getView().findViewById(R.id.home_tab_layout);
        // Tabs are matched by their Integer tag, not by position. The clicked view is the layout's
        // child at that tab's position. If no tab carries the tag, nothing is clicked.
        for (HomeTabLayout.Tab tab : tabs.getTabs()) {
            if (Integer.valueOf(index).equals(tab.getTag())) {
                tabs.getChildAt(tab.getPosition()).performClick();
            }
        }
    }

    private RecommendCoursesFragment courseTab() {
        tapHomeTab(awaitTop(MainFragment.class), 1);
        // The course fragment is added after the tap, so its presence is polled before it is
        // fetched.
        assertTrue(await(() -> child(main.getSupportFragmentManager(), RecommendCoursesFragment.class) != null));
        return child(main.getSupportFragmentManager(), RecommendCoursesFragment.class);
    }

    private static String childName(RecommendCoursesFragment course) {
        return ((TextView) course.getView().findViewById(R.id.tvChildName)).getText().toString();
    }

    @Test
    public void courseTabOfReturningChildNamesItAndShowsLoadFailure() {
        enterChild("Mia");
        RecommendCoursesFragment course = courseTab();
        assertEquals(string(R.string.tips_network_abnormally), awaitError(course));
        assertEquals("Mia", childName(course));
    }

    @Test
    public void courseTabWithoutAgeGroupAsksNothingAndReloadsWhenChildIsEntered() {
        RecommendCoursesFragment course = courseTab();
        // await returns false when its wait ends without the condition holding. This assertion
        // therefore passes only if no network error text appears within that wait.
        assertFalse("no age group, so no request to fail",
                await(() -> texts(course.getView()).contains(string(R.string.tips_network_abnormally))));
        // With no child entered, the name label shows the prompt to log in and choose a stage
        // instead of a name.
        assertEquals(string(R.string.lbl_login_to_select_stage), childName(course));
        enterChild("Leo");
        assertEquals(string(R.string.tips_network_abnormally), awaitError(course));
        assertEquals("Leo", childName(course));
    }

    @Test
    public void ageGroupChangeReloadsCourseTab() {
        RecommendCoursesFragment course = courseTab();
        TingApplication.getInstance().getDataStore().putObject("stage", AGE_4_6);
        // The age group is stored first and then posted. The error text that follows shows the tab
        // made a request on the event.
        EventBus.getDefault().post(AGE_4_6);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(course));
    }
}
