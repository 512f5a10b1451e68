/*
 * First step of the authorization screen. Once the app info arrives, a posted task loads the logo
 * and sets the title. It then requests the scopes with the same auth info and hands the result to
 * fragment.scopeCallback.
 */
package com.ximalaya.ting.kid.fragment.oauth;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.sso.SsoThirdAppInfo;
import com.ximalaya.ting.kid.domain.service.TingService;

/**
 * Shows the requesting app's logo and name, then asks for the scopes it wants.
 */
class ThirdAppInfoCallback implements TingService.Callback<SsoThirdAppInfo> {

    final SsoAuthFragment fragment;

    ThirdAppInfoCallback(SsoAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final SsoThirdAppInfo info) {
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                GlideImageLoader.forFragment(fragment).setUrl(info.getLogo()).into(fragment.logoView);
                fragment.titleView.setText(info.getName());
                // The scope request is chained here, so it starts only after the app info has
                // loaded; an app info error shows its error and no scope list is fetched.
                fragment.getAccountService().getSsoScopeInfo(fragment.getAuthInfo(), fragment.scopeCallback);
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        fragment.showError(error);
    }

    @Override
    public void onCancel() {
    }
}
