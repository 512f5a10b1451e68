/*
 * Shows a BaseDialog built with a message resource on a FragmentActivity, then recreates the
 * activity. It checks that the fragment manager restores a BaseDialog under the same tag, showing
 * the same message text. The main looper is idled after the show and after the recreate so that
 * the fragment transactions have run.
 */
package com.ximalaya.ting.kid.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miroria.pad.tingkid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDialogTest {

    /** A dialog open while its activity is recreated (e.g. turned) comes back with its message. */
    @Test
    public void recreatedActivityRestoresTheDialogWithItsMessage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Recreation makes a new fragment instance, so the message must come back through the
        // dialog's saved state, not through this builder call.
        new BaseDialog.BaseDialogBuilder().setMessage(R.string.app_name)
                .build().show(controller.get().getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Looks the dialog up by the tag "dialog" that was passed to show.
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(restored instanceof BaseDialog);
        // The message view id comes from the com.lanvatia library's R, not from the app's R.
        TextView message = restored.getView().findViewById(com.lanvatia.R.id.message);
        assertEquals(controller.get().getString(R.string.app_name), message.getText().toString());
    }
}
