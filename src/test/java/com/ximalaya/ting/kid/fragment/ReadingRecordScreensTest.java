package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.fragment.record.ReadRecordFragment;
import com.ximalaya.ting.kid.fragment.record.ReadZoneFragment;
import com.ximalaya.ting.kid.fragment.record.RecordManageFragment;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/** The recording-finished page. */
public class ReadingRecordScreensTest extends ReadingFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // The servers' stand-in (stubs/server), with the evaluation server the engine reaches.
        StandInServer.start();
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
        // The recorder is a static of the process: the next test's app (a new start) makes its own.
        if (XmRecorder.getInstance() != null) {
            XmRecorder.getInstance().release2();
        }
    }

    @Test
    public void finishedRecordingShowsItsTitle() { // J81
        FollowTrack track = new FollowTrack();
        track.setReadTitle("Little Star");
        track.setAuthor("Mia");
        track.setReadText("Twinkle, twinkle, little star");
        track.setWrongList(new java.util.ArrayList<>());
        track.setScoreInfo(new ScoreInfo());
        // The recorder has written the take; the host's media player knows its length.
        String take = new File(main.getFilesDir(), "take.aac").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(5000, 0));
        track.setPath(take);
        Navigator.openFollowTrack(main.getTopFragment(), track, 1, 0);
        BaseFragment finish = settle();
        assertTrue(String.valueOf(finish), finish instanceof RecordFinishLandFragment || finish instanceof RecordFinishFragment);
        assertTrue(texts(finish.getView()).contains("Little Star"));
    }

    /** A read poem is scored from its recording: a silent take scores below a spoken one. */
    @Test
    public void recordedReadingOpensItsScoredTake() throws Exception { // J80, J81
        // A device where privacy was agreed to; the stand-in serves the track's read-aloud text.
        PrivacyService.INSTANCE.grantPrivacy();
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Navigator.openReadRecord(main, 1001L, 100101L, null, false, 1);
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment
                && main.getTopFragment().getView().findViewById(R.id.tv_start_record).isShown()));
        // The screen is drawn as a device shows it (the text's rows are laid out when drawn).
        View page = main.getTopFragment().getView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        int silent = scoredTake(0);
        main.getTopFragment().getView().findViewById(R.id.tvRecordAgain).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment));
        int spoken = scoredTake(8000);
        assertTrue(silent + " < " + spoken, silent < spoken);
    }

    /** A signed-in user's scored take is uploaded and published, listed under my works, and plays. */
    @Test
    public void uploadedTakeIsListedUnderMyWorksAndPlays() throws Exception { // J82, J83, J84
        // The child made on the first-child page has its age group.
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        assertTrue(StandInSignIn.signIn(main, "13800000080"));
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Navigator.openReadRecord(main, 1001L, 100101L, null, false, 1);
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment
                && main.getTopFragment().getView().findViewById(R.id.tv_start_record).isShown()));
        View page = main.getTopFragment().getView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        scoredTake(8000);
        List<String> events = new CopyOnWriteArrayList<>();
        FollowTrackUploader.getInstance().addListener(new ItemListener() {
            @Override
            public void onItemStatus(IToUploadObject item, int status) {
            }

            @Override
            public void onItemSucceeded(IToUploadObject item) {
                events.add("published");
            }

            @Override
            public void onItemError(IToUploadObject item, String error) {
                events.add("failed " + error);
            }
        });
        main.getTopFragment().getView().findViewById(R.id.tvUploadRecord).performClick();
        // The take's file is joined from its blocks and the work posted.
        assertTrue(events.toString(), waitUntil(() -> !events.isEmpty()));
        assertEquals("[published]", events.toString());

        // The reading zone's header opens my works, which lists the published take.
        SchemaController.jump2(main, "itingkid://wireless/read_zone");
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadZoneFragment
                && main.getTopFragment().getView().findViewById(R.id.viewUserBg) != null));
        main.getTopFragment().getView().findViewById(R.id.viewUserBg).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof RecordManageFragment));
        RecordManageFragment works = (RecordManageFragment) main.getTopFragment();
        assertTrue(String.valueOf(texts(works.getView())),
                waitUntil(() -> ScreenFixture.findHolding(works.getView(), "小熊起床了") != null));
        List<Media> played = new CopyOnWriteArrayList<>();
        PlayerHelper.getInstance().addListener(handle -> handle.addPlayerStateListener(new PlayerListener() {
            @Override
            public void onPlayingMedia(Media media) {
                played.add(media);
            }
        }));
        // The host's media player knows the take's length (two seconds), as a device reads it from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ScreenFixture.tap(ScreenFixture.findHolding(works.getView(), "小熊起床了"));
        // The track player plays the work (a user's take, source 4).
        assertTrue(String.valueOf(played), waitUntil(() -> main.getTopFragment() instanceof TrackPlayerFragment
                && played.stream().anyMatch(media -> media instanceof ConcreteTrack && ((ConcreteTrack) media).getSource() == 4)));
    }

    /** Records two seconds from a microphone hearing a tone of this amplitude; the overall score its page shows. */
    private int scoredTake(int amplitude) {
        ShadowAudioRecord.setSource(ScreenFixture.microphone(amplitude));
        main.getTopFragment().getView().findViewById(R.id.tv_start_record).performClick();
        // The countdown, the start sound, then capture.
        assertTrue(waitUntil(() -> XmRecorder.isRecording() && XmRecorder.getDurationMs() >= 2000));
        main.getTopFragment().getView().findViewById(R.id.tv_record_state).performClick();
        // The take's page plays it; the host's media player knows its length as the recorder wrote it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XmRecorder.getInstance().getAudioFilePath()),
                new ShadowMediaPlayer.MediaInfo((int) XmRecorder.getDurationMs(), 0));
        assertTrue(String.valueOf(main.getTopFragment()), waitUntil(() -> main.getTopFragment() instanceof RecordFinishLandFragment));
        return Integer.parseInt(((TextView) main.getTopFragment().getView().findViewById(R.id.tv_voice_test_score))
                .getText().toString());
    }
}
