/*
 * Picks and replaces the active MediaCamera for the current MediaSource and PlayMode. setMedia
 * resolves the source through the MediaSupplier and builds a fresh camera focused on the given
 * media. setPlayMode builds a camera for the new mode and carries the current focus over.
 * getCamera returns whichever camera was built last.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaStream;

public class MediaCameraController {

    private static final String TAG = "b";

    private MediaSupplier supplier;
    private MediaCamera camera;
    private MediaSource source;
    private PlayMode playMode;

    public MediaCameraController(MediaSupplier mediaSupplier, PlayMode playMode) {
        supplier = mediaSupplier;
        this.playMode = playMode;
    }

    private MediaCamera createCamera() {
        MediaCamera camera;

        MediaList mediaList = (MediaList) this.source;
        // Mode 2 gets a ListMediaCamera; modes 0 and 1 get a non-cyclic LoopMediaCamera, and mode
        // 1 is also shuffled; every other mode is cyclic.
        if (playMode.getMode() == 2) {
            camera = new ListMediaCamera(mediaList);
        } else {
            boolean isLooped = !(
                    playMode.getMode() == 0
                            || playMode.getMode() == 1
            );
            // LoopMediaCamera receives the negation of the mode's reversed flag as its reversed
            // argument.
            boolean isReversed = !playMode.isReversed();
            boolean isShuffled = playMode.getMode() == 1;

            camera = new LoopMediaCamera(mediaList, isLooped, isReversed, isShuffled);
        }

        return camera;
    }

    public MediaCamera getCamera() {
        return camera;
    }

    public void setMedia(Media media) {
        MediaSource currentSource = supplier.getMediaSource(media);
        // When the new source is equal to the current one, the existing instance is kept.
        if (this.source == null || !this.source.equals(currentSource)) {
            this.source = currentSource;
        }

        if (source instanceof MediaStream) {
            camera = new StreamMediaCamera((MediaStream) source);
            return;
        }

        // A new camera is built on every call, even when the source and mode are unchanged.
        camera = createCamera();
        if (camera instanceof IndexedMediaCamera) {
            ((IndexedMediaCamera) camera).setFocus(media);
        }
    }

    public void setPlayMode(PlayMode playMode) {
        // Going from mode 2 to mode 2 keeps the current camera; any other change rebuilds it.
        if (this.playMode.getMode() == 2 && playMode.getMode() == this.playMode.getMode()) {
            return;
        }

        this.playMode = playMode;

        if (this.source == null) {
            // When there is no source yet, an empty list is installed: size is 0, get returns null
            // and indexOf returns 0.
            this.source = new MediaList() {

                @Override
                public void init() {

                }

                @Override
                public Media get(long index) throws Throwable {
                    return null;
                }

                @Override
                public long indexOf(Media item) throws Throwable {
                    return 0;
                }

                @Override
                public long size() throws Throwable {
                    return 0;
                }
            };
        }

        if (source instanceof MediaStream) {
            Logger2.logMessage(TAG, "can not set play mode on MediaStream!");
            return;
        }

        final MediaCamera newCamera = createCamera();
        if (newCamera instanceof IndexedMediaCamera) {
            // setFocus resets the first-move flag, so the following focusNext returns the carried
            // focus without stepping. If no camera exists yet, camera.getFocus throws, and the
            // error is only logged.
            try {
                ((IndexedMediaCamera) newCamera).setFocus(camera.getFocus());
                ((IndexedMediaCamera) newCamera).focusNext();
            } catch (Throwable e) {
                Logger2.logThrowable(TAG, e);
            }
        }
        camera = newCamera;
    }

}
