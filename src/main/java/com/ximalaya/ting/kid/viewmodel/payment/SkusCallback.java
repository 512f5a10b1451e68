/*
 * Adapts a TingService callback for the XiPoint sku list to XiPointSkusViewModel. Each outcome is
 * wrapped in a Resource and posted to the view model's skusLiveData: the list on success, the
 * throwable on failure.
 */
package com.ximalaya.ting.kid.viewmodel.payment;

import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.util.List;

/**
 * Posts the loaded skus, or the error, to XiPointSkusViewModel.skusLiveData.
 */
class SkusCallback extends TingService.CallbackAdapter<List<XiPointSku>> {

    private final XiPointSkusViewModel viewModel;

    SkusCallback(XiPointSkusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void handleSuccess(List<XiPointSku> skus) {
        // postValue hands the Resource to the main thread, so this may run on whatever thread the
        // service calls back on.
        viewModel.skusLiveData.postValue(new Resource<>(skus));
    }

    @Override
    protected void handleError(Throwable error) {
        viewModel.skusLiveData.postValue(new Resource<List<XiPointSku>>(error));
    }
}
