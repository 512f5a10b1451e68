/*
 * Checks the purchase choice that UnitLockStrategy opens over the unit map when a section is not
 * authorized, for subjects of vipType 1, 2 and 0. openPurchaseFor brings up the map, records it
 * and its fragment count in fields, then clicks the section. The tests then check which purchase
 * buttons show and click one. assertNoPurchasePageForAGuest reads those fields, so openPurchaseFor
 * must run first in every test that uses it.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.idle;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.section;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.subject;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragment.exampleclass.unit.UnitLockStrategy;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * J79: the purchase choice the unit map opens for a section the account may not use. Its answer
 * goes back to the map, which opens no purchase page for a guest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ExamplePurchaseDialogTest {

    private MainActivity activity;
    /**
     * Set by openPurchaseFor before the dialog opens. After a guest's click, the test expects this
     * same instance back on top.
     */
    private ExampleUnitFragment map;
    /**
     * Counted while the map is top, before the dialog is added. Equality afterwards means the
     * dialog is gone and nothing was pushed in its place.
     */
    private int mapDepth;

    /**
     * Returns the dialog's root view, or null when something other than ExamplePurchaseDialog ends
     * up on top after idling.
     */
    private View openPurchaseFor(int vipType) {
        activity = ExampleScreens.startMain();
        Navigator.openExampleResult(activity, subject(vipType, 1));
        // Lets the navigation run, so that the top fragment is the map and the cast below holds.
        idle();
        map = (ExampleUnitFragment) activity.getTopFragment();
        mapDepth = activity.getFragments().length;
        // The unit is open (unLockStatus 1) but the section has authorized false, so the strategy
        // takes the purchase path rather than opening the section.
        new UnitLockStrategy().onClickSection(map, Collections.singletonList(unit(1, 1, "")), section(1, false, 1));
        idle();
        return activity.getTopFragment() instanceof ExamplePurchaseDialog
                ? activity.getTopFragment().requireView() : null;
    }

    /** A guest's answer opens no purchase page: the map asks for login first. */
    private void assertNoPurchasePageForAGuest() {
        idle();
        assertSame(map, activity.getTopFragment());
        // Also fails if a purchase page was stacked above the map, even if the map were somehow
        // still referenced.
        assertEquals(mapDepth, activity.getFragments().length);
    }

    @Test
    public void vipSubjectOffersVipOnlyAndAGuestGetsNoPurchasePage() {
        // vipType 1: only the single purchase button is visible. The two price buttons are
        // INVISIBLE, not GONE.
        View dialog = openPurchaseFor(1);
        assertNotNull(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnPurchaseOriginal).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnPurchaseVip).getVisibility());
        dialog.findViewById(R.id.btnPurchase).performClick();
        assertNoPurchasePageForAGuest();
    }

    @Test
    public void paidSubjectOffersBothPricesToANonVipAccount() {
        // vipType 2: the original-price and VIP-price buttons show, and the single button is
        // INVISIBLE.
        View dialog = openPurchaseFor(2);
        assertNotNull(dialog);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnPurchaseOriginal).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnPurchaseVip).getVisibility());
        dialog.findViewById(R.id.btnPurchaseOriginal).performClick();
        assertNoPurchasePageForAGuest();
    }

    @Test
    public void freeSubjectHasNothingToBuyAndCloses() {
        // The returned view is ignored here. The check is only that, after idling, the map rather
        // than the dialog is on top.
        openPurchaseFor(0);
        assertTrue(activity.getTopFragment() instanceof ExampleUnitFragment);
    }
}
