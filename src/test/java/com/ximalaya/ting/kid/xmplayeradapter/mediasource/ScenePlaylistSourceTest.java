/*
 * Checks that a scene playlist of 25 tracks, served by a SceneService proxy, becomes a media list
 * whose first entry is episode 1. The ServiceLocator is initialized with only that service. The
 * current track names the sub-scene and the playlist, and ScenePlaylistSource builds the list,
 * which is initialized before it is read.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.service.SceneService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J51: a scene's listen list plays from its first track, however long the list is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScenePlaylistSourceTest {

    @Test
    public void listLongerThanTheCacheStartsAtItsFirstTrack() throws Throwable {
        List<SceneTrack> tracks = new ArrayList<>();
        // Numbers run from 1 to 25, so the first entry has episode 1 only if the list starts at
        // its head.
        for (int no = 1; no <= 25; no++) {
            tracks.add(SceneTrack.obtainBuilder().setNo(no).setTitle("track " + no).setTrackSourceId(no).build());
        }
        // Every method of the proxy returns this same playlist, whatever its arguments.
        SceneService scenes = (SceneService) Proxy.newProxyInstance(SceneService.class.getClassLoader(),
                new Class<?>[]{SceneService.class}, (proxy, method, args) -> new ScenePlaylist(3, "list", tracks, 1, 2));
        ServiceLocator.initialize(null, null, scenes, null, null, null, null, null);
        ConcreteTrack current = new ConcreteTrack();
        current.setSubSceneId(2);
        current.setScenePlaylistId(3);

        MediaList list = (MediaList) new ScenePlaylistSource(ServiceLocator.getInstance()).getMediaSource(current);
        // init fills the list; size and get are read only after it.
        list.init();

        assertEquals(25, list.size());
        assertEquals(1, ((ConcreteTrack) list.get(0)).getEpisodeNo());
    }
}
