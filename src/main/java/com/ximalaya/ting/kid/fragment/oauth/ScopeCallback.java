/*
 * Second step of the authorization screen. It runs after the app info step and receives the scope
 * list. On success it stores the list on the fragment, fills the scope view and only then reveals
 * the content. An error is shown at once, and a cancel does nothing.
 */
package com.ximalaya.ting.kid.fragment.oauth;

import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.domain.service.TingService;

import java.util.List;

/**
 * Keeps the requested scopes for authorize() and lists them on screen.
 */
class ScopeCallback implements TingService.Callback<List<SsoScopeInfo>> {

    final SsoAuthFragment fragment;

    ScopeCallback(SsoAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final List<SsoScopeInfo> scopeInfos) {
        // The store, the view update and the content switch run together in one posted task, so
        // the content is revealed only after the list is stored and bound.
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                fragment.scopeInfos = scopeInfos;
                fragment.scopeView.setData(scopeInfos);
                fragment.showContent();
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
