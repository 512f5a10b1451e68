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
        SchemaController.jump(main, "itingkid://wireless/tagSingle?title=Animals&key=theme&value=animal");
        TagSingleFragment tag = awaitTop(TagSingleFragment.class);
        assertTrue("title shows, screen shows " + texts(tag.getView()),
                await(() -> texts(tag.getView()).contains("Animals")));
        XRecyclerView list = tag.getView().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** J49: the all-tags page shows its two tabs, the link's one chosen. */
    @Test
    public void allTagsLinkShowsBothTabs() {
        SchemaController.jump(main, "itingkid://wireless/tagsAll?pos=1");
        TagDetailFragment tags = awaitTop(TagDetailFragment.class);
        TabLayout tabs = tags.getView().findViewById(R.id.tagLayout);
        assertTrue("two tabs show, screen shows " + texts(tags.getView()), await(() -> tabs.getTabCount() == 2
                && texts(tabs).containsAll(Arrays.asList(string(R.string.tag_tab_kid), string(R.string.tag_tab_study)))));
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /** 全部标签 from the home, 绘本 and 晚安 chosen: no album has both, and the list area says so. */
    @Test
    public void emptyTagResultSaysSo() {
        MainFragment home = awaitTop(MainFragment.class);
        allowClicks();
        tapShown(home.getView(), "全部标签");
        TagDetailFragment tags = awaitTop(TagDetailFragment.class);
        for (String tag : new String[] {"绘本", "晚安"}) {
            tapShown(tags.getView(), tag);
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

    /**
     * On 全部标签 (from the home) 动物 shows its row of sub-words; a pick there asks with
     * both words and lists the albums having both; choosing 晚安 removes the row and its pick.
     */
    @Test
    public void subWordRowNarrowsTheListAndGoesWithItsWord() {
        MainFragment home = awaitTop(MainFragment.class);
        allowClicks();
        tapShown(home.getView(), "全部标签");
        TagDetailFragment page = awaitTop(TagDetailFragment.class);
        assertTrue(await(() -> findHolding(page.getView(), "动物") != null));
        TagAlbumFragment tags = child(page.getChildFragmentManager(), TagAlbumFragment.class);
        View words = tags.getView().findViewById(R.id.tagContent);
        View list = tags.getView().findViewById(R.id.recyclerView);
        for (String word : new String[] {"动物", "兔子"}) {
            tapShown(words, word);
        }
        assertTrue("兔子 and 动物 list the rabbit's album alone, shows " + texts(list), await(() ->
                texts(list).contains("小兔子的彩虹伞") && !texts(list).contains("大象的长鼻子")));
        tapShown(words, "晚安");
        assertTrue("晚安 alone lists its albums, shows " + texts(list), await(() -> findHolding(words, "兔子") == null
                && texts(list).containsAll(Arrays.asList("小熊的森林故事", "月亮船晚安故事"))));
    }
}
