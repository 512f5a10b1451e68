package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.common.AIEngineHelper;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment;
import com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailFragment;
import com.ximalaya.ting.kid.fragment.record.ReadRecordFragment;
import com.ximalaya.ting.kid.fragment.record.ReadZoneFragment;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment;
import com.ximalaya.ting.kid.fragment.record.RecordManageFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.AddRecordDialog;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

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
            XmRecorder.getInstance().release();
        }
    }

    /** The player, which the next test's app reuses, is left idle. */
    @After
    public void leavePlayerIdle() {
        ScreenFixture.stopPlayer();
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
        // The take's label (朗读) shows at a size one can make out, not as a speck.
        View label = finish.getView().findViewById(R.id.imgRecordType);
        float dp = label.getResources().getDisplayMetrics().density;
        assertTrue(label.getWidth() + "x" + label.getHeight(), label.getWidth() >= 12 * dp && label.getHeight() >= 12 * dp);
    }

    /** A scored take, as the finished page's arguments hold it, is written out whole when its state is saved. */
    @Test
    public void scoredTakeSerializes() throws Exception {
        FollowTrack track = new FollowTrack();
        track.setWrongList(java.util.Arrays.asList(1, 2));
        track.setScoreInfo(new ScoreInfo());
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(track);
    }

    /** A read poem is scored from its recording: a silent take scores below a spoken one. */
    @Test
    public void recordedReadingOpensItsScoredTake() throws Exception { // J80, J81
        // A device where privacy was agreed to; the stand-in serves the track's read-aloud text.
        PrivacyService.INSTANCE.grantPrivacy();
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A low-end device (DeviceLevelTask's level 2015 or below): the music chooser is hidden.
        DeviceUtils.setLowEndDevice(true);
        Navigator.openReadRecord(main, 1001L, 100101L, null, false, 1);
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment
                && main.getTopFragment().getView().findViewById(R.id.tv_start_record).isShown()));
        // The screen is drawn as a device shows it (the text's rows are laid out when drawn).
        View page = main.getTopFragment().getView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        musicHintShowsWhereItsChooserShows(page);
        int silent = scoredTake(0);
        main.getTopFragment().getView().findViewById(R.id.tvRecordAgain).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment));
        int spoken = scoredTake(8000);
        assertTrue(silent + " < " + spoken, silent < spoken);
    }

    /** A signed-in user's scored take is uploaded and published, listed under my works, and plays. */
    @Test
    public void uploadedTakeIsListedUnderMyWorksAndPlays() throws Exception { // J82, J83, J84
        RecordManageFragment works = myWorksWithPublishedTake("13800000080", 100101L, "小熊起床了");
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

    /** The user's work on a read set's text opens with its rank among the text's works, which opens the rank page. */
    @Test
    public void publishedTakeShowsItsRankAndRankPage() throws Exception { // J84, J85
        // The text (100102) no other test of the class publishes on, so the work's rank does not hang on theirs.
        RecordManageFragment works = myWorksWithPublishedTake("13800000082", 100102L, "小熊去河边");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The read set's page opens the player of a text the user has read (its album 1001, text 100102).
        Navigator.openRecordPlayer(works, 1001L, 100102L, "");
        // Its tab (the landscape player page) shows the take's scores and its rank among the text's works.
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof RecordPlayerFragment2
                && ScreenFixture.findHolding(main.getTopFragment().getView(), "第1名") != null));
        // The rank row opens the text's rank page.
        main.getTopFragment().getView().findViewById(R.id.llCurRank).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof WebPageFragment
                && ((WebPageFragment) main.getTopFragment()).getWebView() != null
                && ((WebPageFragment) main.getTopFragment()).getWebView().getUrl() != null));
        Uri page = Uri.parse(((WebPageFragment) main.getTopFragment()).getWebView().getUrl());
        assertTrue(String.valueOf(page), page.getPath().endsWith("speakRank.html")
                && "1001".equals(page.getQueryParameter("albumId")) && "100102".equals(page.getQueryParameter("recordId")));
        // The host has no web engine: the page the web view was given, read from the stand-in, ranks the work.
        String html = ScreenFixture.standIn(page.getEncodedPath() + "?" + page.getEncodedQuery(), null, null);
        assertTrue(html, html.contains("第1名 小熊去河边"));
    }

    /** An intent from the album editor brings my works to its albums tab. */
    @Test
    public void albumEditorIntentShowsTheAlbumsTab() { // J83
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        assertTrue(StandInSignIn.signIn(main, "13800000086"));
        assertTrue(waitUntil(() -> FollowTrackUploader.getInstance() != null));
        main.startFragment(new Intent(main, RecordManageFragment.class));
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof RecordManageFragment
                && main.getTopFragment().getView().findViewById(R.id.recycleView) != null));
        RecordManageFragment works = (RecordManageFragment) main.getTopFragment();
        works.handleNewIntent(new Intent().putExtra(RecordManageFragment.ARG_FROM_EDITOR_ALBUM, 1));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) works.getView().findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** A user makes a record album (its cover picked, cropped and uploaded), adds the work and finds it listed in the album. */
    @Test
    public void publishedTakeIsAddedToANewRecordAlbum() throws Exception { // J83
        RecordManageFragment works = myWorksWithPublishedTake("13800000081", 100101L, "小熊起床了");
        // The albums tab: none yet, so it offers to make one.
        ((TabLayout) works.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(waitUntil(() -> works.getView().findViewById(R.id.tvAddAlbum).isShown()));
        works.getView().findViewById(R.id.tvAddAlbum).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof RecordAlbumEditFragment));
        View edit = main.getTopFragment().getView();
        ((EditText) edit.findViewById(R.id.editName)).setText("Kiki's stories");
        // The cover: a picture picked from the gallery, cropped to the file the crop is told to write, then uploaded.
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.imgAlbumCover).performClick();
        ShadowActivity.IntentForResult pick = startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = startedForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> edit.findViewById(R.id.tvReleaseAlbum).isEnabled()));
        edit.findViewById(R.id.tvReleaseAlbum).performClick();
        // Back on my works, the albums tab lists the new album.
        assertTrue(waitUntil(() -> main.getTopFragment() == works
                && ScreenFixture.findHolding(works.getView(), "Kiki's stories") != null));
        // The album opens, and the work is added from the works in no album.
        ScreenFixture.tap(ScreenFixture.findHolding(works.getView(), "Kiki's stories"));
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof AlbumRecordDetailFragment
                && main.getTopFragment().getView().findViewById(R.id.tvAddRecord).isShown()));
        BaseFragment album = main.getTopFragment();
        album.getView().findViewById(R.id.tvAddRecord).performClick();
        assertTrue(waitUntil(() -> addRecordDialog() != null && addRecordDialog().getView() != null
                && ScreenFixture.findHolding(addRecordDialog().getView(), "小熊起床了") != null));
        View dialog = addRecordDialog().getView();
        ScreenFixture.tap(ScreenFixture.findHolding(dialog, "小熊起床了"));
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(String.valueOf(texts(album.getView())),
                waitUntil(() -> ScreenFixture.findHolding(album.getView(), "小熊起床了") != null));
    }

    /** A reading-zone album lists its readings below its header. */
    @Test
    public void readingAlbumListsItsReadingsBelowItsHeader() {
        // A device where privacy was agreed to.
        PrivacyService.INSTANCE.grantPrivacy();
        Navigator.openReadZone(main);
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadZoneFragment
                && ScreenFixture.findHolding(main.getTopFragment().getView(), "小熊的森林故事") != null));
        ScreenFixture.tap(ScreenFixture.findHolding(main.getTopFragment().getView(), "小熊的森林故事"));
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof NewRecordAlbumDetailFragment
                && ScreenFixture.findHolding(main.getTopFragment().getView(), "小熊起床了") != null));
        View page = main.getTopFragment().getView();
        int[] header = new int[2];
        int[] row = new int[2];
        page.findViewById(R.id.appBarLayout).getLocationInWindow(header);
        ScreenFixture.findHolding(page, "小熊起床了").getLocationInWindow(row);
        int headerBottom = header[1] + page.findViewById(R.id.appBarLayout).getHeight();
        assertTrue(row[1] + " above " + headerBottom, row[1] >= headerBottom);
    }

    /** On the phone window, 去朗读 of a reading-zone album opens the page with its controls, and a take finishes. */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void phoneWindowRecordsFromAReadingAlbum() {
        // The child made on the first-child page has its age group.
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        assertTrue(StandInSignIn.signIn(main, "13800000083"));
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A device that does not count as low-end (DeviceLevelTask's level above 2015): the music chooser shows.
        DeviceUtils.setLowEndDevice(false);
        // The reading zone opens its album so.
        main.startFragment(new Intent(main, NewRecordAlbumDetailFragment.class).putExtra("arg.album_id", 1001L));
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof NewRecordAlbumDetailFragment
                && main.getTopFragment().getView().findViewById(R.id.btnRecord) != null));
        main.getTopFragment().getView().findViewById(R.id.btnRecord).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadRecordFragment
                && main.getTopFragment().getView().findViewById(R.id.tv_start_record).isShown()));
        View page = main.getTopFragment().getView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        View start = page.findViewById(R.id.tv_start_record);
        assertTrue(start.getWidth() + "x" + start.getHeight(), start.getWidth() > 0 && start.getHeight() > 0
                && start.getGlobalVisibleRect(new android.graphics.Rect()));
        musicHintShowsWhereItsChooserShows(page);
        scoredTake(8000);
    }

    /** The music hint shows where its chooser 换配乐 shows (not on a low-end device, which hides it), in the window. */
    private void musicHintShowsWhereItsChooserShows(View page) {
        View hint = ScreenFixture.findHolding(page.getRootView(), main.getString(R.string.record_bgm_hint));
        boolean chooser = page.findViewById(R.id.tvChangeBgm).isShown();
        assertEquals("the music hint shows where 换配乐 shows", chooser, hint != null && hint.isShown());
        if (chooser) {
            int[] at = new int[2];
            hint.getLocationInWindow(at);
            View window = page.getRootView();
            assertTrue("the music hint at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                    && at[0] + hint.getWidth() <= window.getWidth() && at[1] + hint.getHeight() <= window.getHeight());
        }
    }

    /** The next activity the app started for a result (bounded wait). */
    private ShadowActivity.IntentForResult startedForResult() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
        return started[0];
    }

    /** The add-works sheet, wherever the app's fragment managers hold it, or null. */
    private AddRecordDialog addRecordDialog() {
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof AddRecordDialog) {
                return (AddRecordDialog) fragments.get(i);
            }
            if (fragments.get(i).isAdded()) {
                fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** A signed-in user records a scored take of the text, uploads and publishes it, and opens my works, which lists it. */
    private RecordManageFragment myWorksWithPublishedTake(String phone, long recordId, String title) throws Exception {
        // The child made on the first-child page has its age group.
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        assertTrue(StandInSignIn.signIn(main, phone));
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Navigator.openReadRecord(main, 1001L, recordId, null, false, 1);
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

        // Back home, as a user goes: the app closes all pages above the first when more than 6 are
        // open (TimeFlowTask, every 30 s on a pad), and the pages below stay under 6 this way.
        main.getSupportFragmentManager().popBackStackImmediate(main.getSupportFragmentManager().getBackStackEntryAt(0).getId(), 0);
        // The reading zone's header counts the published take and opens my works, which lists it.
        SchemaController.jump(main, "itingkid://wireless/read_zone");
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof ReadZoneFragment
                && ScreenFixture.findHolding(main.getTopFragment().getView(), "1个") != null));
        main.getTopFragment().getView().findViewById(R.id.viewUserBg).performClick();
        assertTrue(waitUntil(() -> main.getTopFragment() instanceof RecordManageFragment));
        RecordManageFragment works = (RecordManageFragment) main.getTopFragment();
        assertTrue(String.valueOf(texts(works.getView())),
                waitUntil(() -> ScreenFixture.findHolding(works.getView(), title) != null));
        return works;
    }

    /** Records two seconds from a microphone hearing a tone of this amplitude; the overall score its page shows. */
    private int scoredTake(int amplitude) {
        ShadowAudioRecord.setSource(ScreenFixture.microphone(amplitude));
        main.getTopFragment().getView().findViewById(R.id.tv_start_record).performClick();
        // The countdown, the start sound, then capture.
        assertTrue(waitUntil(() -> XmRecorder.isRecording() && XmRecorder.getDurationMs() >= 2000));
        // The tap's own pass (the end of the audio, then the score dialog) comes before the
        // evaluation's answer, as a device's network takes longer than that pass: the engine's
        // thread sends the end of the audio only once the tap has returned.
        CountDownLatch tapped = new CountDownLatch(1);
        ExecutorService engine = ReflectionHelpers.getField(AIEngineHelper.getInstance(), "workThread");
        engine.execute(() -> {
            try {
                tapped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        main.getTopFragment().getView().findViewById(R.id.tv_record_state).performClick();
        tapped.countDown();
        // The take's page plays it; the host's media player knows its length as the recorder wrote it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XmRecorder.getInstance().getAudioFilePath()),
                new ShadowMediaPlayer.MediaInfo((int) XmRecorder.getDurationMs(), 0));
        assertTrue(String.valueOf(main.getTopFragment()), waitUntil(() -> main.getTopFragment() instanceof RecordFinishLandFragment));
        return Integer.parseInt(((TextView) main.getTopFragment().getView().findViewById(R.id.tv_voice_test_score))
                .getText().toString());
    }
}
