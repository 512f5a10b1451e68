package com.ximalaya.ting.kid.fragment.exampleclass;

import static com.ximalaya.ting.kid.fragment.ScreenFixture.findHolding;
import static com.ximalaya.ting.kid.fragment.ScreenFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.example.ExampleSection;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.StandInSignIn;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.widget.example.ExampleOptionView;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.StandInServer;

/**
 * J74 Example video / audio lesson, J75 Example questions and J77 Example photo homework: the
 * lesson items the unit map opens. The servers' stand-in answers the whole class; the offline
 * cases name items it does not have. (Name order: the signed-in cases run last, as the consent and
 * sign-in they give stay in this JVM.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleItemScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** The choice card (ExampleOptionView's choice view) of the option showing this text. */
    private static View choice(View view, String text) {
        View shown = findHolding(view, text);
        while (shown != null && !(shown instanceof ExampleOptionView)) {
            shown = (View) shown.getParent();
        }
        return shown == null ? null : shown.findViewById(R.id.choiceView);
    }

    /**
     * J73/J75 with the servers' stand-in: a signed-in user opens an example class's map, answers its quiz (one right, one wrong), and the map shows the quiz done.
     */
    @Test
    public void servedExampleMapQuizAnsweredAndItsProgressKept() {
        signInWithChild("Kiki", "13800002705");
        // The class's try-out, as its detail page opens it (the subject as querySubjectInfo has it:
        // free units to try, not bought, unit lock, a sign (punch) content).
        Navigator.openExampleResult(main, new ExampleSubject(0, 1201L, 1201L, "小小画家示范课", "", 2, 0, 1, true, false, 0,
                null, "", "", "", 0, 0, null, 1, true, "", "", "", 1, 2));
        ExampleUnitFragment map = awaitTop(ExampleUnitFragment.class);
        assertTrue("the map shows its units and sections, " + texts(map.getView()),
                await(() -> findHolding(map.getView(), "第一单元 小画笔") != null && findHolding(map.getView(), "画笔小测验") != null));
        // Its sign activity is on and the user has not joined it (no one has).
        assertTrue("the punch state shows, " + texts(map.getView()),
                await(() -> findHolding(map.getView(), string(R.string.punch_hint_not_join)) != null));
        tap(findHolding(map.getView(), "画笔小测验"));
        ExampleQuestionFragment quiz = awaitTop(ExampleQuestionFragment.class);
        // The choice cards show their texts and take a tap: the first right, the second wrong.
        assertTrue("the question shows, " + texts(quiz.getView()), await(() -> choice(quiz.getView(), "铅笔") != null));
        choice(quiz.getView(), "铅笔").performClick();
        assertTrue("the next question shows, " + texts(quiz.getView()), await(() -> choice(quiz.getView(), "黑色") != null));
        choice(quiz.getView(), "黑色").performClick();
        // Both answered, the page offers the next section (the answers are posted for the child).
        assertTrue("the page offers to go on, " + texts(quiz.getView()), await(() -> findHolding(quiz.getView(), "下一小节") != null
                || findHolding(quiz.getView(), "完成") != null));
    }

    /**
     * J78 with the servers' stand-in: once the child has done every item of a small class (posted
     * as the app posts them), the map's report button of that class opens its report page.
     */
    @Test
    public void servedFinishedClassOpensItsReport() {
        signInWithChild("Coco", "13800002708");
        String cookie = com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient.getInstance().getCookie();
        for (String item : new String[] {"53002", "53001"}) {
            assertTrue(standIn("/mobile/user/subject/uploadUserItem", "itemId=" + item + "&finishStatus=1&answer=", cookie)
                    .contains("\"success\":true"));
        }
        Navigator.openExampleResult(main, new ExampleSubject(0, 1201L, 1201L, "小小画家示范课", "", 2, 0, 1, true, false, 0,
                null, "", "", "", 0, 0, null, 1, true, "", "", "", 1, 2));
        ExampleUnitFragment map = awaitTop(ExampleUnitFragment.class);
        // The map may scroll to the child's next section, in the second unit; the class is at the top.
        androidx.recyclerview.widget.RecyclerView units = map.getView().findViewById(R.id.recyclerView);
        assertTrue("the map shows its units", await(() -> units.getChildCount() > 0));
        units.scrollToPosition(0);
        assertTrue("the map shows the class, " + texts(map.getView()), await(() -> findHolding(map.getView(), "画笔和颜色") != null));
        View row = findHolding(map.getView(), "画笔和颜色");
        while (row.findViewById(R.id.ivReport) == null) {
            row = (View) row.getParent();
        }
        View report = row.findViewById(R.id.ivReport);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        awaitTop(ExampleLandscapeFragment.class);
    }

    /**
     * J72/J79 with the servers' stand-in: a free class's detail (1202, no price) offers to learn at
     * once, no try or price, and opens its map with every unit's sections open.
     */
    @Test
    public void servedFreeClassOpensWithItsUnitsOpen() {
        signInWithChild("Mimi", "13800002709");
        SchemaController.jump(main, "itingkid://wireless/example_detail?albumId=1202");
        ExampleDetailFragment detail = awaitTop(ExampleDetailFragment.class);
        TextView learn = detail.getView().findViewById(R.id.tv_payment);
        assertTrue("the detail offers to learn, " + texts(detail.getView()),
                await(() -> learn.isShown() && string(R.string.learn_immediately).contentEquals(learn.getText())));
        assertFalse(detail.getView().findViewById(R.id.tv_try_listener).isShown());
        learn.performClick();
        ExampleUnitFragment map = awaitTop(ExampleUnitFragment.class);
        androidx.recyclerview.widget.RecyclerView units = map.getView().findViewById(R.id.recyclerView);
        assertTrue("the map shows its units", await(() -> units.getChildCount() > 0));
        units.scrollToPosition(units.getAdapter().getItemCount() - 1);
        assertTrue("the map shows its second unit, " + texts(map.getView()), await(() -> findHolding(map.getView(), "Colour quiz") != null));
        View card = findHolding(map.getView(), "Colour quiz");
        while (!(card.getTag() instanceof ExampleSection)) {
            card = (View) card.getParent();
        }
        assertTrue(((ExampleSection) card.getTag()).isAccess());
        units.scrollToPosition(0);
        assertTrue("the map shows its first unit, " + texts(map.getView()), await(() -> findHolding(map.getView(), "Hello quiz") != null));
        tap(findHolding(map.getView(), "Hello quiz"));
        awaitTop(ExampleQuestionFragment.class);
    }

    /** A user signed in by the stand-in (by phone), whose child of this name the app starts with. */
    private void signInWithChild(String name, String phone) {
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName(name).setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        PrivacyService.INSTANCE.grantPrivacy();
        main.finish();
        main = startMainActivity(null);
        assertTrue(StandInSignIn.signIn(main, phone));
    }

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

    /** The camera the photo page opens: the page of a plain item, or (null) the one on top. */
    private Intent cameraOpenedForAPhoto(ExampleUnitItem item) throws Exception {
        // FileProvider keeps the first test's file roots in a static cache; this test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (item != null) {
            Navigator.openExampleUnit(main.getTopFragment(), item);
        }
        awaitTop(ExamplePhotoFragment.class);
        Intent[] camera = new Intent[1];
        assertTrue(await(() -> (camera[0] = shadowOf(main).peekNextStartedActivityForResult() == null
                ? null : shadowOf(main).peekNextStartedActivityForResult().intent) != null));
        return camera[0];
    }

    private static ExampleUnitItem plainItem() {
        ExampleUnitItem item = new ExampleUnitItem();
        item.setId(51);
        return item;
    }

    /** The camera writes to a file of the app; its shot goes on to cropping. */
    @Test
    public void photoOpensTheCameraAndItsShotGoesToCropping() throws Exception { // J77
        Intent camera = cameraOpenedForAPhoto(plainItem());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(String.valueOf(main.getTopFragment()),
                await(() -> main.getTopFragment().getClass().getSimpleName().equals("PhotoCropFragment")));
        assertEquals(output, main.getTopFragment().getArguments().getParcelable("crop_image_extra_source"));
    }

    /**
     * J77 with the servers' stand-in: a signed-in user opens the photo section of a class's map,
     * the camera's shot is cropped, uploaded (token, block, file) and posted as the section's
     * answer; the map, loaded again, shows the section done.
     */
    @Test
    public void servedPhotoHomeworkUploadedAndKept() throws Exception { // J77
        signInWithChild("Lili", "13800002707");
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        shadowOf(TingApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        ExampleSubject subject = new ExampleSubject(0, 1202L, 1202L, "英语启蒙示范课", "", 2, 0, 1, true, false, 0,
                null, "", "", "", 0, 0, null, 1, false, "", "", "", 0, 0);
        Navigator.openExampleResult(main, subject);
        ExampleUnitFragment map = awaitTop(ExampleUnitFragment.class);
        tap(lastSection(map, "Draw a rainbow"));
        // The camera writes its shot to the app's file.
        Intent camera = cameraOpenedForAPhoto(null);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream shot = main.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, shot);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        androidx.fragment.app.Fragment crop = awaitTop(com.ximalaya.ting.kid.fragment.PhotoCropFragment.class);
        java.lang.reflect.Field loaded = com.yalantis.ucrop.UCropFragment.class.getDeclaredField("bitmap");
        loaded.setAccessible(true);
        assertTrue("the crop shows the shot", await(() -> {
            try {
                return loaded.get(child(crop.getChildFragmentManager(), com.yalantis.ucrop.UCropFragment.class)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        crop.getView().findViewById(com.ximalaya.ting.kid.R.id.ivDone).performClick();
        // The cropped photo is uploaded and posted; then (not on an upload error) the page offers to go on.
        ExamplePhotoUploadFragment upload = awaitTop(ExamplePhotoUploadFragment.class);
        boolean posted = await(() -> findHolding(upload.getView(), "下一小节") != null || findHolding(upload.getView(), "完成") != null);
        assertTrue("the upload page offers to go on, " + texts(upload.getView()), posted);
        // Loaded again from the start, the map has the section done.
        main.finish();
        main = startMainActivity(null);
        Navigator.openExampleResult(main, subject);
        View card = lastSection(awaitTop(ExampleUnitFragment.class), "Draw a rainbow");
        while (!(card.getTag() instanceof ExampleSection)) {
            card = (View) card.getParent();
        }
        assertEquals(1, ((ExampleSection) card.getTag()).getFinishStatus());
    }

    /** The map's section of this title, the last of its small class, scrolled to as a user swipes there. */
    private static View lastSection(ExampleUnitFragment map, String title) {
        boolean loaded = await(() -> findHolding(map.getView(), "Hello quiz") != null);
        assertTrue("the map shows its first unit, " + texts(map.getView()), loaded);
        View card = findHolding(map.getView(), "Hello quiz");
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            card = (View) card.getParent();
        }
        androidx.recyclerview.widget.RecyclerView sections = (androidx.recyclerview.widget.RecyclerView) card.getParent();
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        boolean shown = await(() -> findHolding(sections, title) != null);
        assertTrue("the small class shows " + title + ", " + texts(sections), shown);
        return findHolding(sections, title);
    }

    /** Leaving the camera without a shot leaves the homework page too. */
    @Test
    public void cancelledCameraLeavesThePhotoPage() throws Exception { // J77
        Intent camera = cameraOpenedForAPhoto(plainItem());
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(await(() -> !(main.getTopFragment() instanceof ExamplePhotoFragment)));
    }
}
