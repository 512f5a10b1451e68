package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

/**
 * Account changes of an AbstractWebViewFragment: the page cookies carry the account token and the
 * selected child, so they are written again and the page is reloaded on the UI thread.
 */
class AccountListenerImpl extends AccountChangeListener {
    private final AbstractWebViewFragment fragment;

    AccountListenerImpl(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    private void refreshPage() {
        fragment.postTask(new Runnable() {
            @Override
            public void run() {
                if (fragment.webView == null) {
                    return;
                }
                // syncCookies skips a domain it has already written, so the set is cleared first.
                fragment.cookieDomains.clear();
                fragment.syncCookies(fragment.getPageUrl());
                fragment.webView.reload();
            }
        });
    }

    @Override
    public void onAccountChanged() {
        refreshPage();
    }

    @Override
    public void onAccountStateChanged() {
        refreshPage();
    }
}
