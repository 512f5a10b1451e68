/*
 * Fetches the available XiPoint SKUs and exposes the request state as a Resource. The LiveData
 * starts as an empty Resource. loadSkus switches it to loading and asks the payment service, and
 * the shared callback posts either the list or the error.
 */
package com.ximalaya.ting.kid.payment.xipoint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.util.List;

public class XiPointSkuViewModel extends BaseViewModel {

    private MutableLiveData<Resource<List<XiPointSku>>> skusLiveData;
    /**
     * One callback instance is reused for every request.
     */
    private TingService.CallbackAdapter<List<XiPointSku>> skusCallback;

    public XiPointSkuViewModel() {
        skusLiveData = new MutableLiveData<>();

        skusCallback = new TingService.CallbackAdapter<List<XiPointSku>>() {
            @Override
            protected void handleError(Throwable t) {
                // postValue is used because the service callback is not guaranteed to run on the
                // main thread.
                skusLiveData.postValue((new Resource<List<XiPointSku>>(t)));
            }

            @Override
            protected void handleSuccess(List<XiPointSku> skus) {
                skusLiveData.postValue((new Resource<List<XiPointSku>>(skus)));
            }
        };

        skusLiveData.setValue((new Resource<List<XiPointSku>>()));
    }

    public LiveData<Resource<List<XiPointSku>>> getSkusLiveData() {
        return skusLiveData;
    }

    public void loadSkus() {
        // Skips while a request is running or after a success, so repeated calls fetch once. An
        // empty or error state starts a new request, and getValue is non-null because the
        // constructor set it.
        if (skusLiveData.getValue().isLoading() || skusLiveData.getValue().isSuccess()) {
            return;
        }

        skusLiveData.setValue((new Resource<List<XiPointSku>>(true)));

        getPaymentService().getXiPointSkus(skusCallback);
    }
}
