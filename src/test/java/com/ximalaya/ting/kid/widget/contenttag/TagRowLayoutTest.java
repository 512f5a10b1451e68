/*
 * Builds a TagRowLayout from a parent TagMetaData that has three children. It checks that
 * detachRadioButtons hands back one RadioButton per child, each with a null tag.
 */
package com.ximalaya.ting.kid.widget.contenttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.RadioButton;

import com.ximalaya.ting.kid.domain.model.search.TagMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagRowLayoutTest {

    /** Every option button of a removed row is handed back for reuse, cleared of its tag. */
    @Test
    public void detachReturnsEveryOptionButtonCleared() {
        TagRowLayout row = new TagRowLayout(RuntimeEnvironment.getApplication());
        row.setTagMetaData(new TagMetaData(1, "age", "All", 0, Arrays.asList(
                new TagMetaData(2, "a", "A", 0, null),
                new TagMetaData(3, "b", "B", 0, null),
                new TagMetaData(4, "c", "C", 0, null))));

        List<RadioButton> buttons = row.detachRadioButtons();
        // The expected count equals the number of children, so the parent "All" entry yields no
        // detached button.
        assertEquals(3, buttons.size());
        for (RadioButton button : buttons) {
            // Every returned button must have a null tag, so a reused button carries nothing from
            // this row.
            assertNull(button.getTag());
        }
    }
}
