package com.ximalaya.ting.kid.fragment.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import org.junit.Test;

/** J49 Tag pages: the single-tag and all-tags pages opened by their deep links, offline. */
public class TagScreensTest extends ScreenFixture {

    /** J49: a single tag's page carries the link's title and, offline, keeps an empty album list. */
    @Test
    public void singleTagLinkShowsTitleAndNoAlbumsOffline() {
        SchemaController.jump2(main, "itingkid://wireless/tagSingle?title=Animals&key=theme&value=animal");
        TagSingleFragment tag = awaitTop(TagSingleFragment.class);
        assertTrue("title shows, screen shows " + texts(tag.getView()),
                await(() -> texts(tag.getView()).contains("Animals")));
        XRecyclerView list = tag.getView().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The all-tags page shows the error state when the tag groups cannot load. */
    @Test
    public void allTagsLinkShowsNetworkError() {
        SchemaController.jump2(main, "itingkid://wireless/tagsAll?pos=1");
        TagDetailFragment tags = awaitTop(TagDetailFragment.class);
        assertEquals(string(R.string.tips_common_error), awaitError(tags));
    }
}
