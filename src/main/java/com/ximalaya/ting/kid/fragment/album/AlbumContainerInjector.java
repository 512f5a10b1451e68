/*
 * Static setters that write the three preload tasks into AlbumContainerFragment's package-visible
 * fields; sharing the package is what allows the direct assignment. That fragment calls start on
 * these fields in its detail callbacks and stop in onDestroy, so all three must be set before
 * either runs.
 */
package com.ximalaya.ting.kid.fragment.album;

import com.ximalaya.ting.kid.preload.LastPlayRecordTask;
import com.ximalaya.ting.kid.preload.PreloadCourseUnitsTask;
import com.ximalaya.ting.kid.preload.PreloadTracksTask;

public final class AlbumContainerInjector {
    public static void setAlbumContentManager(AlbumContainerFragment fragment,
                                              PreloadCourseUnitsTask albumContentManager) {
        fragment.albumContentManager = albumContentManager;
    }

    public static void setPlaybackManager(AlbumContainerFragment fragment,
                                          LastPlayRecordTask playbackManager) {
        fragment.playbackManager = playbackManager;
    }

    public static void setCourseContentManager(AlbumContainerFragment fragment,
                                               PreloadTracksTask courseContentManager) {
        fragment.courseContentManager = courseContentManager;
    }
}
