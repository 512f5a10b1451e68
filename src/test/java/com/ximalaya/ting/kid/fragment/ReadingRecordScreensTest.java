package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The recording-finished page. */
public class ReadingRecordScreensTest extends ReadingFixture {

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

}
