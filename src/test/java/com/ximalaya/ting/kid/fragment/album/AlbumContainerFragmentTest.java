package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J44: the album page the app opens; with the server out of reach it shows the network error. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class AlbumContainerFragmentTest {

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void restoreBindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void albumOpenedOfflineShowsTheNetworkErrorAndNoAlbumPage() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TingApplication.getAppContext(),
                        Uri.parse("android.resource://" + TingApplication.getAppContext().getPackageName() + "/2131755014")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        Navigator.openAlbumDefault(activity, 1234L);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        AlbumContainerFragment page = (AlbumContainerFragment) activity.getTopFragment();
        List<String> shown = new ArrayList<>();
        collect(page.requireView(), shown);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.tips_network_abnormally))
                || shown.contains(activity.getString(R.string.tips_common_error)));
        assertEquals(0, page.getChildFragmentManager().getFragments().size());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
