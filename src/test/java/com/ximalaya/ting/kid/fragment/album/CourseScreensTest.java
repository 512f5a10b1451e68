package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J70 Course pages: the course album and a course unit, opened as the app opens them, offline. */
public class CourseScreensTest extends ScreenFixture {

    /** A course-type album queries the course detail; offline it shows the network error and no course page. */
    @Test
    public void courseAlbumOfflineShowsTheNetworkErrorAndNoCoursePage() {
        Navigator.openAlbumByType(main.getTopFragment(), 4, 88L);
        AlbumContainerFragment page = awaitTop(AlbumContainerFragment.class);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(page));
        assertNull(child(page.getChildFragmentManager(), CourseFragment.class));
    }

    /** The unit page opens (layout mended), and with the course detail out of reach it shows the error and no buy bar. */
    @Test
    public void courseUnitOfflineShowsAnErrorAndNoPurchaseBar() {
        Navigator.openCourseUnitDetail(main.getTopFragment(), 88L, 9L, 7L, 0L);
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(unit));
        assertNull(unit.requireView().findViewById(R.id.btn_payment));
    }
}
