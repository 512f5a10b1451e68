package com.ximalaya.ting.kid.fragment.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

import server.StandInServer;

/** J49 Tag pages: the single-tag and all-tags pages opened by their deep links, the servers' stand-in answering. */
public class TagScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** A new user's start: the first-child page skipped. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
    }

    /** J49: a single tag's page carries the link's title and, for a tag no album has, an empty album list. */
    @Test
    public void singleTagLinkShowsTitleAndNoAlbumsOffline() {
        SchemaController.jump2(main, "itingkid://wireless/tagSingle?title=Animals&key=theme&value=animal");
        TagSingleFragment tag = awaitTop(TagSingleFragment.class);
        assertTrue("title shows, screen shows " + texts(tag.getView()),
                await(() -> texts(tag.getView()).contains("Animals")));
        XRecyclerView list = tag.getView().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** J49: the all-tags page shows its two tabs, the link's one chosen. */
    @Test
    public void allTagsLinkShowsBothTabs() {
        SchemaController.jump2(main, "itingkid://wireless/tagsAll?pos=1");
        TagDetailFragment tags = awaitTop(TagDetailFragment.class);
        TabLayout tabs = tags.getView().findViewById(R.id.tagLayout);
        assertTrue("two tabs show, screen shows " + texts(tags.getView()), await(() -> tabs.getTabCount() == 2
                && texts(tabs).containsAll(Arrays.asList(string(R.string.tag_tab_kid), string(R.string.tag_tab_study)))));
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /** Issue 62 item 5: 全部标签 from the home, 绘本 and 晚安 chosen: no album has both, and the list area says so. */
    @Test
    public void emptyTagResultSaysSo() {
        MainFragment home = awaitTop(MainFragment.class);
        View[] view = new View[1];
        assertTrue(await(() -> (view[0] = findHolding(home.getView(), "全部标签")) != null && view[0].isShown()));
        allowClicks();
        tap(view[0]);
        TagDetailFragment tags = awaitTop(TagDetailFragment.class);
        for (String tag : new String[] {"绘本", "晚安"}) {
            assertTrue(await(() -> (view[0] = findHolding(tags.getView(), tag)) != null && view[0].isShown()));
            tap(view[0]);
        }
        View bar = tags.getView().findViewById(R.id.tagAppBar);
        int[] line = new int[2];
        int[] top = new int[2];
        assertTrue("the list area says it is empty", await(() -> {
            View shown = findHolding(tags.getView(), string(R.string.empty_content));
            if (shown == null || !shown.isShown() || shown.getHeight() == 0) {
                return false;
            }
            shown.getLocationInWindow(line);
            bar.getLocationInWindow(top);
            return line[1] >= top[1] + bar.getHeight() && line[1] + shown.getHeight() <= bar.getRootView().getHeight();
        }));
    }
}
