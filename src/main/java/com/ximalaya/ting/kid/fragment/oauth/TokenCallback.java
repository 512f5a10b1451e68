package com.ximalaya.ting.kid.fragment.oauth;

import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.service.TingService;

/**
 * Hands the granted token to the host and closes it; a failure only drops the progress dialog
 * and shows the error, so the user can try again.
 */
class TokenCallback implements TingService.Callback<SsoAuth2AccessToken> {

    final SsoAuthFragment fragment;

    TokenCallback(SsoAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final SsoAuth2AccessToken accessToken) {
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                fragment.showIndefiniteLoading();
                fragment.saveAccessToken(accessToken);
                fragment.getActivity().finish();
            }
        });
    }

    @Override
    public void onError(final Throwable error) {
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                fragment.showIndefiniteLoading();
                fragment.showError(error);
            }
        });
    }

    @Override
    public void onCancel() {
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                fragment.showIndefiniteLoading();
            }
        });
    }
}
