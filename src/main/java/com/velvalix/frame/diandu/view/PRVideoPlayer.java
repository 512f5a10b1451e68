/*
 * Builds its children in code: a full-size VideoView, then a back button at the top start, a title
 * between two 44dp button slots, and a fullscreen button at the bottom end. Views added later draw
 * over the video. MediaPlayer prepared, completion and error events are passed to the
 * VideoAllCallBack with the url last given to setUp. Typical use is setUp and then startPlayLogic.
 * onVideoPause and onVideoResume share pausedPosition so playback continues where it stopped.
 */
package com.velvalix.frame.diandu.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Video view of the player screen: a VideoView with a back button, title and fullscreen button on
 * top. The system MediaController is shown on touch when touch control is on.
 */
public class PRVideoPlayer extends FrameLayout {

    /**
     * Playback callbacks; each receives the url being played.
     */
    public interface VideoAllCallBack {
        void onPrepared(String url);

        void onAutoComplete(String url);

        void onPlayError(String url);
    }

    private final VideoView videoView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final TextView titleView;
    private VideoAllCallBack callBack;
    private String url;
    /**
     * Defaults to true. It is only stored for hosts; nothing in this class acts on it.
     */
    private boolean needShowWifiTip = true;
    /**
     * Records whether a MediaController was attached by setIsTouchWiget.
     */
    private boolean touchControl;
    /**
     * Playback position in ms saved by onVideoPause; -1 means there is nothing to resume.
     */
    private int pausedPosition = -1;

    public PRVideoPlayer(Context context) {
        // Delegates so that construction from code and from XML build the same child views.
        this(context, null);
    }

    public PRVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Added first so the buttons and title added after it are drawn on top of the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int size = dp(44);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.TOP);
        // Margins of one button width on each side keep the title clear of the back button slot
        // and the slot on the right.
        titleParams.leftMargin = size;
        titleParams.rightMargin = size;
        addView(titleView, titleParams);

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(fullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callBack != null) {
                    callBack.onPrepared(url);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callBack != null) {
                    callBack.onAutoComplete(url);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The callback receives the url from the last setUp, not anything read from the
                // MediaPlayer.
                if (callBack != null) {
                    callBack.onPlayError(url);
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own. With no callback, false lets VideoView's default handling run.
                return callBack != null;
            }
        });
    }

    /**
     * Converts dp to whole pixels, truncating; at density 2.0, dp(44) gives 88.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * The player that starts and pauses the video.
     */
    public VideoView getGSYVideoManager() {
        // Returns the inner VideoView itself, so pausing or starting through it bypasses the
        // pausedPosition bookkeeping.
        return videoView;
    }

    /**
     * Whether the player may prompt about mobile data itself; this player has no prompt of its own,
     * hosts read the flag with isNeedShowWifiTip.
     */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public boolean isNeedShowWifiTip() {
        return needShowWifiTip;
    }

    /**
     * Touch control shows the system play controls on the video.
     */
    public void setIsTouchWiget(boolean touchControl) {
        this.touchControl = touchControl;
        // Passing null detaches any controller, so turning touch control off removes the on-touch
        // controls.
        videoView.setMediaController(touchControl ? new MediaController(getContext()) : null);
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUp(String url, String title) {
        this.url = url;
        // Reset so that a pause saved for the previous video is not resumed into the new one.
        this.pausedPosition = -1;
        titleView.setText(title);
        // VideoView prepares asynchronously; onPrepared reaches the callback later.
        videoView.setVideoPath(url);
    }

    public void startPlayLogic() {
        videoView.start();
    }

    public void onVideoPause() {
        // Only pauses while playing, so a second call, or a call before start, leaves
        // pausedPosition as it was.
        if (videoView.isPlaying()) {
            // The position is read before pausing so that resume seeks back to the exact stopping
            // point.
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * Resumes only what onVideoPause paused.
     */
    public void onVideoResume() {
        // A video that was never paused, was already resumed, or was newly set up is left as it
        // is.
        if (pausedPosition >= 0) {
            videoView.seekTo(pausedPosition);
            videoView.start();
            // Cleared so that a second resume call does nothing.
            pausedPosition = -1;
        }
    }
}
