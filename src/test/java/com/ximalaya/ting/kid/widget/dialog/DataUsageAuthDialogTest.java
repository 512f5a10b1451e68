/*
 * Drives MainActivity.downloadTrack while the app sees a mobile connection, and checks what each
 * DataUsageAuthDialog answer leads to. Setup broadcasts a connectivity change and waits until
 * NetworkMonitor reports a mobile status. Teardown clears the allow-always flag in the
 * process-wide ConfigService. The first test answers once and expects nothing remembered. The
 * second answers always and expects the next download to skip the dialog. Offline, the
 * download-failed toast shows that a fetch was attempted.
 */
package com.ximalaya.ting.kid.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.ConfigService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J66 Mobile-data & free-flow: on mobile data (Robolectric's active network) a download asks
 * first in DataUsageAuthDialog; its answers decide whether the track is fetched and whether the
 * app asks again.
 */
public class DataUsageAuthDialogTest extends ScreenFixture {

    private static final long ALBUM = 701;
    /**
     * The second test downloads TRACK + 1, which is 9202, so its request is for a different track.
     */
    private static final long TRACK = 9201;

    @Before
    public void onMobileData() {
        TingApplication app = TingApplication.getInstance();
        // A one-element array lets the lambda store the status it sees, because a lambda can only
        // capture effectively final locals.
        NetworkStatus[] seen = new NetworkStatus[1];
        NetworkMonitor.NetworkListener probe = status -> seen[0] = status;
        NetworkMonitor.getInstance(app).addListener(probe);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The await confirms that the monitor has settled on a mobile status before any test
        // starts a download.
        assertTrue(await(() -> seen[0] != null && seen[0].isMobile()));
        // The probe is removed so it does not outlive setup.
        NetworkMonitor.getInstance(app).removeListener(probe);
        idleOneSecond();
        // Clears any toasts left from startup and the network change, so later toast checks see
        // only the test's own toasts.
        ShadowToast.reset();
    }

    /** The config service is one per process and outlives this test's app. */
    @After
    public void forgetAllowAlways() {
        ConfigService.getInstance().setAllowDownloadData(false);
    }

    private DataUsageAuthDialog<?> shownDialog() {
        // The await's result is ignored here; if no dialog appears, child returns null and the
        // caller's assertions fail.
        await(() -> child(main.getSupportFragmentManager(), DataUsageAuthDialog.class) != null);
        return child(main.getSupportFragmentManager(), DataUsageAuthDialog.class);
    }

    @Test
    public void downloadOnMobileDataAsksAndAllowThisTimeFetchesTheTrack() {
        main.downloadTrack(ALBUM, TRACK);

        DataUsageAuthDialog<?> dialog = shownDialog();
        assertNotNull(dialog);
        View view = dialog.getView();
        assertTrue(texts(view).contains(string(R.string.tips_mobile_download_auth)));
        assertEquals(View.GONE, view.findViewById(R.id.btn_get_freeflow).getVisibility());
        assertNull(lastToastText());

        // Per the test name, button_positive is the allow-this-time answer.
        view.findViewById(R.id.button_positive).performClick();

        // The track is fetched; offline its play info cannot be had, which the app reports.
        assertTrue(await(() -> string(R.string.download_track_fail).equals(lastToastText())));
        assertNull(child(main.getSupportFragmentManager(), DataUsageAuthDialog.class));
        // The flag stays false, because a one-time answer stores nothing.
        assertFalse(ConfigService.getInstance().isAllowDownloadData());
    }

    @Test
    public void allowAlwaysIsRememberedAndTheNextDownloadDoesNotAsk() {
        main.downloadTrack(ALBUM, TRACK);
        // Here button_negative is the allow-always answer, and the next line expects the flag set
        // at once.
        shownDialog().getView().findViewById(R.id.button_negative).performClick();
        assertTrue(ConfigService.getInstance().isAllowDownloadData());
        assertTrue(await(() -> lastToastText() != null));
        // Waits for the first download's toast and then clears it, so the later check sees only
        // the second download's result.
        ShadowToast.reset();

        main.downloadTrack(ALBUM, TRACK + 1);

        assertTrue(await(() -> string(R.string.download_track_fail).equals(lastToastText())));
        // No dialog appears for the second download, because the remembered answer is used
        // instead.
        assertNull(child(main.getSupportFragmentManager(), DataUsageAuthDialog.class));
    }
}
