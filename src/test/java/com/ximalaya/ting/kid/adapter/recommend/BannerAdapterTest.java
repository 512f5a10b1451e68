/*
 * Checks that BannerAdapter turns a list of banners into its single banner row. It builds the
 * adapter on the test application and gives it one PNG banner. It then expects getCount to return
 * 1.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ximalaya.ting.kid.domain.model.column.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A plain Application is configured, so the app's own application class is not started for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerAdapterTest {

    /** Banners given to the adapter make its one banner row. */
    @Test
    public void bannersGivenShowOneRow() {
        BannerAdapter adapter = new BannerAdapter(RuntimeEnvironment.getApplication());
        adapter.setBanners(Collections.singletonList(new Banner(Banner.TYPE_PNG, null, "https://img.example/b.png", null, 0, null)));
        assertEquals(1, adapter.getCount());
    }
}
