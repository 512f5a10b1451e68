package com.ximalaya.ting.kid.fragment.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;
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
}
