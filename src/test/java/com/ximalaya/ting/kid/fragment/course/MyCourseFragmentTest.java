package com.ximalaya.ting.kid.fragment.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

/**
 * J33 My courses (MyCourseFragment, UserCoursesHostFragment, UserCoursesFragment), for a returning
 * signed-in user (the account an earlier sign-in saved is read back from the app's own store).
 * Servers are unreachable, so the course lists end in their offline state.
 */
public class MyCourseFragmentTest extends ScreenFixture {

    private static final long UID = 5_200_004L;

    /** A returning user's device: privacy agreed to and the account saved on an earlier run. */
    @Before
    @Override
    public void startMain() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restoreSignedInAccount(savedAccount(UID), new Child().setId(34L).setName("Kiki"));
        super.startMain();
    }

    /** J33: the course home shows the ongoing and completed tabs; the ongoing list fails offline with an error state. */
    @Test
    public void courseHomeShowsTabsAndOngoingListOffline() {
        Navigator.openCourseHome(main);
        MyCourseFragment home = awaitTop(MyCourseFragment.class);

        TabLayout tabs = home.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(string(R.string.tab_undone_courses), tabs.getTabAt(0).getText().toString());
        assertEquals(string(R.string.tab_complete_courses), tabs.getTabAt(1).getText().toString());
        UserCoursesFragment ongoing = child(home.getChildFragmentManager(), UserCoursesFragment.class);
        assertNotNull(ongoing);
        assertNotNull(awaitError(ongoing));
    }

    /** The host page (opened as BaseActivity.startFragment opens any page) builds the same two tabs. */
    @Test
    public void hostPageShowsBothTabs() {
        BaseFragment host = open(new Intent(main, UserCoursesHostFragment.class));

        TabLayout tabs = host.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(string(R.string.tab_undone_courses), tabs.getTabAt(0).getText().toString());
        assertTrue(child(host.getChildFragmentManager(), UserCoursesFragment.class) != null);
    }

    /** A tab the pager restores after a rotation is rebuilt from its arguments alone: the ongoing tab stays ongoing. */
    @Test
    public void restoredOngoingTabStaysOngoing() {
        UserCoursesFragment restored = new UserCoursesFragment();
        restored.setArguments(UserCoursesFragment.Companion.newInstance(true).getArguments());
        assertEquals("course_learning34", restored.getCurPage2().getPageId());
    }
}
