/*
 * Static helper that gives a PlayListPopupWindow its ScenePlaylistTask by writing the popup's
 * package-visible playlistUseCase field directly.
 */
package com.ximalaya.ting.kid.widget.popup;

import com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask;

public final class PlayListPopupWindowHelper {

    public static void bindPlaylist(
            PlayListPopupWindow windowWrapper,
            ScenePlaylistTask playlistUseCase) {
        windowWrapper.playlistUseCase = playlistUseCase;
    }
}
