package com.ximalaya.ting.kid.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J16: the bind-phone dialog LoginActivity shows when a third-party sign-in answers "bind a phone"
 * (ret 20004) or "verify the phone" (other codes). The passport server is unreachable, so every
 * step fails; the caller's login observer must hear nothing then.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class BindPhoneDialogTest {

    private final List<Object> loginResults = new ArrayList<>();

    private BindPhoneDialog show(int ret) {
        com.ximalaya.ting.kid.fragment.childinfo.AppScreens.useThisApplication();
        Navigator.openLoginWithPhone(false);
        Intent intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        LoginInfoModelNew info = new LoginInfoModelNew();
        info.setRet(ret);
        info.setBizKey("biz");
        BindPhoneDialog dialog = new BindPhoneDialog();
        dialog.setLoginInfo(info);
        dialog.setLoginObserver(loginResults::add);
        activity.showDialog(dialog, 11111);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Bind mode: the bind button waits for phone and code; a failed bind is toasted and no login result is forwarded. */
    @Test
    public void failedBindIsNotForwarded() {
        BindPhoneDialog dialog = show(20004);
        View root = dialog.getView();
        assertEquals(dialog.getString(R.string.text_title_bind_phone),
                ((TextView) root.findViewById(R.id.tv_dialog_title)).getText().toString());
        View bind = root.findViewById(R.id.btn_bind);
        assertFalse(bind.isEnabled());
        ((TextView) root.findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) root.findViewById(R.id.et_valid_code)).setText("1234");
        assertTrue(bind.isEnabled());

        bind.performClick();
        idle();
        assertFalse(bind.isEnabled()); // no second submit of the same code
        assertTrue(loginResults.isEmpty());
        assertTrue(dialog.isAdded());
    }

    /** Verify mode (any other code) signs in with the phone code; that fails with the fixed "verify failed" text. */
    @Test
    public void verifyModeFailureForwardsNothing() {
        BindPhoneDialog dialog = show(20005);
        View root = dialog.getView();
        assertEquals(dialog.getString(R.string.text_title_verify_phone),
                ((TextView) root.findViewById(R.id.tv_dialog_title)).getText().toString());
        ((TextView) root.findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) root.findViewById(R.id.et_valid_code)).setText("1234");
        root.findViewById(R.id.btn_bind).performClick();
        idle();
        assertFalse(root.findViewById(R.id.btn_bind).isEnabled());
        assertTrue(loginResults.isEmpty());
    }
}
