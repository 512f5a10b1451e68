package com.ximalaya.ting.kid.fragment.growth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Test;

/** J52: the growth-course deep link opens the growth page, titled from the link, with its error offline. */
public class GrowthTypeFragmentTest extends ScreenFixture {

    @Test
    public void deepLinkOpensGrowthPageWithTitleAndError() {
        SchemaController.jump2(main, "itingkid://wireless/growthCourse?pageId=2&pageTitle=Growing");
        awaitTop(GrowthTypeFragment.class);
        assertTrue(texts(main.getTopFragment().getView()).contains("Growing"));
        assertNotNull(awaitError(main.getTopFragment()));
    }
}
