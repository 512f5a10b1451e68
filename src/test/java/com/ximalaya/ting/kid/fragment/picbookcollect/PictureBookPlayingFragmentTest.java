package com.ximalaya.ting.kid.fragment.picbookcollect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.fragment.childinfo.AppScreens;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J68: a picture book opened as the album page opens it (PlayingRequestDispatcher). Offline its
 * detail cannot be checked, so nothing of the book plays (no try-out pages without the server's
 * entitlement flags).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PictureBookPlayingFragmentTest {

    @Test
    public void bookOpenedOfflineShowsThePlayerAndPlaysNothing() {
        MainActivity activity = AppScreens.startMain();
        PlayerHandle handle = PlayingRequestDispatcher.INSTANCE.getPlayerHandle();
        assertNotNull(handle);
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(activity, new PlayingRequest(new ResId(1, 301, 300)));
        AppScreens.idle();
        assertTrue(String.valueOf(activity.getTopFragment()), activity.getTopFragment() instanceof PictureBookPlayingFragment);
        AppScreens.idle();
        assertFalse(handle.getPlayerState().isPlaying());
    }
}
