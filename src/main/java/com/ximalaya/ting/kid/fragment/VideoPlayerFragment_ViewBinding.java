/*
 * Binds VideoPlayerFragment's single view field to its layout and clears it again on unbind.
 */
package com.ximalaya.ting.kid.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.widget.play.VideoPlayingView;
import com.miroria.pad.tingkid.R;

public class VideoPlayerFragment_ViewBinding implements Unbinder {

    private VideoPlayerFragment target;

    public VideoPlayerFragment_ViewBinding(VideoPlayerFragment target, View source) {
        this.target = target;
        target.mVideoPlayingView = Utils.findRequiredViewAsType(source, R.id.video_playing_view, "field 'mVideoPlayingView'", VideoPlayingView.class);
    }

    @Override
    public void unbind() {
        VideoPlayerFragment target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target first makes a second unbind return early at the null check instead of
        // touching the fragment again.
        this.target = null;
        target.mVideoPlayingView = null;
    }
}
