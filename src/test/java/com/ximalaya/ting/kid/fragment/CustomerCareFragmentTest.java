/*
 * Opens the launch page on a started MainActivity, expecting a CustomerCareFragment. It checks
 * that the fragment's web view loads the customer-service page and is shown. It also checks that
 * cancelling the photo chooser answers the page's file request with an empty result.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J35: the customer-care page, opened as the app opens it, and its photo-upload chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class CustomerCareFragmentTest {

    // Shared setup for both tests: it asserts the launch page's type before casting, so a wrong
    // page fails as an assertion instead of a ClassCastException.
    private static CustomerCareFragment open() {
        MainActivity activity = MainActivityFixture.start();
        Fragment fragment = Navigator.openLaunchPage(activity);
        // Idles the main looper so the pending fragment transaction and its view creation run.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment instanceof CustomerCareFragment);
        return (CustomerCareFragment) fragment;
    }

    @Test
    public void loadsTheCustomerCarePage() {
        CustomerCareFragment fragment = open();
        // Waits until both the web view and its URL exist, since the URL is set only once loading
        // starts.
        assertTrue(MainActivityFixture.await(() -> fragment.getWebView() != null
                && fragment.getWebView().getUrl() != null));
        System.out.println("Customer care loads " + fragment.getWebView().getUrl());
        // Decodes the URL first, so the path is matched even when it appears percent-encoded in a
        // query.
        assertTrue(Uri.decode(fragment.getWebView().getUrl()).contains("/customServer.html"));
        // The page's content shows once it loads (not the base page's hidden loading frame).
        assertTrue(fragment.getWebView().isShown());
    }

    /** The page asks for a file; cancelling the photo/gallery chooser tells it nothing was chosen. */
    @Test
    public void cancelledChooserAnswersEmpty() {
        CustomerCareFragment fragment = open();
        List<Uri[]> answers = new ArrayList<>();
        // The list's add method stands in for the page's value callback, and the file-chooser
        // parameters are null; true means the fragment takes charge of answering.
        assertTrue(fragment.getWebView().getWebChromeClient()
                .onShowFileChooser(fragment.getWebView(), answers::add, null));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The negative button is the chooser's cancel choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        // Exactly one answer, holding zero URIs: the page is told once that nothing was chosen.
        assertEquals(0, answers.get(0).length);
    }
}
