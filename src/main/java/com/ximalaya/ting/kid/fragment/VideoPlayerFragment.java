/*
 * Shows video full screen in landscape. Once the view is created, it initialises the bound
 * VideoPlayingView with the full-screen layout and routes the player's user actions to a listener
 * that logs analytics and navigates. Resume and pause each report the same page constant to
 * TraceReporter, one call on each. Lock, unlock, play and pause each send both a TraceReporter
 * event and a click event under module "video_watch". Close and full-screen both leave the page
 * through popBack2.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.ximalaya.ting.kid.widget.play.VideoPlayingView;
import com.miroria.pad.tingkid.R;

public class VideoPlayerFragment extends BaseLandscapeFragment {
    /**
     * Assigned by VideoPlayerFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.video_playing_view)
    VideoPlayingView mVideoPlayingView;

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_video_player;
    }

    @Override
    public void onPauseView() {
        super.onPauseView();

        // Pause uses reportTraceEventCode where resume uses reportTraceEvent, both for
        // PAGE_VIDEO_PLAYER.
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_VIDEO_PLAYER);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        TraceReporter.reportTraceEvent(TraceEvent.PAGE_VIDEO_PLAYER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVideoPlayingView.init(activity, R.layout.video_view_full_screen);
        // actionListener is already non-null here, because field initialisers run when the
        // fragment object is constructed, before onViewCreated.
        mVideoPlayingView.setActionListener(actionListener);
        // setGestureEnabled(false) goes through postTask instead of being called inline during
        // onViewCreated.
        postTask(new Runnable() {
            @Override
            public void run() {
                VideoPlayerFragment.this.setGestureEnabled(false);
            }
        });
    }

    /**
     * Callbacks raised by VideoPlayingView; the seek and switch callbacks at the bottom are
     * overridden with empty bodies and so do nothing.
     */
    private VideoPlayingView.ActionListener actionListener = new VideoPlayingView.ActionListenerAdapter() {
        @Override
        public void onActionClose() {

            sendClickEvent(new Event.Item().setModule("video_watch").setItem("return"));
            popBack2();
        }

        @Override
        public void onActionFullScreen() {
            // Pops back the same way as onActionClose but sends no click event.
            popBack2();
        }

        @Override
        public void onActionLock() {
            // Lock and unlock share VIDEO_PLAYER_LOCK and are told apart only by the "title"
            // value; play and pause do the same with VIDEO_PLAYER_TOGGLE.
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_LOCK, null, Pair.create("title", "lock_screen"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("lock_screen"));
            WindowUtils.setLandscapeByRotation(activity);
        }

        @Override
        public void onActionPause() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_TOGGLE, null, Pair.create("title", "pause"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("pause"));
        }

        @Override
        public void onActionPlay() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_TOGGLE, null, Pair.create("title", "play"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("play"));
        }

        @Override
        public void onActionUnlock() {
            TraceReporter.report(TraceEventId.VIDEO_PLAYER_LOCK, null, Pair.create("title", "unlock_screen"));
            sendClickEvent(new Event.Item().setModule("video_watch").setItem("unlock_screen"));
            WindowUtils.lockLandscape(activity);
        }

        @Override
        public void onActionSeek(int position) {
        }

        @Override
        public void onActionSwitchToAudio() {
        }

        @Override
        public void onActionSwitchToVideo() {
        }
    };
}
