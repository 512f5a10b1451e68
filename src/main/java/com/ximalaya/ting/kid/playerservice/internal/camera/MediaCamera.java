/*
 * Contract for a cursor over media: query and move the focus backward, forward or to the next
 * item, peek ahead with a preview, and manage init, reset and release.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.model.Media;

public interface MediaCamera {
    boolean canFocusBackward();

    boolean canFocusForward();

    boolean canFocusNext();

    Media focusBackward() throws Throwable;

    Media focusForward() throws Throwable;

    Media focusNext() throws Throwable;

    Media getFocus() throws Throwable;

    MediaPreview getPreview(int count) throws Throwable;

    void init() throws Throwable;

    void release();

    void reset();
}
