package com.ximalaya.ting.kid.fragment.subject.picbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J48: a picture-book subject opens as the list variant in landscape and shows its error offline. */
public class PicBookCategoryFragmentTest extends ScreenFixture {

    @Test
    public void landscapeOpensListVariantWithErrorOffline() {
        Navigator.openSubject(main, "5", null);
        awaitTop(PicBookCategoryListFragment.class);
        assertNotNull(awaitError(main.getTopFragment()));
    }
}
