/*
 * A progress dialog for a voice evaluation that moves between loading, done and error states.
 * showLoadingState posts an animation to 75% over three seconds and a 60-second timeout on the
 * progress view. finishTest cancels both, animates to 100% in one second and then asks the
 * listener to show the result. showErrorState cancels both, stops the animation and shows the
 * retry group. The close icon's action depends on the state, and the state methods touch views
 * bound in initViews, so they need the view to exist first.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.transformation.RoundedTransformation;
import com.ximalaya.ting.kid.widget.CirclePercentView;
import com.miroria.pad.tingkid.R;

public class VoiceTestDialog extends BaseDialogFragment {

    private VoiceTestListener listener;
    private View closeView;
    private ViewGroup loadingGroup;
    private ViewGroup errorGroup;
    private CirclePercentView progressView;
    private ObjectAnimator progressAnimator;

    /**
     * Set true in onPause and by setPaused; only setPaused clears it, and callers read it through
     * isPaused.
     */
    private boolean paused;
    private String restartText;

    private static final String TAG = VoiceTestDialog.class.getSimpleName();

    private static final int STATE_LOADING = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_ERROR = 2;

    /**
     * Starts at 0, STATE_LOADING, until one of the state methods runs.
     */
    private int state;

    private void initViews(View rootView) {

        setCancelable(false);

        ImageView loadingImage = rootView.findViewById(R.id.img_voice_test_loading);
        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(loadingImage);
        build.setResourceId(R.drawable.img_intelligence);
        // Rounds only the top corners, with an 8dp radius converted to pixels.
        build.addTransformations(new RoundedTransformation(DensityUtils.dpToPx(8.0F), 0, RoundedTransformation.CornerType.TOP));
        build.into(loadingImage);

        closeView = rootView.findViewById(R.id.img_view_test_close);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In the loading state a tap does nothing; in the error state the close icon
                // triggers upload rather than close.
                switch (state) {
                    case STATE_DONE: {

                        if (listener != null) {
                            listener.closeVoiceTest();
                        }

                        break;
                    }
                    case STATE_ERROR: {

                        if (listener != null) {
                            listener.upload();
                        }

                        break;
                    }
                }
            }
        });

        loadingGroup = rootView.findViewById(R.id.group_voice_test_loading);

        errorGroup = rootView.findViewById(R.id.group_voice_test_error);
        TextView restart = errorGroup.findViewById(R.id.tv_voice_test_restart);
        restart.setOnClickListener(this::onRestartClick);

        progressView = rootView.findViewById(R.id.progress_voice_test_loading);

        // Read once while the views are built; calling setRestartText later does not change the
        // label.
        if (!TextUtils.isEmpty(restartText)) {
            restart.setText(restartText);
        }
    }

    private void onRestartClick(View view) {
        if (listener != null) {
            listener.retest();
        }
    }

    /**
     * Kept in a field so removeCallbacks receives the same instance that was posted; a fresh
     * method reference would not match it.
     */
    private Runnable progressRunnable = this::startPartialProgress;

    private void startPartialProgress() {
        // Advances the bar to 75% over 3000 ms while the result is awaited.
        int targetProgress = 75;
        long duration = 3000;
        animateProgress(targetProgress, duration, null);
    }

    private Runnable timeoutRunnable = this::onTimeout;

    private void onTimeout() {

        Logger2.log(TAG, "评测时间超时");

        if (null != listener) {
            listener.timeOut();
        }
    }

    private void animateProgress(float targetProgress, long duration, AnimatorListenerAdapter listener) {
        progressAnimator = ObjectAnimator.ofFloat(
                progressView, "percentage", progressView.getProgressPercent(), targetProgress * 100 / 100f);
        // This parameter shadows the listener field and is only attached to this animator.
        if (listener != null) progressAnimator.addListener(listener);
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    public void showErrorState() {
        state = STATE_ERROR;
        Logger2.log(TAG, "error");
        closeView.setVisibility(View.VISIBLE);
        // Removing both runnables drops a partial-progress start that has not run yet and the
        // pending timeout.
        progressView.removeCallbacks(progressRunnable);
        progressView.removeCallbacks(timeoutRunnable);
        errorGroup.setVisibility(View.VISIBLE);
        loadingGroup.setVisibility(View.GONE);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void showLoadingState() {
        Logger2.log(TAG, "loading");
        state = STATE_LOADING;
        closeView.setVisibility(View.GONE);
        loadingGroup.setVisibility(View.VISIBLE);
        if (errorGroup != null) {
            errorGroup.setVisibility(View.GONE);
        }
        progressView.post(progressRunnable);
        // After 60000 ms the listener is told of the timeout; the dialog's own state is not
        // changed here.
        progressView.postDelayed(timeoutRunnable, 60000);
    }

    public void finishTest() {
        state = STATE_DONE;
        // Removing both runnables ensures a late timeout cannot follow a finished test.
        progressView.removeCallbacks(progressRunnable);
        progressView.removeCallbacks(timeoutRunnable);
        if (errorGroup != null) {
            errorGroup.setVisibility(View.GONE);
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // The result is shown only after the bar reaches 100% over 1000 ms, when the loading group
        // is hidden.
        animateProgress(100, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingGroup.setVisibility(View.GONE);
                if (listener != null) {
                    listener.showResult();
                }
            }
        });
    }

    public void setRestartText(String text) {
        this.restartText = text;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setListener(VoiceTestListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_rerecord_voice_test, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending runnables are removed with the view, so no timeout reaches the listener after
        // the dialog is gone.
        progressView.removeCallbacks(progressRunnable);
        progressView.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stays true after resuming until setPaused(false) is called.
        paused = true;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        initViews(rootView);
    }

    public interface VoiceTestListener {

        void showResult();

        void timeOut();

        void retest();

        void closeVoiceTest();

        void upload();
    }
}
