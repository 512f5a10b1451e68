/*
 * Web page fragment configured from its arguments. The URL comes from arg.uri and the title from
 * arg.title. The title bar is hidden when the title is empty, initial scaling follows
 * arg.scalable, and the header is hidden once the view is created.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.util.FeatureFlags;

public class WebViewFragment extends AbstractWebViewFragment {

    @Override
    protected int getOverlayIconResId() {
        // Returns -1 when the feature flag is off.
        return FeatureFlags.isWebIconEnabled() ? R.drawable.ic_ad : -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderVisible(false);
    }

    @Override
    protected String getPageTitle() {
        return getArguments().getString("arg.title");
    }

    @Override
    protected String getPageUrl() {
        return getArguments().getString("arg.uri");
    }

    @Override
    protected boolean isTitleBarHidden() {
        return TextUtils.isEmpty(getArguments().getString("arg.title"));
    }

    @Override
    protected boolean isInitialScaleEnabled() {
        // Null arguments give false here, while the other getters require arguments to be present.
        return getArguments() != null && getArguments().getBoolean("arg.scalable", false);
    }
}
