/*
 * Shows a floating mini player with a rotating album cover, track and album titles and a progress
 * control, and moves it between fixed vertical positions by sliding and fading it. Once
 * PlayerHelper supplies a PlayerHandle, the handle's state and progress listeners feed the cover,
 * titles and progress into the views and into the shared PlayInfo. The same listeners start or
 * stop the cover rotation, the loading indicator and the title marquee. setPlayerGravity drives
 * position through a small state machine of LayoutState objects: each transition animates
 * translationY and alpha, then swaps curState. Hiding parks the layout in FollowState, which
 * records where to reappear, and applyState, called on each player state change and in
 * setPlayInfo, restores that position.
 */
package com.ximalaya.ting.kid.widget.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.miroria.pad.tingkid.R;

public class PlayerLayout extends ConstraintLayout {
    /**
     * Every cover load shares this runnable. It keeps the last bitmap handed to it, so a load that
     * yields a non-bitmap drawable re-applies the previous bitmap, or nothing if none was ever
     * set.
     */
    private CoverRunnable applyCoverRunnable = new CoverRunnable();
    private Runnable resetCoverRunnable = this::resetCover;

    private TextView trackNameView;
    private TextView albumNameView;
    private RotateCircleImgView albumCoverView;
    private PlayProgressView progressView;
    /**
     * Mirrors what is on screen: setTrackInfo, setProgress and setCover write back into it, and
     * bindPlayerHandle reads its track name to decide whether to start the playback UI.
     */
    private PlayInfo playInfo = PlayInfo.builder().build();

    /**
     * True while the rotation, loading indicator and marquee are running, so startPlaybackUi and
     * stopPlaybackUi act only on a real change.
     */
    private boolean marqueeActive;
    /**
     * URL of the cover last requested, used to skip repeated loads; resetCover clears it so the
     * same URL can be loaded again after a failure.
     */
    private String coverUrl;
    private PlayerHandle playerHandle;

    /**
     * Pixel offsets from ScreenUtils.dpToPx: -10 dp (slightly upward) for the above-button
     * position and 50 dp (downward) for the bottom position; the origin position is translationY
     * 0.
     */
    private float topTransY;
    private float bottomTransY;
    private OnPlayClickListener playClickListener;
    /**
     * Current position state; initStates creates all five states once and they hand over to each
     * other without being recreated.
     */
    private LayoutState curState;
    private LayoutState normalState;
    private LayoutState buttonState;
    private LayoutState fadeState;
    private LayoutState bottomState;
    private LayoutState followState;

    private boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * && binds tighter than ||, so this accepts any ConcreteTrack whose getSource() is not 7, plus
     * any PictureBookMedia; anything else, null included, is rejected.
     */
    private boolean isSupportedMedia(Media source) {
        return source instanceof ConcreteTrack && ((ConcreteTrack) source).getSource() != 7 ||
                source instanceof PictureBookMedia;
    }

    /**
     * The progress view's loading flag serves as the is-playing signal: while it is loading a tap
     * asks to pause, otherwise it asks to play. With no listener set the tap does nothing.
     */
    private void togglePlayPause(View v) {
        if (playClickListener == null) {
            return;
        }
        if (progressView.isLoading()) {
            playClickListener.onPause();
        } else {
            playClickListener.onPlay();
        }
    }

    /**
     * Clearing coverUrl first lets a later setCover with the same URL reload instead of being
     * skipped.
     */
    private void resetCover() {
        coverUrl = null;
        setCoverImageRes(R.drawable.ic_floating_bar_default);
    }

