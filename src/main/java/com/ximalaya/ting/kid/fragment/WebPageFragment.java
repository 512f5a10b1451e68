/*
 * Shows a web page whose address comes from the fragment's arguments and tunes the screen from
 * that address's query parameters: screen_orientation=2 forbids rotation and locks landscape,
 * immersive=1 pauses playback once a player handle arrives, no_title_bar=1 hides the title bar,
 * init_scale=none drops the initial scale and enableMainAppJsSdk=1 turns on isJsSdkEnabled. The
 * lifecycle hooks apply and undo the orientation and immersive-window changes, and onDestroyView
 * releases the player handle kept by onPlayerReady.
 */
package com.ximalaya.ting.kid.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.ActivityUtils;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.miroria.pad.tingkid.R;

public class WebPageFragment extends BaseWebFragment {

    protected PlayerHandle playerHandle;

    private String getScreenOrientation() {
        return getQueryParam("screen_orientation");
    }

    /**
     * Any parse failure, including a null address, yields null, so each flag check falls back to
     * its default.
     */
    private String getQueryParam(String paramName) {
        try {
            return Uri.parse(getPageUrl()).getQueryParameter(paramName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    protected boolean allowsRotation() {
        return !"2".equals(getScreenOrientation());
    }

    protected boolean isImmersive() {
        return "1".equals(getQueryParam("immersive"));
    }
    @Override
    protected boolean isJsSdkEnabled() {
       return "1".equals(getQueryParam("enableMainAppJsSdk"));
    }

    /**
     * The handle is kept so onDestroyView can release it.
     */
    private void onPlayerReady(PlayerHandle playerHandle) {
        this.playerHandle = playerHandle;
        if (isImmersive()) {
            playerHandle.pause();
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        if ("1".equals(getQueryParam("no_title_bar"))) {
            return false;
        }
        return super.isTitleBarEnabled();
    }

    @Override
    protected boolean shouldShowPageTitle() {
        // The page's own title is shown only when no title argument was passed.
        return TextUtils.isEmpty(getArguments().getString("arg.title"));
    }

    @Override
    protected int getRightIconRes() {
        return ShareUtils.isKidAppActive() ? R.drawable.ic_share : -1;
    }

    @Override
    protected int getInitialScalePercent() {
        if ("none".equals(getQueryParam("init_scale"))) {
            // init_scale=none replaces the base class's initial scale with -1.
            return -1;
        }
        return super.getInitialScalePercent();
    }

    @Override
    protected String getInitialUrl() {
        return getArguments().getString("arg.title");
    }

    @Override
    protected String getPageUrl() {
        return getArguments().getString("arg.uri");
    }

    @Override
    public void onDestroyView() {
        // Leaving a landscape-locked page restores the activity setup, unless the fragment
        // underneath is itself landscape.
        if (ResourceWrapper.autoAdjustEnabled && !allowsRotation()
                && !(getPreviousFragment() instanceof IScreenLandscape)) {
            ActivityUtils.setup(activity);
        }
        if (null != playerHandle) {
            playerHandle.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onPauseView() {
        // && binds before ||, so this runs when auto-adjust is off, or when rotation is forbidden
        // and the previous fragment is not landscape.
        if (!ResourceWrapper.autoAdjustEnabled
                || !allowsRotation() && !(getPreviousFragment() instanceof IScreenLandscape)) {
            WindowUtils.disableImmersive(activity);
            WindowUtils.setStatusBarTransparent(activity);
        }
        super.onPauseView();
    }

    @Override
    public void onResumeView() {
        WindowUtils.enableImmersive(activity);
        // Landscape is locked only when the activity is not already landscape.
        if (ResourceWrapper.autoAdjustEnabled && !allowsRotation()
                && !WindowUtils.isLandscape(activity)) {
            WindowUtils.lockLandscape(activity);
        }
        super.onResumeView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRightButtonVisible(false);
        // Registers onPlayerReady so the handle is stored, and paused for immersive pages, once
        // the player is ready.
        PlayerHelper.getInstance().addListener(this::onPlayerReady);
        if (ResourceWrapper.autoAdjustEnabled && !allowsRotation()) {
            WindowUtils.lockLandscape(activity);
        }
    }

}
