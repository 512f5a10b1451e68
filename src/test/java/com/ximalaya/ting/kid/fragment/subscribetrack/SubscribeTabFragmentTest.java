package com.ximalaya.ting.kid.fragment.subscribetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.miroria.pad.tingkid.R;

import org.junit.Test;

/** J30: the subscriptions deep link asks a signed-out user to log in. */
public class SubscribeTabFragmentTest extends ScreenFixture {
    @Test
    public void deepLinkWhileSignedOutOpensLoginInstead() {
        SchemaController.jump2(main, "itingkid://wireless/me_subscribe");
        await(() -> true);
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(main.getTopFragment() instanceof SubscribeTabFragment);
    }
}
