package com.ximalaya.ting.kid.fragment.exampleclass;

import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.idle;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.subject;
import static com.ximalaya.ting.kid.fragment.exampleclass.ExampleScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.VipPurchaseFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J72 subject detail and J78 report, opened through the app's entries while offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ExampleScreensOfflineTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = ExampleScreens.startMain();
    }

    private void assertNetworkError(BaseFragment page) {
        String network = activity.getString(R.string.tips_network_abnormally);
        String common = activity.getString(R.string.tips_common_error);
        // The offline failure comes back from a worker thread: wait (bounded) for it.
        ScreenFixture.await(() -> texts(page.requireView()).contains(network) || texts(page.requireView()).contains(common));
        List<String> shown = texts(page.requireView());
        assertTrue(shown.toString(), shown.contains(network) || shown.contains(common));
    }

    /** The unit map's "buy the subject" answer opens the detail with its purchase info; offline nothing is sold. */
    @Test
    public void detailOpenedForPurchaseOfflineShowsTheErrorAndNoPurchasePage() {
        Navigator.openExampleResult(activity, subject(2, 1));
        idle();
        Navigator.openExampleAlbumPurchase(activity.getTopFragment(), 21);
        idle();
        BaseFragment top = activity.getTopFragment();
        assertTrue(String.valueOf(top), top instanceof ExampleDetailFragment);
        assertNetworkError(top);
        assertFalse(activity.getTopFragment() instanceof VipPurchaseFragment);
    }

    /** The report opened over the unit map locks the screen to landscape. */
    @Test
    public void reportOverTheUnitMapLocksLandscape() {
        Navigator.openExampleResult(activity, subject(1, 1));
        idle();
        BaseFragment map = activity.getTopFragment();
        map.startFragment(new Intent(activity, ExampleReportFragment.class).putExtra("arg.uri", "about:blank"));
        idle();
        BaseFragment report = activity.getTopFragment();
        assertTrue(String.valueOf(report), report instanceof ExampleReportFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The header is hidden, so the report adds its own back button over its web container.
        ViewGroup container = report.requireView().findViewById(R.id.webview_container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof ImageView);
    }
}
