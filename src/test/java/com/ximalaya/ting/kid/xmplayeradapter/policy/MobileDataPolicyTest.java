/*
 * Tests MobileDataPolicy inside the player-service fixture, on Robolectric's mobile network. setUp
 * installs an AccountService proxy that answers null to every call and starts the service with the
 * policy built from the center the fixture passes in. It then waits until the network monitor
 * reports a mobile network and the policy has applied it. A streamed track suspends behind a
 * mobile-data barrier until the grant flag is put into the player's environment, and then it
 * starts. A downloaded track starts with no barrier at all.
 */
package com.ximalaya.ting.kid.xmplayeradapter.policy;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

/**
 * J61: in the player service, MobileDataPolicy holds streamed tracks on mobile data until the
 * client grants it; downloaded tracks play. Robolectric's active network is mobile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileDataPolicyTest {

    private PlayerServiceFixture fx;
    private PlayerHandle handle;

    @Before
    public void setUp() throws Exception {
        // No signed-in account, so no free-flow exemption.
        AccountService accounts = (AccountService) Proxy.newProxyInstance(
                AccountService.class.getClassLoader(), new Class<?>[]{AccountService.class},
                (proxy, method, args) -> null);
        // Only the account service is supplied; every other service stays null.
        ServiceLocator.initialize(accounts, null, null, null, null, null, null, null);
        fx = new PlayerServiceFixture(center -> new MobileDataPolicy(
                RuntimeEnvironment.getApplication(), ServiceLocator.getInstance(), center));
        handle = fx.startService();
        detectMobileNetwork();
    }

    /** Lets the network monitor detect the network and the policy apply it before a test plays. */
    private void detectMobileNetwork() throws InterruptedException {
        // The probe listener exists only to learn when the monitor has delivered a status.
        NetworkMonitor monitor = NetworkMonitor.getInstance(fx.app);
        NetworkStatus[] seen = new NetworkStatus[1];
        NetworkMonitor.NetworkListener probe = status -> seen[0] = status;
        monitor.addListener(probe);
        // The flag is reset after addListener, in case it delivered a status at once, so only a
        // status delivered after the broadcast below counts.
        seen[0] = null;
        fx.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> seen[0] != null));
        assertTrue(seen[0].isMobile());
        // Synchronized with the monitor's notification of all listeners, so the policy's post is
        // queued by now.
        monitor.removeListener(probe);
        // Draining the main looper runs the post the policy queued, so its network state is set
        // before a test plays.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    @Test
    public void streamedTrackOnMobileDataWaitsForTheGrant() throws Exception {
        ConcreteTrack streamed = fx.tracks.get(0).setDownloaded(false);
        // The track is marked not downloaded, so the policy sees it as streamed.
        streamed.setSource(0);
        handle.setSource(streamed);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
        assertEquals("BARRIER_MOBILE_DATA", handle.getBarriers().get(0).getType());

        // Putting this environment flag grants mobile data; the player then starts, and the
        // barrier list is empty.
        handle.putEnv("flg.mobile_data_granted", "yes");
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
        assertTrue(handle.getBarriers().isEmpty());
    }

    @Test
    public void downloadedTrackPlaysOnMobileData() throws Exception {
        handle.setSource(fx.tracks.get(1));
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
        // Idling after the start lets any later post from the policy run, and the track must still
        // be playing with no barrier.
        ShadowLooper.idleMainLooper();
        assertTrue(handle.getBarriers().isEmpty());
        assertTrue(handle.getPlayerState().isStarted());
    }
}
