/*
 * Callback contract for changes to the current account or its state.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface AccountListener {

    void onAccountChanged();
    void onAccountStateChanged();
}
