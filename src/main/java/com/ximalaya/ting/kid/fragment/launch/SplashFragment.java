/*
 * Shows a splash screen in a SplashView with a duration of 1000 and draws the local bg_splash
 * image. It then removes itself and tells MainActivity that the splash has finished. One
 * SplashImageStrategy object acts as both the view's show strategy and its watcher. A picture
 * click does nothing, while the skip button and the timeout both run finishSplash. onResume and
 * onStop pass the fragment's lifecycle on to the view.
 */
package com.ximalaya.ting.kid.fragment.launch;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.widget.SplashView;

public class SplashFragment extends UpstairsFragment {

    private SplashView splashView;

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_splash;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected View getTopInsetView() {
        return getView().findViewById(R.id.splash_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // splashView is assigned only in showSplashAd, hence the null check.
        if (splashView != null) {
            splashView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        splashView.stop();
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSplashAd();
    }

    private void showSplashAd() {
        splashView = findView(R.id.splash_view);
        // The same object is passed as both watcher and show strategy; the casts pick which
        // interface each setter receives.
        SplashImageStrategy strategy = new SplashImageStrategy();
        splashView
                .setSplashWatcher((SplashView.SplashWatcher) strategy)
                .setShowStrategy((SplashView.ISplashShowStrategy) strategy)
                .setDuration(1000)
                .start();
    }

    /**
     * Show strategy that puts the bundled bg_splash drawable into the image view and leaves the
     * text view untouched.
     */
    private class SplashImageStrategy extends SplashEventListener implements SplashView.ISplashShowStrategy {

        private SplashImageStrategy() {
            super();
        }

        @Override
        public void show(ImageView imageView, TextView textView) {
            // Once the fragment is detached there is no context to load the drawable, so the image
            // is left as it is.
            if (getActivity() != null) {
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.bg_splash)
                );
            }
        }
    }

    /**
     * Shared watcher behaviour: skipping and timing out both end the splash in the same way.
     */
    private abstract class SplashEventListener implements SplashView.SplashWatcher {

        @Override
        public boolean onPicClick() {
            return false;
        }

        @Override
        public void onJumpClick() {
            finishSplash();
        }

        @Override
        public void onTimeOut() {
            finishSplash();
        }
    }

    private void finishSplash() {
        // The activity is read before popBack2(), since after the fragment is removed
        // getActivity() can return null.
        MainActivity activity = ((MainActivity) getActivity());
        popBack2();
        activity.onSplashFinished();
    }
}
