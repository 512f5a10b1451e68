/*
 * Exercises the shared BadgeManager singleton, a tree of keyed badge counts whose groups add up
 * their subtree, through recorder views, listeners and BadgeFrameLayout instances. Every recorder
 * appends "key=count" to the one updates list, so a test can assert both which views were told and
 * in what order. Because the singleton outlives each test, setUp zeroes the root, which clears the
 * whole tree, and empties the list, and tearDown unbinds every key any test binds. Layout views
 * bind themselves from their badgeKey XML attribute, and their shown count is read back by
 * reflection.
 */
package com.ximalaya.ting.kid.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.ximalaya.ting.kid.badge.widget.BadgeFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J37: the badge tree (root > group_tab3 > item_punch_300, root > group_setting > item_apk_update). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeManagerTest {

    /**
     * The same instance serves every test in the run, so any count or binding left here would leak
     * into the next test unless setUp and tearDown undo it.
     */
    private final BadgeManager badges = BadgeManager.INSTANCE;
    private final List<String> updates = new ArrayList<>();

    /**
     * Each call returns a new view, but all of them write into the shared updates list, which
     * keeps notifications from different keys in one call order.
     */
    private IBadgeView recorder() {
        return (key, count) -> updates.add(key + "=" + count);
    }

    @Before
    public void setUp() {
        // Zero on the root clears every item beneath it, as
        // groupIgnoresNonZeroAndClearsWholeSubtreeOnZero shows; updates is cleared afterwards in
        // case a bound view recorded that reset.
        badges.setBadgeCount("root", 0);
        updates.clear();
    }

    @After
    public void tearDown() {
        // "nope" is listed because bindShowsCurrentCountAndUnknownKeyReadsZero binds it; any key
        // left bound would keep feeding a stale recorder into a later test's updates.
        for (String key : new String[]{"root", "group_tab3", "group_setting", "item_punch_300", "item_apk_update", "nope"}) {
            badges.unbindBadgeView(key);
        }
    }

    /** As SettingsFragment flags a new version: the settings entry's view and its groups light up. */
    @Test
    public void apkUpdateFlagReachesBadgeViewOfItsGroup() {
        // The view is never attached to a window, yet the test expects its construction alone to
        // bind it under group_setting.
        BadgeFrameLayout view = new BadgeFrameLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.badgeKey, "group_setting").build());
        badges.bindBadgeView("root", recorder());

        badges.setBadgeFlag("item_apk_update", true);

        assertTrue(badges.hasBadge("group_setting"));
        assertFalse(badges.hasBadge("group_tab3"));
        // Binding reports root's current 0 at once; the flag then counts as 1 on item_apk_update,
        // which lifts group_setting and then root to 1, so root is told again.
        assertEquals(List.of("root=0", "root=1"), updates);
        // the layout was bound from its XML key and invalidated with the new count
        assertEquals(1, (int) readCount(view));
    }

    @Test
    public void groupCountIsSumOfItsSubtree() {
        badges.setBadgeCount("item_punch_300", 3);
        badges.setBadgeCount("item_apk_update", 1);

        // Traced: group_tab3 holds only item_punch_300 (3), group_setting only item_apk_update
        // (1), and root sums both groups to 4.
        assertEquals(3, badges.getBadgeCount("group_tab3"));
        assertEquals(1, badges.getBadgeCount("group_setting"));
        assertEquals(4, badges.getBadgeCount("root"));
    }

    @Test
    public void groupIgnoresNonZeroAndClearsWholeSubtreeOnZero() {
        badges.setBadgeCount("item_punch_300", 2);
        badges.setBadgeCount("item_apk_update", 5);
        badges.bindBadgeView("item_punch_300", recorder());
        badges.bindBadgeView("root", recorder());
        updates.clear();

        // A non-zero count on a group is ignored: root stays at 2 + 5 = 7 and no bound view is
        // told.
        badges.setBadgeCount("root", 9);
        assertEquals(7, badges.getBadgeCount("root"));
        assertTrue(updates.isEmpty());

        badges.setBadgeCount("root", 0);
        assertEquals(0, badges.getBadgeCount("group_setting"));
        assertEquals(0, badges.getBadgeCount("item_punch_300"));
        // Zero on root clears both items; the item's view is told before root's, and group_tab3
        // has no view bound, so it adds nothing.
        assertEquals(List.of("item_punch_300=0", "root=0"), updates);
    }

    @Test
    public void unchangedTotalDoesNotRenotifyGroupButItemAlwaysNotifies() {
        badges.bindBadgeView("item_punch_300", recorder());
        badges.bindBadgeView("group_tab3", recorder());
        updates.clear();

        badges.setBadgeCount("item_punch_300", 2);
        badges.setBadgeCount("item_punch_300", 2);

        // The second set of 2 still notifies the item's view, but group_tab3's total stays 2, so
        // the group is not told again.
        assertEquals(List.of("item_punch_300=2", "group_tab3=2", "item_punch_300=2"), updates);
    }

    @Test
    public void bindShowsCurrentCountAndUnknownKeyReadsZero() {
        badges.setBadgeCount("item_punch_300", 1);
        badges.bindBadgeView("group_tab3", recorder());
        // Binding a key outside the tree reports nothing, and setting a count on it neither
        // records an update nor changes its reading of 0.
        badges.bindBadgeView("nope", recorder());
        badges.setBadgeCount("nope", 3);

        assertEquals(List.of("group_tab3=1"), updates);
        assertEquals(0, badges.getBadgeCount("nope"));
    }

    @Test
    public void removedListenerHearsNoMoreChanges() {
        List<Integer> heard = new ArrayList<>();
        // The listener receives the key, the changed item and the count; a flag set to true
        // arrives as count 1.
        OnBadgeChangeListener listener = (key, item, count) -> heard.add(count);
        badges.addBadgeListener("item_punch_300", listener);
        badges.setBadgeFlag("item_punch_300", true);
        badges.removeBadgeListener("item_punch_300", listener);
        // Lowering the flag would deliver 0, so heard staying [1] shows the removal took effect.
        badges.setBadgeFlag("item_punch_300", false);

        assertEquals(List.of(1), heard);
    }

    /** A screen replacement: the new screen's badge view binds before the old screen's view detaches. */
    @Test
    public void oldViewDetachingKeepsTheNewViewBound() {
        // A real activity's content view gives both layouts the attach and detach callbacks a bare
        // view never gets.
        ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        BadgeFrameLayout oldView = new BadgeFrameLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.badgeKey, "group_setting").build());
        BadgeFrameLayout newView = new BadgeFrameLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.badgeKey, "group_setting").build());
        content.addView(oldView);
        content.addView(newView);
        // The old view detaches after the new one has bound the same key; the test expects this
        // detach not to unbind the newer view.
        content.removeView(oldView);

        badges.setBadgeFlag("item_apk_update", true);

        assertEquals(1, (int) readCount(newView));
    }

    /**
     * Reads BadgeFrameLayout's private badgeCount field; a renamed or missing field fails the test
     * as an AssertionError, and a null value would make the callers' int cast throw.
     */
    private static Integer readCount(ViewGroup view) {
        try {
            java.lang.reflect.Field f = BadgeFrameLayout.class.getDeclaredField("badgeCount");
            f.setAccessible(true);
            return (Integer) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
