/*
 * Drives itingkid links through MainActivity and checks which screen each one reaches. Every test
 * first adds a default child, then starts the activity with an ACTION_VIEW intent for the link.
 * The tests cover a plain screen, a screen that needs login while signed out, query values turned
 * into fragment arguments, and an unknown path.
 */
package com.ximalaya.ting.kid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainStart;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.fragment.paid.PaidAlbumFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J8: an itingkid link handed to MainActivity goes through SchemaController to its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class SchemaControllerTest {

    /** Links are handled once a default child exists, as after the onboarding pick. */
    private static MainActivity openLink(String link) {
        // A boy born in 2018 is added as the default child before the activity starts.
        Child child = new Child();
        child.setSex(Child.Sex.Male).setBirthday("2018-05-01");
        ServiceLocator.getInstance().getAccountService().addDefaultChild(child);
        return MainStart.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    // Drains the queue of started activities and stops at the first LoginActivity; the intents it
    // reads are consumed, so a second call sees only later starts.
    private static boolean loginStarted() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLinkOpensItsScreen() {
        MainActivity activity = openLink("itingkid://wireless/me_setting");

        assertTrue(activity.getTopFragment() instanceof SettingsFragment);
    }

    @Test
    public void aLoginOnlyScreenAsksForLoginWhenSignedOut() {
        MainActivity activity = openLink("itingkid://wireless/me_paid");

        assertTrue(loginStarted());
        // The login request is made instead of opening the paid screen.
        assertFalse(activity.getTopFragment() instanceof PaidAlbumFragment);
    }

    @Test
    public void queryValuesArriveAsTypedArguments() {
        MainActivity activity = openLink("itingkid://wireless/album_detail?albumId=12&limitFreeId=7");

        BaseFragment top = activity.getTopFragment();
        assertTrue(top instanceof AlbumContainerFragment);
        // albumId arrives as a long under its own name, while limitFreeId stays the string "7"
        // under the arg.limit_free_album_id key.
        assertEquals(12L, top.getArguments().getLong("albumId"));
        assertEquals("7", top.getArguments().getString("arg.limit_free_album_id"));
    }

    @Test
    public void anUnknownLinkAsksToUpdateTheApp() {
        MainActivity activity = openLink("itingkid://wireless/no_such_page");

        // An unknown path shows the update-the-app toast, and the activity still has a fragment on
        // top.
        assertEquals(activity.getString(R.string.tips_update_latest_version), MainStart.lastToast());
        assertNotNull(activity.getTopFragment());
    }
}
