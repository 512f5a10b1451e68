/*
 * Camera for a MediaStream source that offers no navigation: every canFocus query answers false,
 * every focus, getFocus and getPreview call returns null, and init and reset do nothing.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaStream;

public class StreamMediaCamera implements MediaCamera {

    private MediaStream stream;

    public StreamMediaCamera(MediaStream stream) {
        this.stream = stream;
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canFocusBackward() {
        return false;
    }

    @Override
    public boolean canFocusForward() {
        return false;
    }

    @Override
    public boolean canFocusNext() {
        return false;
    }

    @Override
    public Media focusBackward() throws Exception {
        return null;
    }

    @Override
    public Media focusForward() throws Exception {
        return null;
    }

    @Override
    public Media focusNext() throws Exception {
        return null;
    }

    @Override
    public Media getFocus() throws Exception {
        return null;
    }
    @Override
    public MediaPreview getPreview(int peek) throws Exception {
        return null;
    }

    @Override
    public void init() throws Throwable {

    }

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {

    }
}
