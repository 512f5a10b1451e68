/*
 * Starts MainActivity in a landscape tablet configuration, with MMKV and encryption replaced by
 * shadows, opens an address through Navigator.openWebUrl and checks that the returned fragment is
 * a WebPageFragment whose WebView reports that address.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J116: an in-app H5 page opened through Navigator.openWebUrl loads the given address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class WebPageFragmentTest {

    @Test
    public void opensTheGivenPage() {
        MainActivity activity = MainActivityFixture.start();
        String url = "https://www.kidsapp.example/activity/page.html";
        Fragment fragment = Navigator.openWebUrl(activity, url);
        // Runs the main-thread work the navigation queued before the fragment is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment instanceof WebPageFragment);
        WebPageFragment page = (WebPageFragment) fragment;
        // The WebView and its loaded URL may appear only after later main-thread work, so both are
        // polled together.
        assertTrue(MainActivityFixture.await(() -> page.getWebView() != null && page.getWebView().getUrl() != null));
        System.out.println("Web page loads " + page.getWebView().getUrl());
        // startsWith, not equals, lets the page add a query or fragment to the given address.
        assertTrue(page.getWebView().getUrl().startsWith(url));
    }
}
