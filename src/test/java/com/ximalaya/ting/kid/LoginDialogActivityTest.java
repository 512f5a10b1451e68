package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J12 Login dialog: LoginDialogActivity as Navigator.openLoginDialog opens it over the main
 * screen. Servers are offline, so its QR code cannot be fetched.
 */
public class LoginDialogActivityTest extends ScreenFixture {

    private LoginDialogActivity openDialog() {
        Navigator.openLoginDialog(main);
        Intent intent = nextStartedActivity(main);
        assertEquals(LoginDialogActivity.class.getName(), intent.getComponent().getClassName());
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, intent).setup().get();
        idleOneSecond();
        return dialog;
    }

    private static String statusTip(LoginDialogActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_status_tip)).getText().toString();
    }

    /** J12: the dialog asks for a login QR code; offline it shows the code's load failure and stays open. */
    @Test
    public void offlineQrCodeShowsLoadFailure() {
        LoginDialogActivity dialog = openDialog();
        assertTrue(await(() -> dialog.findViewById(R.id.login_qrcode_load_fail).getVisibility() == View.VISIBLE));
        String tip = statusTip(dialog);
        assertTrue(tip, tip.equals(string(R.string.tip_qrcode_load_error_network))
                || tip.equals(string(R.string.tip_qrcode_load_error)));
        assertFalse(dialog.isFinishing());
    }

    /** "Phone login" hands over to LoginActivity on its phone page and closes the dialog. */
    @Test
    public void phoneLoginHandsOverToLoginActivity() {
        LoginDialogActivity dialog = openDialog();
        dialog.findViewById(R.id.tv_phone_login).performClick();
        assertTrue(dialog.isFinishing());
        Intent next = nextStartedActivity(dialog);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("arg.phone.login", false));
    }

    /** Close ends the dialog without opening the login screen. */
    @Test
    public void closeOpensNothing() {
        LoginDialogActivity dialog = openDialog();
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(nextStartedActivity(dialog));
    }
}
