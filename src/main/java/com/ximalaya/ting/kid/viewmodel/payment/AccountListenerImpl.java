package com.ximalaya.ting.kid.viewmodel.payment;

import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

/**
 * A changed account or account state makes the held balance stale, so it is reloaded on the main
 * thread.
 */
class AccountListenerImpl extends AccountChangeListener {

    private final XiPointViewModel viewModel;

    AccountListenerImpl(XiPointViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onAccountChanged() {
        viewModel.handler.post(viewModel::reload);
    }

    @Override
    public void onAccountStateChanged() {
        viewModel.handler.post(viewModel::reload);
    }
}
