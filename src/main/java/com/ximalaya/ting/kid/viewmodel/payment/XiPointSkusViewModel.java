/*
 * Loads the point-purchase SKU list from the payment service and exposes it as a Resource in
 * LiveData. loadSkus returns early while a request is in flight or after a success, so only the
 * initial or a failed state starts a request.
 */
package com.ximalaya.ting.kid.viewmodel.payment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.util.List;

public class XiPointSkusViewModel extends BaseViewModel {

    MutableLiveData<Resource<List<XiPointSku>>> skusLiveData;

    public XiPointSkusViewModel() {
        skusLiveData = new MutableLiveData<>();
        // Seeds an empty Resource so getValue() in loadSkus is never null.
        skusLiveData.setValue(new Resource<>());
    }

    public LiveData<Resource<List<XiPointSku>>> getSkusLiveData() {
        return skusLiveData;
    }

    public void loadSkus() {
        if (skusLiveData.getValue().isLoading()
                || skusLiveData.getValue().isSuccess()) {
            return;
        }

        // Marked loading before the request so a second call made meanwhile returns early.
        skusLiveData.setValue(new Resource<>(true));
        getPaymentService().getXiPointSkus(skusCallback);
    }

    private TingService.Callback<List<XiPointSku>> skusCallback = new SkusCallback(this);
}
