/*
 * Exercises the example-class unit map and the three unit lock strategies against it. Before each
 * test, the map is opened for subject(1, 1). The strategies are then called directly with
 * hand-built units and sections. Each test checks the toast shown, whether the map stays on top,
 * or the finishStatus values a strategy rewrites in place. With no server answering, the map's own
 * load fails, and one test checks that error.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.idle;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.lastToast;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.section;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.subject;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.texts;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.example.ExampleSection;
import com.ximalaya.ting.kid.domain.model.example.ExampleSmallClass;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.exampleclass.unit.SubjectUnlockStrategy;
import com.ximalaya.ting.kid.fragment.exampleclass.unit.UnitLockStrategy;
import com.ximalaya.ting.kid.fragment.exampleclass.unit.UnsupportedVersionStrategy;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J73: the example-class unit map and its lock rules, on the page the app opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ExampleUnitFragmentTest {

    private MainActivity activity;
    private ExampleUnitFragment page;

    @Before
    public void openUnitMap() {
        // Each test starts a fresh activity, so toasts and fragment stacks from one test never
        // carry into the next.
        activity = ExampleScreens.startMain();
        Navigator.openExampleResult(activity, subject(1, 1));
        idle();
        // The cast holds only because openExampleResult with campType 1 lands on
        // ExampleUnitFragment once idled.
        page = (ExampleUnitFragment) activity.getTopFragment();
    }

    @Test
    public void unitMapOfflineShowsTheNetworkError() {
        String network = activity.getString(R.string.tips_network_abnormally);
        String common = activity.getString(R.string.tips_common_error);
        // The offline failure comes back from a worker thread: wait (bounded) for it.
        ScreenFixture.await(() -> texts(page.requireView()).contains(network) || texts(page.requireView()).contains(common));
        // The texts are read again after the bounded wait. If the wait timed out, the assertion
        // message lists what the page did show.
        List<String> shown = texts(page.requireView());
        assertTrue(shown.toString(), shown.contains(network) || shown.contains(common));
    }

    @Test
    public void lockedUnitShowsItsReasonAndOpensNothing() {
        // The section is authorized and finished, but its unit has unLockStatus 0. The unit's
        // reason wins, so the reason toast appears and no page opens.
        ExampleSection done = section(1, true, 1);
        new UnitLockStrategy().onClickSection(page, Collections.singletonList(unit(1, 0, "locked till Monday")), done);
        assertEquals("locked till Monday", lastToast());
        assertSame(page, activity.getTopFragment());
    }

    @Test
    public void sectionWithoutAccessOpensThePurchaseChoiceEvenInALockedUnit() {
        // Same locked unit as above, but with authorized false. The purchase choice takes
        // precedence over the unit's lock.
        new UnitLockStrategy().onClickSection(page, Collections.singletonList(unit(1, 0, "locked")), section(1, false, 1));
        // The dialog arrives through a fragment transaction, so the looper must run before the top
        // is checked.
        idle();
        assertTrue(activity.getTopFragment() instanceof ExamplePurchaseDialog);
    }

    @Test
    public void nextItemInALockedUnitReturnsToTheMapWithTheReason() {
        ExampleSection current = section(1, true, 1);
        // Moving from a section of unit 1 to a section of unit 2, where unit 2 is locked. The
        // strategy shows unit 2's reason and stays on the map.
        new UnitLockStrategy().onNextItem(page, Collections.singletonList(unit(2, 0, "unit 2 locked")),
                section(2, true, 0), current);
        assertEquals("unit 2 locked", lastToast());
        assertSame(page, activity.getTopFragment());
    }

    @Test
    public void lockedUnitLocksEveryOneOfItsSections() {
        ExampleSection done = section(1, true, 1);
        ExampleSection other = section(2, true, 0);
        ExampleSmallClass lockedClass = smallClass(done);
        ExampleSmallClass openClass = smallClass(other);
        // Worked case: unit 1 has unLockStatus 0, so its finished section goes from 1 to 0. Unit 2
        // has unLockStatus 1, so its undone section goes from 0 to 2. Each section is reached
        // through its small class.
        new UnitLockStrategy().fillSectionStatus(Arrays.asList(
                new ExampleUnit(1, 21, 11, "u1", false, true, "r", 0, Collections.singletonList(lockedClass)),
                new ExampleUnit(2, 21, 11, "u2", false, true, "r", 1, Collections.singletonList(openClass))));
        assertEquals(0, done.getFinishStatus());
        assertEquals(2, other.getFinishStatus());
    }

    @Test
    public void undoneSectionOfALockedSubjectAsksToFinishTheEarlierOnes() {
        // Under subject locking, an undone section (finishStatus 0) is refused with the
        // progress_undo toast, and the map stays.
        new SubjectUnlockStrategy().onClickSection(page, Collections.emptyList(), section(1, true, 0));
        assertEquals(activity.getString(R.string.example_class_progress_undo), lastToast());
        assertSame(page, activity.getTopFragment());
    }

    @Test
    public void lockedSubjectUnlocksOnlyTheNextUndoneSection() {
        // All four sections sit in the same unit. a and b are finished (1), and c and d are undone
        // (0).
        ExampleSection a = section(1, true, 1);
        ExampleSection b = section(1, true, 1);
        ExampleSection c = section(1, true, 0);
        ExampleSection d = section(1, true, 0);
        List<ExampleSection> all = Arrays.asList(a, b, c, d);
        // Called with b as the current section and d as the last. The first undone section after b
        // is c, which is returned and marked 2. d, which is further on, stays at 0.
        assertSame(c, new SubjectUnlockStrategy().getAndUnlockNextUndoSection(b, all, d));
        assertEquals(2, c.getFinishStatus());
        assertEquals(0, d.getFinishStatus());
    }

    @Test
    public void unsupportedVersionOpensNothingEvenForAnOpenSection() {
        // Even an authorized, finished section in an open unit opens nothing under this strategy.
        // Only the upgrade toast shows.
        new UnsupportedVersionStrategy().onClickSection(page, Collections.singletonList(unit(1, 1, "")), section(1, true, 1));
        assertEquals("不支持的版本，请升级App", lastToast());
        assertSame(page, activity.getTopFragment());
    }

    /**
     * Builds a small class holding just the given section and carrying that section's unit id, so
     * the class and its section agree on their unit.
     */
    private static ExampleSmallClass smallClass(ExampleSection section) {
        return new ExampleSmallClass(41, 21, 11, section.getUnitId(), "class", 0, false, true,
                Collections.singletonList(section));
    }
}
