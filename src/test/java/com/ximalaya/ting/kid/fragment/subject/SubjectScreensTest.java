/*
 * Opens the subject album list and the textbook categories through Navigator with no network. Each
 * test waits for the expected fragment on top, then checks that some error text shows.
 */
package com.ximalaya.ting.kid.fragment.subject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J46, J47: subject albums and textbook categories, offline. */
public class SubjectScreensTest extends ScreenFixture {

    @Test
    public void subjectAlbumsShowErrorOffline() {
        Navigator.openSubjectList(main, "12", "Dinosaurs", null);
        awaitTop(SubjectAlbumFragment.class);
        // awaitError is given the current top fragment, and only a non-null result is checked, not
        // which message shows.
        assertNotNull(awaitError(main.getTopFragment()));
    }

    @Test
    public void textbookCategoriesShowErrorOffline() {
        Navigator.openCategory(main, "3", null);
        awaitTop(TextbookCategoryFragment.class);
        assertNotNull(awaitError(main.getTopFragment()));
    }
}
