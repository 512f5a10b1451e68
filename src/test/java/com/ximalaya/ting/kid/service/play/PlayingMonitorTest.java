package com.ximalaya.ting.kid.service.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J65 Playing state, records & statistics: the app's PlayingMonitor on the app's real bound
 * player service, with MainActivity as its interactor.
 */
public class PlayingMonitorTest extends ScreenFixture {

    private PlayerHandle appHandle() {
        PlayerHandle[] handle = new PlayerHandle[1];
        TingApplication.getInstance().getPlayerHelper().addListener(h -> handle[0] = h);
        assertTrue(await(() -> handle[0] != null));
        return handle[0];
    }

    /** A downloaded track whose file is gone: the playing info follows it and the app says the source failed. */
    @Test
    public void missingDownloadIsTrackedAndReportedAsASourceError() {
        ConcreteTrack track = new ConcreteTrack().setName("gone").setDownloaded(true);
        track.setTrackId(4242L);
        track.setSource(2);
        appHandle().setSource(track);
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(string(R.string.t_error_data_source), ShadowToast.getTextOfLatestToast());
        assertEquals(4242L, TingApplication.getInstance().getPlayingInfoRepository().getTrack().getTrackId());
    }
}
