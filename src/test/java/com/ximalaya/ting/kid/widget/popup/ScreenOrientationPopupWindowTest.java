/*
 * Tests the orientation choice popup in a landscape main activity. Before each test, a default
 * child is added, the device manufacturer is set, and the activity is started on the settings deep
 * link. Its already-started activities are cleared, and then the settings button opens the popup,
 * which must be the landscape variant. choose clicks an option icon, then the confirm button, and
 * drains the main looper. The tests check the popup's texts, that picking portrait stores it and
 * restarts through the welcome activity, and that picking landscape, which the activity already
 * shows, stores it and only closes the popup.
 */
package com.ximalaya.ting.kid.widget.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainStart;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.WelcomeActivity;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.service.ConfigService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * J9: the screen-orientation choice, opened from Settings (offered on Huawei devices) in a
 * landscape MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class ScreenOrientationPopupWindowTest {

    private MainActivity activity;
    private PopupWindow popup;

    @Before
    public void openTheChoiceFromSettings() {
        Child child = new Child();
        child.setSex(Child.Sex.Female).setBirthday("2018-05-01");
        ServiceLocator.getInstance().getAccountService().addDefaultChild(child);
        ShadowBuild.setManufacturer("HUAWEI");
        activity = MainStart.start(new Intent(Intent.ACTION_VIEW, Uri.parse("itingkid://wireless/me_setting")));
        // Clearing the queue here means a later getNextStartedActivity sees only what the choice
        // itself started.
        shadowOf(activity).clearNextStartedActivities();

        activity.getTopFragment().getView().findViewById(R.id.btn_screen_orientation).performClick();
        ShadowLooper.idleMainLooper();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Every test depends on this popup, so setUp fails here if the button did not open the
        // landscape variant.
        assertTrue(popup instanceof LandscapeScreenOrientationPopupWindow && popup.isShowing());
    }

    // Clicks the icon and then the confirm button, and idles the main looper so any restart or
    // dismissal that gets posted runs before the asserts.
    private void choose(int icon) {
        View content = popup.getContentView();
        content.findViewById(icon).performClick();
        content.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each choice shows its picture and its word. */
    @Test
    public void choicesShowTheirWords() {
        View content = popup.getContentView();
        assertTrue(com.ximalaya.ting.kid.fragment.ScreenFixture.texts(content).containsAll(
                java.util.Arrays.asList("屏幕方向", "跟随系统", "横屏", "竖屏", "确定")));
        // A positive width shows the portrait picture was laid out, not only inflated.
        assertTrue(content.findViewById(R.id.iv_port).getWidth() > 0);
    }

    @Test
    public void choosingPortraitStoresItAndRestartsThroughWelcome() {
        choose(R.id.iv_port);

        // Portrait is stored as 1; the landscape choice in the next test is stored as 0.
        assertEquals(1, ConfigService.getInstance().getScreenOrientation());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingTheCurrentOrientationStoresItWithoutRestart() {
        // Portrait is saved first, so the stored value must change, while the landscape activity
        // needs no restart.
        ConfigService.getInstance().setScreenOrientation(1);

        choose(R.id.iv_land);

        assertEquals(0, ConfigService.getInstance().getScreenOrientation());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The popup still closes after confirming.
        assertFalse(popup.isShowing());
    }
}
