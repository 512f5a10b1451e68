package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * J13 QR login and J14 phone SMS login as LoginActivity hosts them. Servers are offline and the
 * sign-in stand-in fails, so both end in their failure states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class LoginFragmentsTest {

    /** The login screen as Navigator opens it. */
    private static LoginActivity openLogin(boolean phone) {
        com.ximalaya.ting.kid.fragment.childinfo.AppScreens.useThisApplication();
        Navigator.openLoginWithPhone(phone);
        Intent intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** J13: QR login is the default; it asks the server for a code and shows the loading state while no code exists. */
    @Test
    public void qrLoginRequestsACodeAndShowsLoading() {
        LoginActivity activity = openLogin(false);
        idle();
        View loading = activity.findViewById(R.id.login_loading);
        assertNotNull(loading);
        String tip = ((TextView) activity.findViewById(R.id.tv_status_tip)).getText().toString();
        assertEquals(activity.getString(R.string.tip_loading_qrcode), tip);
        assertFalse(activity.isFinishing());
    }

    /** J14: with phone and code filled, login is refused until the agreement is ticked, and the form stays usable. */
    @Test
    public void phoneLoginWaitsForTheAgreement() {
        LoginActivity activity = openLogin(true);
        PhoneLoginFragment fragment = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneLoginFragment) {
                fragment = (PhoneLoginFragment) f;
            }
        }
        assertNotNull(fragment);
        View root = fragment.getView();
        View login = root.findViewById(R.id.btn_login);
        assertFalse(login.isEnabled());
        ((TextView) root.findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) root.findViewById(R.id.et_valid_code)).setText("1234");
        assertTrue(login.isEnabled());
        assertTrue(root.findViewById(R.id.btn_get_code).isEnabled());

        login.performClick();
        idle();
        assertEquals(activity.getString(R.string.tips_check_agreement), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());
        assertFalse(activity.isFinishing());
    }

}
