package com.ximalaya.ting.kid.fragment.exampleclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.Gson;
import com.lanvatia.model.result.ChineseParagraphResult;
import com.lanvatia.model.result.EnglishParagraphResult;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.example.ExampleReadRecord;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import server.StandInServer;

/**
 * J76 Example speech recording &amp; scoring: the read-aloud item and the score the engine's result
 * gives through ChineseParagraphResultListener / EnglishParagraphResultListener, for a guest.
 */
public class ExampleRecordFragmentTest extends ScreenFixture {

    private ExampleRecordFragment openRead() {
        Navigator.openExampleRead(main, "section", 21, 51, ExampleScreens.subject(1, 1));
        return awaitTop(ExampleRecordFragment.class);
    }

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // The servers' stand-in (stubs/server), with the evaluation server the engine reaches.
        StandInServer.start();
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** The item's load answers with this text and a finished take waits for its score. */
    private ExampleRecordFragment readingTaken(String text, Integer gradeType) throws Exception {
        ExampleRecordFragment page = itemLoaded(text, gradeType);
        File take = new File(main.getCacheDir(), "take.aac");
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[16]);
        }
        page.setRecordPathOf(take.getPath());
        return page;
    }

    /** The item's load answers with this text. */
    private ExampleRecordFragment itemLoaded(String text, Integer gradeType) throws Exception {
        ExampleRecordFragment page = openRead();
        ExampleReadRecord read = new ExampleReadRecord();
        read.setReadText(text);
        read.setReadTitle("title");
        read.setGradeType(gradeType);
        ExampleUnitItem item = new ExampleUnitItem();
        item.setId(51);
        item.setRead(read);
        Method loaded = ExampleRecordFragment.class.getDeclaredMethod("onItemLoaded", ExampleUnitItem.class);
        loaded.setAccessible(true);
        loaded.invoke(page, item);
        return page;
    }

    @Test
    public void readItemOfflineShowsTheNetworkError() {
        String error = awaitError(openRead());
        assertTrue(error, error.equals(string(R.string.tips_network_abnormally))
                || error.equals(string(R.string.tips_common_error)));
    }

    /** A spoken answer gets the score the evaluation server computes from its recording. */
    @Test
    public void spokenAnswerGetsItsScore() throws Exception { // J76
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(microphone(8000));
        ExampleRecordFragment page = itemLoaded("你好", null);
        page.getView().findViewById(R.id.btnRecord).performClick();
        assertTrue(await(() -> XmRecorder.isRecording() && XmRecorder.getDurationMs() >= 1500));
        page.getView().findViewById(R.id.btnRecord).performClick();
        assertTrue(await(() -> page.getScoreInfoOf() != null));
        assertTrue(String.valueOf(page.getScoreInfoOf()), page.getScoreInfoOf().getOverall() >= 75);
        assertEquals(Collections.emptyList(), page.getWrongWordListOf());
    }

    /** J76 with the stand-in's read-aloud item (its text served with it): the text shows, and a spoken take is scored. */
    @Test
    public void servedReadItemShowsItsTextAndItsTakeIsScored() throws Exception {
        // A device where privacy was agreed to: the start's tasks (the requests' keys) run.
        com.ximalaya.ting.kid.service.PrivacyService.INSTANCE.grantPrivacy();
        main.finish();
        main = startMainActivity(null);
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(microphone(8000));
        Navigator.openExampleRead(main, "读一读花朵", 1201, 53005, ExampleScreens.subject(1, 1));
        ExampleRecordFragment page = awaitTop(ExampleRecordFragment.class);
        assertTrue("the text to read shows, shows " + texts(page.getView()),
                await(() -> findHolding(page.getView(), "春天来了，花儿开了。") != null));
        page.getView().findViewById(R.id.btnRecord).performClick();
        assertTrue(await(() -> XmRecorder.isRecording() && XmRecorder.getDurationMs() >= 1500));
        page.getView().findViewById(R.id.btnRecord).performClick();
        assertTrue("the take is scored", await(() -> page.getScoreInfoOf() != null));
    }

    /** Overall is (2 - integrity) * accuracy * integrity; a poorly read last character is a wrong word. */
    @Test
    public void chineseScoreIsComputedAndTheWrongLastCharacterIsListed() throws Exception {
        ExampleRecordFragment page = readingTaken("你好", null);
        ChineseParagraphResult result = new Gson().fromJson("{\"result\":{\"tone\":90,\"overall\":80,"
                + "\"details\":[{\"chn_text\":\"你好\",\"words\":[{\"chn_char\":\"你\",\"overall\":90},"
                + "{\"chn_char\":\"好\",\"overall\":40}]}]}}", ChineseParagraphResult.class);
        new ChineseParagraphResultListener(page).onSuccess(result);
        await(() -> main.getTopFragment() != page);
        assertEquals(86, page.getScoreInfoOf().getOverall());
        assertEquals(Collections.singletonList(1), page.getWrongWordListOf());
        assertFalse(main.getTopFragment() instanceof ExampleRecordFragment);
    }

    /** English takes the engine's overall; the badly read last word is listed by its characters. */
    @Test
    public void englishScoreIsTheEnginesAndTheWrongLastWordIsListed() throws Exception {
        ExampleRecordFragment page = readingTaken("Hi Tom", 2);
        EnglishParagraphResult result = new Gson().fromJson("{\"result\":{\"pron\":60,\"integrity\":100,"
                + "\"fluency\":70,\"overall\":77,\"details\":[{\"words\":[{\"text\":\"Hi\",\"score\":90},"
                + "{\"text\":\"Tom\",\"score\":30}]}]}}", EnglishParagraphResult.class);
        new EnglishParagraphResultListener(page).onSuccess(result);
        await(() -> main.getTopFragment() != page);
        assertEquals(77, page.getScoreInfoOf().getOverall());
        assertEquals(Arrays.asList(3, 4, 5), page.getWrongWordListOf());
        assertFalse(main.getTopFragment() instanceof ExampleRecordFragment);
    }

    /** The engine reports a failure on its own thread; a guest is moved on from the main thread. */
    @Test
    public void chineseEngineErrorOnItsThreadMovesAGuestOn() throws Exception {
        ExampleRecordFragment page = readingTaken("你好", null);
        Throwable[] thrown = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                new ChineseParagraphResultListener(page).onError();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        engine.start();
        engine.join(5000);
        assertEquals(null, thrown[0]);
        assertTrue(await(() -> !(main.getTopFragment() instanceof ExampleRecordFragment)));
    }
}
