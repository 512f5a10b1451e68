/*
 * Builds the QR scanner activity the way a caller starts it, with a prompt message extra, and
 * exercises its back button and its pick-from-gallery path. Each test creates the activity without
 * resuming it. The gallery tests grant storage permissions, click the gallery entry and capture
 * the picker intent started for a result. They then feed back a result and check that the screen
 * keeps running and which toast, if any, appears.
 */
package com.ximalaya.ting.kid.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J119: the QR scanner screen as a caller starts it: back/cancel and the pick-from-gallery path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XScannerActivityTest {

    private XScannerActivity activity;

    @Before
    public void setUp() {
        // as TingApplication does before any screen: BaseActivity scales its resources with it
        ResourceWrapper.init(RuntimeEnvironment.getApplication());
        // The PROMPT_MESSAGE extra is the text the prompt TextView shows, as the back test checks
        // first.
        ActivityController<XScannerActivity> controller = Robolectric.buildActivity(XScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XScannerActivity.class)
                        .putExtra("PROMPT_MESSAGE", "Scan the card"));
        // The theme is set on the built activity before create, which is when its layout is
        // inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.create().get();
    }

    /** Back from the scanner hands the caller a cancelled result. */
    @Test
    public void backReturnsCancelledToCaller() {
        assertEquals("Scan the card", ((TextView) activity.findViewById(R.id.xzxing_tv_prompt)).getText().toString());

        // The left title button acts as back: the scanner finishes with RESULT_CANCELED instead of
        // returning a scan.
        activity.findViewById(R.id.app_base_btn_title_left).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private Intent pickFromGallery() {
        // Both storage permissions are granted beforehand so the click goes straight to the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.xzxing_tv_take_from_gallery).performClick();
        ShadowLooper.idleMainLooper();
        // The picker intent is returned so the tests can route a result back to the request it was
        // started with.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        return picker.intent;
    }

    @Test
    public void cancelledGalleryPickKeepsScanning() {
        Intent picker = pickFromGallery();

        // A cancelled pick carries no data; the scanner must neither finish nor show any toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePhotoShowsScanErrorAndKeepsScanning() {
        Intent picker = pickFromGallery();

        // The URI's authority names no provider registered in the test, so the picked image can't
        // be read, and the scan-error string is toasted while scanning goes on.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nobody/images/1")));
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.xzxing_scan_error), ShadowToast.getTextOfLatestToast());
    }
}
