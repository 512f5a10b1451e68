package com.ximalaya.ting.kid.firework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.h.FireworkTag;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J123: MainActivity asks FireworkEngine.tryShow on Back. With the plan server offline there is no
 * firework to show, so Back is not taken over: it closes the open page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class FireworkEngineTest {

    @Test
    public void offlineBackIsNotTakenOver() throws InterruptedException {
        MainActivity activity = MainActivityFixture.start();
        FireworkEngine.syncFireworkData();
        Fragment page = Navigator.openWebUrl(activity, "https://www.kidsapp.example/a.html");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(page.isAdded());

        // The app ignores Back for 500 ms of wall-clock time after a screen opens.
        Thread.sleep(600);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(FireworkEngine.tryShow(activity));
        assertFalse(page.isAdded());
        assertFalse(activity.isFinishing());
    }

    /** A page the user is shown (its user-visible hint turns on) is reported to the firework manager as shown. */
    @Test
    public void pageMadeVisibleIsReportedShown() {
        MainActivity activity = MainActivityFixture.start();
        Fragment page = Navigator.openWebUrl(activity, "https://www.kidsapp.example/a.html");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FireworkManager.getInstance().onPageShow(activity);

        page.setUserVisibleHint(true);
        assertEquals(page.getClass().getName(), FireworkManager.getInstance().getPageName(activity));
    }

    /** A firework popup fragment ("pop_fragment") is removed when its activity is destroyed. */
    @Test
    public void popupFragmentRemovedWhenItsActivityIsDestroyed() {
        MainActivityFixture.start();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PopupFragment popup = new PopupFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(popup, "pop_fragment").commitNow();

        controller.pause().stop().destroy();
        assertTrue(popup.removedAtDestroy);
    }

    public static class PopupFragment extends Fragment implements FireworkTag {
        boolean removedAtDestroy;

        @Override
        public void onDestroy() {
            super.onDestroy();
            removedAtDestroy = isRemoving();
        }
    }
}
