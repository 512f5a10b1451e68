/*
 * Starts the main activity in a landscape tablet configuration, with the key-value store and the
 * encryption helper replaced by shadows, and saves a new-user config parsed by Gson into the
 * holder. It then shows the guide dialog through the activity's fragment manager and checks three
 * things: showing spends the new-user flag, the close icon is laid out with a drawable, and a
 * click on the background picture removes the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jaltalor.platform.http.bean.activity.ConfigResult;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J127: the new-user guide over MainActivity; showing it spends the new-user flag, a tap on the picture closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class NewUserGuideDialogTest {

    @Test
    public void showClearsNewUserAndPictureTapCloses() {
        MainActivity activity = MainActivityFixture.start();
        NewUserConfigHolder holder = NewUserConfigHolder.Companion.getInstance();
        // The JSON sets only the two popup fields, so every other field of the config class keeps
        // Gson's default.
        holder.saveConfig(new Gson().fromJson("{\"userIntoHomePagePopPicUrl\":\"https://img.kidsapp.example/new.png\","
                + "\"userIntoHomePagePopJumpUrl\":\"https://www.kidsapp.example/newcomer.html\"}",
                ConfigResult.ChildPadNewUserDialogConfig.class));

        NewUserGuideDialog dialog = new NewUserGuideDialog();
        dialog.show(activity.getSupportFragmentManager(), "mNewUserGuideDialog");
        // show only commits a fragment transaction; idling the main looper runs it, so the dialog
        // and its view exist before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, holder.isNewUser());
        assertTrue(dialog.getDialog().isShowing());

        // The close control shows over the picture.
        android.view.View close = dialog.requireView().findViewById(R.id.iv_close);
        assertTrue(close.isShown() && close.getWidth() > 0 && ((android.widget.ImageView) close).getDrawable() != null);

        // performClick returns true only when a click listener ran, so this also checks that the
        // picture has one.
        assertTrue(dialog.requireView().findViewById(R.id.iv_guide_bg).performClick());
        ShadowLooper.idleMainLooper();
        // The dismissal is committed as a transaction too, which is why the looper is idled before
        // isAdded is read.
        assertFalse(dialog.isAdded());
    }
}
