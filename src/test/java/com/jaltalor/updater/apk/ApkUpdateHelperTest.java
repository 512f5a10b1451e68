/*
 * Runs the updater against a local OtaServer whose check reply offers version 9.9.9 (code 999999)
 * and whose package body is the text "not an apk". setUp clears the updater singletons and points
 * the app-info config at the server. Each test begins with a check via userCheckShowsNewVersion
 * that waits for NewVersionDialog. The tests then cover pressing OK without install permission,
 * downloading a package that fails its checks, and a background check made soon after a prompt.
 */
package com.jaltalor.updater.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;

import com.jaltalor.updater.apk.ui.NewVersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** J124: the new-version prompt, the install-permission gate, package checks and prompt throttling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkUpdateHelperTest {

    private OtaServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The reset comes before anything touches ApkUpdateHelper, so the builder call below
        // configures a fresh instance rather than one left over from an earlier test.
        OtaServer.resetUpdater();
        // The package body is plain text, so the downloaded file can never be read as an APK.
        server = new OtaServer(OtaServer.version("9.9.9", 999999, "PKG"), "not an apk".getBytes());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The base url ends in /ota/, which is why recorded request paths start with /ota/.
        ApkUpdateHelper.getAppInfoConfigBuilder(activity).setBaseUrl(server.baseUrl())
                .setAppKey("k").setAppSecret("s").setAppIdName("kid");
    }

    @After
    public void tearDown() {
        // Stops the server with no delay so its listener does not outlive the test.
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 800 times at 25 ms, about 20 s, idling the main looper after each sleep so
        // posted UI work such as showing a dialog can run.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private NewVersionDialog userCheckShowsNewVersion() throws InterruptedException {
        // Passes true; the throttling test later passes false for a background check.
        ApkUpdateHelper.checkUpdate(activity, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        return (NewVersionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void okWithoutInstallPermissionAsksForItAndDownloadsNothing() throws Exception {
        // Without install permission, OK must raise an AlertDialog while the new-version dialog
        // stays open.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        NewVersionDialog dialog = userCheckShowsNewVersion();

        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        assertTrue(dialog.isShowing());
        // Only the check request reached the server, so no download started.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void downloadedPackageThatIsNotANewerApkIsRejectedAndDeleted() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        NewVersionDialog dialog = userCheckShowsNewVersion();

        dialog.findViewById(R.id.btn_ok).performClick();
        // The toast appears once the download has finished and the package has been rejected.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.jaltalor_updater_tip_install_package_error),
                ShadowToast.getTextOfLatestToast());
        // The download cache directory must be empty or missing, showing the rejected file was
        // removed.
        File dir = new File(activity.getCacheDir(), "FmXDownload");
        String[] left = dir.list();
        assertTrue(left == null || left.length == 0);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // requests[0] is the check; requests[1] must fetch the package from the url the server put
        // in place of PKG.
        assertTrue(server.requests.get(1).startsWith("GET /ota/pkg/app.apk"));
    }

    @Test
    public void backgroundCheckSoonAfterAPromptShowsNothing() throws Exception {
        NewVersionDialog dialog = userCheckShowsNewVersion();
        dialog.dismiss();

        // A background check: waiting for a second request confirms the check itself was made
        // before the looper is drained.
        ApkUpdateHelper.checkUpdate(activity, false);
        waitFor(() -> server.requests.size() == 2);
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The check result is still kept as a newer version even though no prompt was shown again.
        assertTrue(ApkUpdateHelper.hasNewVersion());
    }
}
