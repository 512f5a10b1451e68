package com.ximalaya.ting.kid.widget.course;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.column.AgePageView;
import com.ximalaya.ting.kid.domain.model.course.Course;
import com.ximalaya.ting.kid.util.CourseLoadManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrowthItemViewTest {

    /** The card drops courses it loads while its window is not visible; a device's window is. */
    @BeforeClass
    public static void windowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /** A load answered only when the test calls onDataLoaded. */
    private static class HeldLoad extends CourseLoadManager {
        HeldLoad(int pageId) {
            super(null, pageId, 1, 1, false);
        }

        @Override
        protected void loadPage(int pageId, int pageSize) {
        }
    }

    /** Rebound to another card, the view does not show the previous card's late courses. */
    @Test
    public void lateCoursesOfThePreviousCardAreNotShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GrowthItemView view = new GrowthItemView(activity);
        // No height for the course grid, so no course row is bound into it.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        HeldLoad first = new HeldLoad(1);
        view.bind(new AgePageView.PageCard(1, "First", null, 0, 0, false, "", false), first);
        view.bind(new AgePageView.PageCard(2, "Second", null, 0, 0, false, "", false), new HeldLoad(2));

        Course course = new Course(null, "c", null, null, 0, 0, null, 0, null, false, 0, 0, 0, 0, null);
        first.onDataLoaded(Arrays.asList(course, course, course));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.findViewById(R.id.llGrowthCardLoad).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rvGrowthCard).getVisibility());
    }
}
