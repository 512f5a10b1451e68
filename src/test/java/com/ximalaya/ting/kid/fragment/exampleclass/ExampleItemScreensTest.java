package com.ximalaya.ting.kid.fragment.exampleclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/**
 * J74 Example video / audio lesson, J75 Example questions and J77 Example photo homework: the
 * lesson items the unit map opens.
 */
public class ExampleItemScreensTest extends ScreenFixture {

    private void assertNetworkError(androidx.fragment.app.Fragment page) {
        String error = awaitError(page);
        assertTrue(error, error.equals(string(R.string.tips_network_abnormally))
                || error.equals(string(R.string.tips_common_error)));
    }

    @Test
    public void lessonPlayerOfflineShowsTheNetworkError() { // J74
        Navigator.openExampleQuestion(main, 21, 51, 2, ExampleScreens.subject(1, 1));
        assertNetworkError(awaitTop(ExampleVideoPlayerFragment.class));
    }

    @Test
    public void questionsOfflineShowTheNetworkError() { // J75
        // The user agreed to privacy on the first-child page, which sets up the app's uploads.
        com.ximalaya.ting.kid.service.PrivacyService.INSTANCE.grantPrivacy();
        Navigator.openExampleSubject(main, 21, 51, ExampleScreens.subject(1, 1));
        assertNetworkError(awaitTop(ExampleQuestionFragment.class));
    }

    private Intent cameraOpenedForAPhoto() throws Exception {
        // FileProvider keeps the first test's file roots in a static cache; this test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ExampleUnitItem item = new ExampleUnitItem();
        item.setId(51);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Navigator.openExampleUnit(main.getTopFragment(), item);
        awaitTop(ExamplePhotoFragment.class);
        Intent[] camera = new Intent[1];
        assertTrue(await(() -> (camera[0] = shadowOf(main).peekNextStartedActivityForResult() == null
                ? null : shadowOf(main).peekNextStartedActivityForResult().intent) != null));
        return camera[0];
    }

    /** The camera writes to a file of the app; its shot goes on to cropping. */
    @Test
    public void photoOpensTheCameraAndItsShotGoesToCropping() throws Exception { // J77
        Intent camera = cameraOpenedForAPhoto();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(String.valueOf(main.getTopFragment()),
                await(() -> main.getTopFragment().getClass().getSimpleName().equals("PhotoCropFragment")));
        assertEquals(output, main.getTopFragment().getArguments().getParcelable("crop_image_extra_source"));
    }

    /** Leaving the camera without a shot leaves the homework page too. */
    @Test
    public void cancelledCameraLeavesThePhotoPage() throws Exception { // J77
        Intent camera = cameraOpenedForAPhoto();
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(await(() -> !(main.getTopFragment() instanceof ExamplePhotoFragment)));
    }
}
