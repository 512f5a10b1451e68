/*
 * Starts the main activity through its fixture, opens the presale page fragment by an intent
 * naming its class, and waits for its web view to get a URL; with the activity API unreachable,
 * that URL must carry the default presale route.
 */
package com.ximalaya.ting.kid.fragment.ort;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J104: the presale page, opened as the Me tab opens it; with the activity API offline it loads the default page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class OrtSaleWebViewFragmentTest {

    @Test
    public void offlineFallsBackToTheDefaultPresalePage() {
        MainActivity activity = MainActivityFixture.start();
        Fragment fragment = activity.startFragment(new Intent(activity, OrtSaleWebViewFragment.class));
        // Runs the tasks queued on the main looper, so the fragment's start-up work is done before
        // it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment instanceof OrtSaleWebViewFragment);
        OrtSaleWebViewFragment page = (OrtSaleWebViewFragment) fragment;
        // The web view and its URL may still be null right after start, so both are polled until
        // set.
        assertTrue(MainActivityFixture.await(() -> page.getWebView() != null && page.getWebView().getUrl() != null));
        System.out.println("Presale loads " + page.getWebView().getUrl());
        // A substring match on the route, so any host or query parameters around it still pass.
        assertTrue(page.getWebView().getUrl().contains("/ort/router/cocos/presale"));
    }
}
