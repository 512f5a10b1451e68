/*
 * Account callbacks: two required hooks, plus login changes ignored unless overridden.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public abstract class AccountChangeListener {
    public abstract void onAccountChanged();
    public abstract void onAccountStateChanged();

    public void onLoginChanged(boolean login) {
    }
}
