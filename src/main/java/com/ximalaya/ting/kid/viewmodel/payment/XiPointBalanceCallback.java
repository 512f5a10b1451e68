/*
 * Adapts a TingService callback for a balance lookup to XiPointViewModel. The BigDecimal balance
 * on success, or the error on failure, is wrapped in a Resource and posted to xiPointLiveData.
 */
package com.ximalaya.ting.kid.viewmodel.payment;

import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.math.BigDecimal;

/**
 * Posts the fetched balance, or the error, to XiPointViewModel.xiPointLiveData.
 */
class XiPointBalanceCallback extends TingService.CallbackAdapter<BigDecimal> {

    private final XiPointViewModel viewModel;

    XiPointBalanceCallback(XiPointViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void handleSuccess(BigDecimal balance) {
        // postValue lets this run on any thread; observers receive the Resource on the main
        // thread.
        viewModel.xiPointLiveData.postValue(new Resource<>(balance));
    }

    @Override
    protected void handleError(Throwable error) {
        viewModel.xiPointLiveData.postValue(new Resource<BigDecimal>(error));
    }
}
