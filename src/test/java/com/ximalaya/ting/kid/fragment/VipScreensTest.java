package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** VIP purchase, auto-renew and redeem pages, logged out and offline; payment never succeeds. */
public class VipScreensTest extends ReadingFixture {

    @Test
    public void purchasePageShowsErrorAndUserInfoAsksForLogin() { // J91
        Navigator.openVipPurchaseDefault(main);
        BaseFragment purchase = settle();
        assertTrue(String.valueOf(purchase), purchase instanceof VipPurchaseFragment);
        assertTrue(waitForError(purchase));

        purchase.getView().findViewById(R.id.tv_username).performClick();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyDoesNothingBeforeAnyMembershipHasLoaded() { // J91
        Navigator.openVipPurchaseDefault(main);
        BaseFragment purchase = settle();
        waitForError(purchase);
        purchase.getView().findViewById(R.id.btn_buy).performClick();
        assertSame(purchase);
        assertNull(nextStarted());
    }

    @Test
    public void renewPageLoggedOutShowsErrorAndRepayAsksToLogIn() { // J92
        VipRenewFragment.start(main.getTopFragment());
        BaseFragment renew = settle();
        assertTrue(String.valueOf(renew), renew instanceof VipRenewFragment);
        assertTrue(waitForError(renew));
        renew.getView().findViewById(R.id.btn_repay_vip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemWhoseAccountRefreshFailsStaysOnTheRedeemPage() { // J93
        main.startFragment(new Intent(main, VipConvertFragment.class));
        BaseFragment convert = settle();
        assertTrue(String.valueOf(convert), convert instanceof VipConvertFragment);
        ((VipConvertFragment) convert).onPaySuccess();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        settle();
        assertTrue(main.getTopFragment() instanceof VipConvertFragment);
        assertFalse(main.getTopFragment() instanceof VipPurchaseFragment);
    }

    private void assertSame(BaseFragment expected) {
        assertEquals(expected, settle());
    }
}
