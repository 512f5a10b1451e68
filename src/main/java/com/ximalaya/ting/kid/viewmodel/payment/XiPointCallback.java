package com.ximalaya.ting.kid.viewmodel.payment;

import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;

/**
 * The change signal carries no value, so the balance is fetched again on the main thread.
 */
class XiPointCallback implements XiPointListener {

    private final XiPointViewModel viewModel;

    XiPointCallback(XiPointViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onXiPointChanged() {
        viewModel.handler.post(viewModel::reload);
    }
}
