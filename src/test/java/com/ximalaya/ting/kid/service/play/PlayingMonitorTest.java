package com.ximalaya.ting.kid.service.play;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.service.startup.UploadTask;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * J65: the app's PlayingMonitor, on the app's PlayingInfoManager, watches the bound player; when
 * the account changes to one without VIP, a VIP track that is not a free sample must stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PlayingMonitorTest {

    private PlayerServiceFixture fx;
    private PlayerHandle handle;

    @Before
    public void setUp() throws Exception {
        fx = new PlayerServiceFixture();
        fx.startService();
        shadowOf(fx.app).setComponentNameAndServiceForBindService(
                new ComponentName(fx.app, PlayerService.class),
                fx.service().get().onBind(new Intent(fx.app, PlayerService.class)));
        TingApplication app = TingApplication.getInstance();
        // The upload start-up task, which the app runs once privacy is granted.
        new UploadTask().run();
        new PlayingMonitor(app, app.getPlayingInfoManager()).start();
        ShadowLooper.idleMainLooper();
        PlayerHandle[] created = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(h -> created[0] = h);
        handle = created[0];
        assertNotNull(handle);
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    @Test
    public void vipTrackPausesWhenTheAccountIsNotVip() throws Exception {
        ConcreteTrack vip = fx.tracks.get(0).setType(1).setSample(false);
        handle.setSource(vip);
        assertTrue(await(() -> handle.getPlayerState().isStarted()
                && TingApplication.getInstance().getPlayingInfoRepository().isActive()));
        AccountManager.getInstance().logout(null);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
    }
}
