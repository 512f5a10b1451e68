package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * J12 Login dialog: LoginDialogActivity as Navigator.openLoginDialog opens it over the main
 * screen. Servers are offline, so its QR code cannot be fetched unless a local server serves it.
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
        // The failure takes the code's place: no code shows beside it.
        assertFalse(dialog.findViewById(R.id.login_qrcode).isShown());
        String tip = statusTip(dialog);
        assertTrue(tip, tip.equals(string(R.string.tip_qrcode_load_error_network))
                || tip.equals(string(R.string.tip_qrcode_load_error)));
        assertFalse(dialog.isFinishing());
    }

    /**
     * A served login QR code shows as the dialog's image. Its reply is read into LoginQrCodeData,
     * whose QR code holds an android.graphics.Bitmap field that the reader reflects into. Native
     * graphics (as the start draws with), so the code's PNG is a real one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servedQrCodeShowsItsImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String created = "{\"code\":0,\"data\":{\"sid\":\"s1\",\"qrcode\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}}";
        server = LocalWebServer.start(TingApplication.getInstance(), "/", exchange -> LocalWebServer.reply(exchange, 200,
                exchange.getRequestURI().getPath().endsWith("create_qrcode") ? created : "{\"code\":1}"));

        LoginDialogActivity dialog = openDialog();

        assertTrue(statusTip(dialog), await(() -> ((ImageView) dialog.findViewById(R.id.login_qrcode)).getDrawable() != null));
        // The code shows at a size a phone can scan, with neither the spinner nor the failure beside it.
        assertTrue(await(() -> dialog.findViewById(R.id.login_qrcode).isShown()));
        assertTrue(dialog.findViewById(R.id.login_qrcode).getWidth() >= 150);
        assertFalse(dialog.findViewById(R.id.login_loading).isShown());
        assertFalse(dialog.findViewById(R.id.login_qrcode_load_fail).isShown());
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