    private class CoverRunnable implements Runnable {
        private Bitmap bitmap;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // A null bitmap means no load has produced one yet, so the current cover is left
            // unchanged.
            if (bitmap == null) {
                return;
            }
            setCover(bitmap);
        }
    }

    /**
     * Progress updates read the handle's source rather than its current media. Unsupported sources
     * are ignored, and both supported types push the same position and duration into the view and
     * into PlayInfo.
     */
    private SizeListener progressListener = new SizeListener() {
        @Override
        public void onSizeChanged(int position, int duration) {
            Media source = playerHandle.getSource();
            if (!isSupportedMedia(source)) {
                return;
            }
            if (source instanceof ConcreteTrack) {
                setProgress(position, duration);
            }
            if (source instanceof PictureBookMedia) {
                setProgress(position, duration);
            }
        }
    };
    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            // Runs first so that a layout parked in FollowState becomes visible again before the
            // playback UI is updated.
            applyState();
            if (PlayerControls.isInactive(playerHandle)) {
                stopPlaybackUi();
            } else {
                startPlaybackUi();
            }
            Media source = playerHandle.getCurrentMedia();
            if (!isSupportedMedia(source)) {
                return;
            }
            if (source != null) {
                // Picture books also stop the UI when paused or stopped, overriding the start done
                // above for an active player.
                if (source instanceof PictureBookMedia) {
                    if (state.isPaused() || state.isStopped()) {
                        stopPlaybackUi();
                    }
                }
            }
            // Cover and titles are refreshed on every state change; setCover ignores an empty or
            // unchanged URL, so an unchanged cover is not reloaded.
            setCover(getCoverUrl(source));
            setTrackInfo(getTrackName(source), getAlbumName(source));
        }

        @Override
        public void onScheduling() {
            // Resets rotation and progress and clears marqueeActive without a guard, so the next
            // startPlaybackUi always restarts them.
            if (!isSupportedMedia(playerHandle.getCurrentMedia())) return;
            pausePlaybackUi();
        }
    };

    private PlayerHelper.OnPlayerHandleCreatedListener handleCreatedListener = this::bindPlayerHandle;

    private String getAlbumName(Media source) {
        if (source instanceof ConcreteTrack) {
            return ((ConcreteTrack) source).getAlbumName();
        }
        if (source instanceof PictureBookMedia) {
            return ((PictureBookMedia) source).getBookTitle();
        }
        return null;
    }

    /**
     * For a picture book with no PictureBook object this returns an empty string, which setCover
     * treats as no cover.
     */
    private String getCoverUrl(Media source) {
        if (source instanceof ConcreteTrack) {
            return ((ConcreteTrack) source).getCoverUrl();
        }
        if (source instanceof PictureBookMedia) {
            PictureBook pictureBook = ((PictureBookMedia) source).getPictureBook();
            return pictureBook != null ? pictureBook.getCoverImage() : "";
        }
        return null;
    }

    private String getTrackName(Media source) {
        if (source instanceof ConcreteTrack) {
            return ((ConcreteTrack) source).getDisplayTitle();
        }
        if (source instanceof PictureBookMedia) {
            return ((PictureBookMedia) source).getBookName();
        }
        return null;
    }

    /**
     * Called through PlayerHelper once a handle exists. Listeners are attached only here, so no
     * player events reach the layout before this call. If setPlayInfo already supplied a track
     * name and the player is active, the playback UI starts at once instead of waiting for the
     * next state change.
     */
    private void bindPlayerHandle(PlayerHandle handle) {
        playerHandle = handle;
        Log.w("TingTest", "PlayLayout onPlayerHandleCreated() " + playerHandle);
        playerHandle.addPlayerStateListener(playerStateListener);
        playerHandle.addProgressListener(progressListener);
        if (!TextUtils.isEmpty(playInfo.trackName)
                && !PlayerControls.isInactive(playerHandle)) {
            startPlaybackUi();
        }
    }

    /**
     * Acts only when the playback UI was started; setEllipsize(null) ends the scrolling of the
     * track name.
     */
    private void stopPlaybackUi() {
        if (!marqueeActive) return;
        albumCoverView.stopRotation();
        progressView.stopLoading();
        trackNameView.setEllipsize(null);
        marqueeActive = false;
    }

    /**
     * Unlike stopPlaybackUi this has no guard: it rewinds rotation and progress every time and
     * clears marqueeActive, and it leaves the track name's ellipsize as it was.
     */
    private void pausePlaybackUi() {
        albumCoverView.resetRotation();
        progressView.reset();
        marqueeActive = false;
    }

    private void setTrackInfo(String trackName, String albumName) {
        trackNameView.setText(trackName);
        albumNameView.setText(albumName);
        playInfo.trackName = trackName;
        playInfo.albumName = albumName;
    }

    /**
     * Rotation is skipped on low-end devices, while the loading state and marquee still start. A
     * TextView marquee scrolls only when the view is focused or selected, which is why it is made
     * focusable here.
     */
    private void startPlaybackUi() {
        if (marqueeActive) return;
        if (!DeviceUtils.isLowEndDevice()) {
            albumCoverView.startRotation();
        }
        progressView.startLoading();
        trackNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        trackNameView.setFocusable(true);
        trackNameView.setFocusableInTouchMode(true);
        marqueeActive = true;
    }

    private void setCover(Bitmap bitmap) {
        albumCoverView.setCoverImage(bitmap);
    }

    /**
     * Null or empty URLs are ignored and the current cover stays. Glide loads against the
     * application context, and the results are posted back through the shared runnables instead of
     * being applied inside the callbacks.
     */
    private void setCover(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Skip reloading when the same cover is already shown
        if (coverUrl != null && coverUrl.equals(url)) {
            return;
        }
        coverUrl = url;
        playInfo.coverUrl = url;
        Glide.with(getContext().getApplicationContext()).load(url)
                .into(new CustomViewTarget<RotateCircleImgView, Drawable>(albumCoverView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Only bitmap drawables update the runnable; for any other type the
                        // runnable shows whatever bitmap it already held.
                        if (resource instanceof BitmapDrawable) {
                            applyCoverRunnable.setBitmap(((BitmapDrawable) resource).getBitmap());
                        }
                        PlayerLayout.this.post(applyCoverRunnable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Failure and clearing both fall back to the default cover and forget the
                        // URL.
                        PlayerLayout.this.post(resetCoverRunnable);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        PlayerLayout.this.post(resetCoverRunnable);
                    }
                });
    }

    /**
     * The cast requires the resource to decode to a BitmapDrawable.
     */
    private void setCoverImageRes(@DrawableRes int drawableRes) {
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        albumCoverView.setCoverImage(((BitmapDrawable) drawable).getBitmap());
    }

    /**
     * Starts in normalState; the two-argument constructor then calls hide(), which moves to
     * followState with normalState as its target.
     */
    private void initStates() {
        bottomState = new BottomState();
        normalState = new NormalState();
        fadeState = new FadeState();
        buttonState = new ButtonState();
        followState = new FollowState();
        setCurState(normalState);
    }

    private void setCurState(LayoutState state) {
        curState = state;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_player, this, true);
        albumCoverView = view.findViewById(R.id.img_player_album_cover);
        trackNameView = view.findViewById(R.id.tv_player_track_name);
        albumNameView = view.findViewById(R.id.tv_player_album_name);
        progressView = view.findViewById(R.id.view_player);
        // The tap handler reads the progress view's loading flag to choose between play and pause.
        progressView.setOnClickListener(v -> togglePlayPause(v));
        // Ellipsize starts off so the title does not scroll before playback starts.
        trackNameView.setEllipsize(null);
    }

    public PlayerLayout(Context context) {
        this(context, null);
    }

    /**
     * Delegates first to the three-argument constructor, which builds views and states, then
     * computes the offsets, subscribes for the player handle, sets the default cover and hides. A
     * call made straight to the three-argument constructor skips all of these steps.
     */
    public PlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        topTransY = ScreenUtils.dpToPx(getContext(), -10);
        bottomTransY = ScreenUtils.dpToPx(getContext(), 50);
        PlayerHelper.getInstance().addListener(handleCreatedListener);
        setCoverImageRes(R.drawable.ic_floating_bar_default);
        hide();
    }

    public PlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initStates();
    }

    /**
     * No state overrides hide, so this always ends in followState.
     */
    public void hide() {
        curState.hide();
    }

    /**
     * Replaces the held PlayInfo, then pushes its fields into the views; the setters write them
     * back into the same object. pausePlaybackUi clears marqueeActive first so that
     * startPlaybackUi below runs even if the marquee was already on.
     */
    public PlayerLayout setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
        pausePlaybackUi();
        setProgress(playInfo.position, playInfo.duration);
        setTrackInfo(playInfo.trackName, playInfo.albumName);
        setCover(playInfo.coverUrl);
        applyState();
        if (!PlayerControls.isInactive(playerHandle)) {
            startPlaybackUi();
        }
        return this;
    }

    /**
     * Only FollowState overrides resume, so this does nothing unless the layout is hidden; when
     * hidden it returns to the remembered state.
     */
    public void applyState() {
        curState.resume();
    }

    public void setProgress(int position, int duration) {
        progressView.setPositionAndDuration(position, duration);
        playInfo.position = position;
        playInfo.duration = duration;
    }

    public int getPosition() {
        // Returns 0 when the progress view is not set.
        return progressView == null ? 0 : progressView.getPosition();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the handle and drops any cover runnables already posted, so no cover update
        // runs after detach.
        if (playerHandle != null) {
            playerHandle.release();
        }
        removeCallbacks(applyCoverRunnable);
        removeCallbacks(resetCoverRunnable);
    }

    /**
     * Base for the position states. Each transition is a no-op by default, so a state reacts only
     * to the moves it overrides, and each override sets the next state right after starting its
     * animation, not when the animation ends. getStateId values match the gravity codes of
     * setPlayerGravity: 0 origin, 1 bottom, 2 above button, 3 dismissed, 4 hidden.
     */
    private abstract class LayoutState {
        protected final String tag = getClass().getSimpleName();

        Animator animator;

        void showAtOrigin() {
        }

        void showAtBottom() {
        }

        void showAboveButton() {
        }

        void dismiss() {
        }

        void setAnimator(Animator animator) {
            this.animator = animator;
        }

        /**
         * Ends a running animator so its properties jump to their end values before a new
         * animation starts; an animator that has already finished stays in the field.
         */
        void cancelAnimator() {
            if (animator != null && animator.isRunning()) {
                animator.end();
                animator = null;
            }
        }

        void resume() {
        }

        /**
         * Hides without animation and parks in followState. The check against this stops a second
         * hide from making followState its own target, so the state that was current before the
         * first hide is kept.
         */
        void hide() {
            setVisibility(INVISIBLE);
            if (followState instanceof FollowState && this != followState) {
                ((FollowState) followState).setTarget(this);
            }
            setCurState(followState);
        }

        abstract int getStateId();
    }

    /**
     * Above-button position at topTransY; from here the layout can move to origin or bottom, or be
     * dismissed.
     */
    private class ButtonState extends LayoutState {
        ButtonState() {
            super();
        }

        @Override
        void showAtOrigin() {
            JaltalorLog.debug(tag, "showAtOrigin: btnTopTransY = " + topTransY);
            // Starts from topTransY, the offset this state holds.
            ObjectAnimator oa = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", topTransY, 0);
            oa.setDuration(100);
            oa.start();
            setCurState(normalState);
        }

        @Override
        void showAtBottom() {
            JaltalorLog.debug(tag, "showAtBottom: btnTopTransY = " + topTransY + ", bottomTransY = " + bottomTransY);
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", topTransY, bottomTransY);
            animator.setDuration(200);
            animator.start();
            setCurState(bottomState);
        }

        @Override
        void dismiss() {
            JaltalorLog.debug(tag, "dismissAtBottom: btnTopTransY = " + topTransY + ", bottomTransY = " + bottomTransY);
            // Slides down to the bottom offset while fading out over 200 ms, and becomes GONE when
            // the set ends.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", topTransY, bottomTransY);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 1, 0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
            animatorSet.play(animator1).with(animator2);
            animatorSet.setDuration(200);
            animatorSet.start();
            setCurState(fadeState);
        }

        @Override
        int getStateId() {
            return 2;
        }
    }

    /**
     * Bottom position at bottomTransY.
     */
    private class BottomState extends LayoutState {
        BottomState() {
            super();
        }

        @Override
        void showAboveButton() {
            JaltalorLog.debug(tag, "showAboveBtn: bottomTransY = " + bottomTransY + ", btnTopTransY = " + topTransY);
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", bottomTransY, topTransY);
            animator.setDuration(200);
            animator.start();
            setCurState(buttonState);
        }

        @Override
        void showAtOrigin() {
            JaltalorLog.debug(tag, "showAtOrigin: bottomTransY = " + bottomTransY);
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", bottomTransY, 0);
            animator.setDuration(200);
            animator.start();
            setCurState(normalState);
        }

        @Override
        void dismiss() {
            JaltalorLog.debug(tag, "dismissAtBottom: ");
            // Already at the bottom offset, so dismissing only fades alpha.
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 1, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
            animator.setDuration(200);
            animator.start();
            setCurState(fadeState);
        }

        @Override
        int getStateId() {
            return 1;
        }
    }

    /**
     * Dismissed state: alpha 0 and GONE after the exit animation, so each way out sets VISIBLE
     * when its animation starts.
     */
    private class FadeState extends LayoutState {
        @Override
        void showAtOrigin() {
            JaltalorLog.debug(tag, "showAtOrigin: ");
            // With a single value the animator starts from the current translationY, so this works
            // from whatever offset the dismiss left.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 0, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translationAnimator).with(alphaAnimator);
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            // Stored on normalState so NormalState.showAtBottom can end this fade-in before
            // sliding down, instead of two animators driving translationY at once.
            normalState.setAnimator(animatorSet);
            animatorSet.start();
            setCurState(normalState);
        }

        @Override
        void showAtBottom() {
            JaltalorLog.debug(tag, "showAtBottom: ");
            // Every dismiss leaves translationY at bottomTransY, so only alpha is animated here.
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 0, 1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            animator.setDuration(200);
            animator.start();
            setCurState(bottomState);
        }

        @Override
        void showAboveButton() {
            JaltalorLog.debug(tag, "showAboveBtn: translationY = " + topTransY);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", topTransY);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 0, 1);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            animatorSet.play(animator1).with(animator2);
            animatorSet.setDuration(200);
            animatorSet.start();
            setCurState(buttonState);
        }

        @Override
        int getStateId() {
            return 3;
        }
    }

    /**
     * Origin position, translationY 0. Its translation animators give only an end value, so they
     * start from the current offset.
     */
    private class NormalState extends LayoutState {
        NormalState() {
            super();
        }

        @Override
        void showAtBottom() {
            JaltalorLog.debug(tag, "showAtBottom: bottomTransY = " + bottomTransY);
            // Ends a fade-in from FadeState.showAtOrigin that is still running, so its translation
            // does not compete with this one.
            cancelAnimator();
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", bottomTransY);
            animator.setDuration(200);
            animator.start();
            setCurState(bottomState);
        }

        @Override
        void showAboveButton() {
            JaltalorLog.debug(tag, "showAboveBtn: btnTopTransY = " + topTransY);
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", topTransY);
            // 100 ms, the same as the reverse move in ButtonState.showAtOrigin.
            animator.setDuration(100);
            animator.start();
            setCurState(buttonState);
        }

        @Override
        void dismiss() {
            JaltalorLog.debug(tag, "dismissAtBottom: bottomTransY = " + bottomTransY);
            ObjectAnimator animator = ObjectAnimator.ofFloat(PlayerLayout.this, "translationY", bottomTransY);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(PlayerLayout.this, "alpha", 1, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator).with(animator2);
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
            animatorSet.start();
            setCurState(fadeState);
        }

        @Override
        int getStateId() {
            return 0;
        }
    }

    /**
     * While hidden, a size change re-applies the target state's offset without animation. Ids 3
     * and 1 share the bottom offset because every dismiss ends at bottomTransY. Visible states
     * keep their current translation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (curState.getStateId() == 4) {
            switch (((FollowState) curState).target.getStateId()) {
                case 0:
                    setTranslationY(0);
                    return;
                case 2:
                    setTranslationY(topTransY);
                    return;
                case 3:
                case 1:
                    setTranslationY(bottomTransY);
                    return;
            }
        }
    }

    // Hidden state: remembers the state to return to and applies its position without animation
    private class FollowState extends LayoutState {
        /**
         * State to restore on resume. hide sets it to the state that was current, and the show and
         * dismiss calls made while hidden overwrite it.
         */
        private LayoutState target;

        void setTarget(LayoutState target) {
            this.target = target;
        }

        /**
         * A move made while hidden jumps straight to the offset and records the target; visibility
         * is left to resume.
         */
        @Override
        void showAtOrigin() {
            target = normalState;
            setTranslationY(0);
        }

        @Override
        void showAboveButton() {
            target = buttonState;
            setTranslationY(topTransY);
        }

        @Override
        void showAtBottom() {
            target = bottomState;
            setTranslationY(bottomTransY);
        }

        @Override
        void dismiss() {
            // Sets the bottom offset the dismissed state expects; alpha is not changed here.
            target = fadeState;
            setTranslationY(bottomTransY);
        }

        @Override
        void resume() {
            // With no target the layout falls back to origin. A fadeState target stays invisible
            // to match a dismissed layout; any other target becomes visible without animation.
            if (target == null) {
                target = normalState;
            }
            if (target != fadeState) {
                setVisibility(VISIBLE);
            }
            setCurState(target);
        }

        @Override
        int getStateId() {
            return 4;
        }
    }

    public void setPlayClickListener(OnPlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    /**
     * Gravity codes 0 to 4 map to origin, bottom, above button, dismiss and hide; other values are
     * ignored. In landscape, bottom and above-button requests both go to origin. Example: gravity
     * 1 in portrait from normalState slides down to bottomTransY and ends in bottomState; in
     * landscape the same call goes to showAtOrigin, which does nothing in normalState.
     */
    public void setPlayerGravity(int gravity) {
        switch (gravity) {
            case 4:
                curState.hide();
                break;
            case 0:
                curState.showAtOrigin();
                break;
            case 2:
                if (isLandscape()) {
                    curState.showAtOrigin();
                } else {
                    curState.showAboveButton();
                }
                break;
            case 3:
                curState.dismiss();
                break;
            case 1:
                if (isLandscape()) {
                    curState.showAtOrigin();
                } else {
                    curState.showAtBottom();
                }
                break;
        }

    }

    /**
     * Snapshot of what the mini player shows; the builder creates it, and the outer class then
     * updates it in place through its private fields.
     */
    public static class PlayInfo {
        private int position;
        private int duration;
        private String trackName;
        private String albumName;
        private String coverUrl;

        private PlayInfo(Builder builder) {
            trackName = builder.trackName;
            albumName = builder.albumName;
            coverUrl = builder.coverUrl;
            position = builder.position;
            duration = builder.duration;
            ResId resId = builder.resId;
        }

        public static Builder builder() {
            return new Builder();
        }


        /**
         * Fluent builder; fields that are not set stay null or 0. The layout's default instance
         * has no track name, so bindPlayerHandle does not start the playback UI until a track name
         * has been set.
         */
        public static final class Builder {
            private String trackName;
            private String albumName;
            private String coverUrl;
            private int position;
            private int duration;
            private ResId resId;

            private Builder() {
            }


            public PlayInfo build() {
                return new PlayInfo(this);
            }

            public Builder setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
                return this;
            }

            public Builder setDuration(int duration) {
                this.duration = duration;
                return this;
            }

            public Builder setPosition(int position) {
                this.position = position;
                return this;
            }

            public Builder setResId(ResId resId) {
                this.resId = resId;
                return this;
            }

            public Builder setAlbumName(String albumName) {
                this.albumName = albumName;
                return this;
            }

            public Builder setTrackName(String trackName) {
                this.trackName = trackName;
                return this;
            }
        }
    }

    /**
     * Receives taps on the progress view: onPause while its loading flag is on, onPlay otherwise.
     */
    public interface OnPlayClickListener {
        void onPlay();

        void onPause();
    }
}
