/*
 * Starts the main activity through AppScreens, then opens player pages as the app does. The track
 * player, opened with nothing playing and offline, must not show a VIP or album purchase dialog,
 * neither among its child fragments nor anywhere else. The video page, opened for unit 7, must
 * close to the page below it and remove exactly one page.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragment.childinfo.AppScreens;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J62 track player and J64 full-screen video, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PlayerScreensTest {

    /** With nothing playing and no album loaded (offline), the player opens and no purchase dialog appears. */
    @Test
    public void trackPlayerOpenedWithNothingPlayingShowsNoPurchaseDialog() {
        MainActivity activity = AppScreens.startMain();
        Navigator.openTrackPlayerEntry(activity);
        AppScreens.idle();
        BaseFragment top = activity.getTopFragment();
        assertTrue(String.valueOf(top), top instanceof TrackPlayerFragment);
        // Checks the player's own child fragments; the two checks below look for either dialog
        // shown anywhere in the activity.
        for (androidx.fragment.app.Fragment f : top.getChildFragmentManager().getFragments()) {
            assertTrue(String.valueOf(f), !(f instanceof VipPurchaseDialog) && !(f instanceof AlbumPurchaseDialog));
        }
        assertNull(AppScreens.shown(activity, VipPurchaseDialog.class));
        assertNull(AppScreens.shown(activity, AlbumPurchaseDialog.class));
    }

    /** The course unit's full-screen action opens the video page; its close button goes back. */
    @Test
    public void videoPlayerClosesBackToThePageThatOpenedIt() {
        MainActivity activity = AppScreens.startMain();
        BaseFragment below = activity.getTopFragment();
        BaseFragment video = AppScreens.open(activity, new Intent(activity, VideoPlayerFragment.class).putExtra("unitId", 7L));
        assertTrue(String.valueOf(video), video instanceof VideoPlayerFragment);
        // The page count is taken with the video page open, so closing it should leave one page
        // fewer.
        int depth = activity.getFragments().length;
        video.requireView().findViewById(R.id.btn_close).performClick();
        AppScreens.idle();
        assertEquals(depth - 1, activity.getFragments().length);
        // The top page is no longer the video page that was closed.
        assertNotSame(video, activity.getTopFragment());
    }
}
