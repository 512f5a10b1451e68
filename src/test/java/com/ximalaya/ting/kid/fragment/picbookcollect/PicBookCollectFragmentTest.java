package com.ximalaya.ting.kid.fragment.picbookcollect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J31: the picture-book collection shows its error state when subscriptions cannot load. */
public class PicBookCollectFragmentTest extends ScreenFixture {

    @Test
    public void showsErrorWhenSubscriptionsCannotLoad() {
        Navigator.openPicBookCollect(main);
        awaitTop(PicBookCollectFragment.class);
        assertNotNull(awaitError(main.getTopFragment()));
    }
}
