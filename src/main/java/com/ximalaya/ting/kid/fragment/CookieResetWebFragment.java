/*
 * Reuses the album introduction web screen but removes every stored web cookie once its view is
 * created. It also turns off pixel-ratio handling and bottom padding, and reports every URL as
 * intercepted.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

public class CookieResetWebFragment extends AlbumIntroductionFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CookieManager cookieManager = CookieManager.getInstance();
        // Passing null means no callback reports when the removal has finished.
        cookieManager.removeAllCookies(null);
    }

    @Override
    protected boolean isPixelRatioEnabled() {
        return false;
    }

    @Override
    protected boolean shouldAddBottomPadding() {
        return false;
    }

    @Override
    protected boolean interceptUrl(WebView view, String url) {
        return true;
    }
}
