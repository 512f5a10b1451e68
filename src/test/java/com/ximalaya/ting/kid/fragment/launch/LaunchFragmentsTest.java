/*
 * Tests the launch fragments in a landscape 1024×768 MainActivity. The activity is started through
 * MainStart, and each fragment is pushed by Intent through the activity's startFragment. The guide
 * records that it was shown, has two pages, and swaps skip for enter on the last page. The splash
 * shows its image and, once a default child exists, leaves MainFragment on top after two seconds
 * of looper time. InitFragment removes itself when the application is already initialized. Each
 * test starts its own activity in the @Before method.
 */
package com.ximalaya.ting.kid.fragment.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miroria.pad.tingkid.R;
import com.squareup.picasso.PicassoProvider;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainStart;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.ConfigService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J6: the launch fragments, opened in MainActivity with its own startFragment (nothing in the
 * tree opens them yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class LaunchFragmentsTest {

    private MainActivity activity;

    @Before
    public void startMain() {
        // Picasso gets its context from its provider, which the manifest declares; Android creates
        // it as the process starts, the host only when a resolver first asks for it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = MainStart.start(null);
    }

    // The looper is idled after the start, so the transaction commits and the fragment's view
    // exists before the top is read.
    private BaseFragment open(Class<?> fragment) {
        activity.startFragment(new Intent(activity, fragment));
        ShadowLooper.idleMainLooper();
        return activity.getTopFragment();
    }

    @Test
    public void guideIsRecordedAsShownAndSkipLeavesIt() {
        BaseFragment guide = open(GuideFragment.class);
        assertTrue(guide instanceof GuideFragment);
        // The flag is set just by opening the guide, before any click.
        assertTrue(ConfigService.getInstance().getBoolean("guide_shown", false));
        ViewPager pager = guide.getView().findViewById(R.id.view_pager);
        // Two pages means index 1 is the last page, which the next test relies on.
        assertEquals(2, pager.getAdapter().getCount());
        View skip = guide.getView().findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // The activity is idled after the click so the guide's departure takes effect. Only that
        // the guide left is asserted, not which screen replaced it.
        MainStart.idle();

        assertFalse(activity.getTopFragment() instanceof GuideFragment);
    }

    @Test
    public void theLastGuidePageOffersEnterInsteadOfSkip() {
        BaseFragment guide = open(GuideFragment.class);
        ViewPager pager = guide.getView().findViewById(R.id.view_pager);

        // With smooth scrolling off, the page changes immediately, and a single idle applies the
        // button swap.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, guide.getView().findViewById(R.id.btn_enter).getVisibility());
        // Skip is GONE on the last page, not merely INVISIBLE.
        assertEquals(View.GONE, guide.getView().findViewById(R.id.btn_skip).getVisibility());
    }

    @Test
    public void splashShowsItsImageThenHandsBackToTheHomeScreen() {
        // The child is picked, so the home screen no longer opens the first-child page.
        Child child = new Child();
        child.setSex(Child.Sex.Male).setBirthday("2018-05-01");
        // Without a default child, the handoff would reach the first-child page rather than the
        // home screen asserted below.
        ServiceLocator.getInstance().getAccountService().addDefaultChild(child);
        BaseFragment splash = open(SplashFragment.class);
        assertTrue(splash instanceof SplashFragment);
        // A non-null drawable shows that the splash image was set during creation, before any
        // delay elapsed.
        assertNotNull(((ImageView) splash.getView().findViewById(R.id.img_splash)).getDrawable());

        // Advances the main looper's clock by two seconds, running delayed tasks due in that
        // window. The handoff must fall within it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(activity.getTopFragment() instanceof MainFragment);
    }

    @Test
    public void initPlaceholderClosesOnceTheAppIsInitialised() {
        // Privacy consent ran the startup tasks, which initialise the app.
        assertTrue(TingApplication.getInstance().isInitialized());

        // The returned instance is kept, because once InitFragment closes, getTopFragment can no
        // longer reach it for the isAdded check.
        Fragment init = activity.startFragment(new Intent(activity, InitFragment.class));
        assertTrue(init instanceof InitFragment);
        MainStart.idle();

        // isAdded false shows that the fragment was removed, not just covered by another page.
        assertFalse(init.isAdded());
        assertFalse(activity.getTopFragment() instanceof InitFragment);
    }
}
