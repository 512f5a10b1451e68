/*
 * Opens the group list the way EvaluateManager.startEvaluate does from a bare host activity. The
 * tests check what a tapped row passes to the guide page and that the back button closes the list.
 * A third test builds the evaluation page directly with a group that only has an id. openGroups
 * sets the static AppConfig bookId and titlePages before starting, and the guide intent is
 * expected to carry values derived from them.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.EvaluateManager;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * J110: the group list the reader opens through EvaluateManager.startEvaluate; tapping a group
 * hands it to the guide page, which checks the use permission first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvaluateGroupActivityTest {

    @Test
    public void tappedGroupGoesToTheGuidePageWithThePrintedPage() {
        EvaluateGroupActivity list = openGroups();
        RecyclerView groups = list.findViewById(R.id.rclv_groups);
        // Without measure and layout the list creates no view holders, and the second row could
        // not be found.
        groups.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 800, 1600);

        assertEquals(2, groups.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = groups.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        second.itemView.performClick();

        Intent guide = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(GuideReadActivity.class.getName(), guide.getComponent().getClassName());
        // The second row's group, g2, is expected in the extras.
        assertEquals("g2", ((EvaluateGroup) guide.getSerializableExtra("groupsBean")).getG_id());
        // currentPage 10 is the page passed to startEvaluate. The expected page 8 matches 10 less
        // the 2 title pages set in openGroups.
        assertEquals(10, guide.getIntExtra("currentPage", 0));
        assertEquals(8, guide.getIntExtra("page", 0));
        assertEquals("book-9", guide.getStringExtra("book_ID"));
        // The list finishes once it hands the group on.
        assertTrue(list.isFinishing());
    }

    @Test
    public void backClosesTheList() {
        EvaluateGroupActivity list = openGroups();
        list.findViewById(R.id.rl_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void groupWithoutSentencesClosesTheEvaluationPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
        intent.putExtra("book_info", "英语三年级上册");
        intent.putExtra("isCanSharePermission", "1");
        // Group g3 carries only an id. The page is expected to finish itself during setup, and is
        // then torn down.
        intent.putExtra("groupsBean", group("g3"));
        ActivityController<EvaluateActivity> page =
                Robolectric.buildActivity(EvaluateActivity.class, intent).setup();

        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    private static EvaluateGroupActivity openGroups() {
        AppConfig.bookId = "book-9";
        AppConfig.titlePages = 2;
        ArrayList<EvaluateGroup> groups = new ArrayList<>();
        groups.add(group("g1"));
        groups.add(group("g2"));
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        EvaluateManager.getInstance().startEvaluate(reader, "英语三年级上册", 10, "u2", "Unit 2", groups);
        // startEvaluate only started an intent on the host, so the list is built from that intent.
        Intent intent = Shadows.shadowOf(reader).getNextStartedActivity();
        return Robolectric.buildActivity(EvaluateGroupActivity.class, intent).setup().get();
    }

    private static EvaluateGroup group(String id) {
        EvaluateGroup group = new EvaluateGroup();
        group.setG_id(id);
        return group;
    }
}
