/*
 * Checks that ReadWallView releases its audio player when the view is removed from the window
 * while the reading is still loading. The test registers the audio path with ShadowMediaPlayer,
 * binds a ReadWall pointing at it, taps the play background, detaches the view, and reads the
 * private player field by reflection.
 */
package com.ximalaya.ting.kid.widget.read;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.column.ReadWall;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.HomeSimpleAudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadWallViewTest {

    /** Leaving the window while the reading still loads releases the player, so it cannot start later. */
    @Test
    public void loadingPlayerIsReleasedWhenTheViewLeaves() throws Exception {
        String path = "http://example.com/read.mp3";
        // The registered media info lets ShadowMediaPlayer accept this path, with a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        ReadWallView view = new ReadWallView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        view.bind(new ReadWall(1, 2, "b", "", path, 0, false, 0, "t"));
        view.findViewById(R.id.viewReadWallPlayBg).performClick();
        ((ViewGroup) view.getParent()).removeView(view);
        ShadowLooper.idleMainLooper();

        // The field is private and looked up by name, so renaming it breaks this test.
        Field field = ReadWallView.class.getDeclaredField("audioPlayer");
        field.setAccessible(true);
        assertTrue(((HomeSimpleAudioPlayer) field.get(view)).isReleased());
    }
}
