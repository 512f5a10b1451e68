/*
 * Process-wide singleton holding the account's point balance as a Resource<BigDecimal>. The
 * constructor seeds an empty Resource and registers point and account listeners with the account
 * service. refreshXiPoint hops to the main thread, skips when loading, already loaded or logged
 * out, then marks loading and requests the balance with xiPointCallback. reload resets to the
 * empty state so the next refresh goes out, and onCleared unregisters both listeners.
 */
package com.ximalaya.ting.kid.viewmodel.payment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.math.BigDecimal;

public class XiPointViewModel extends BaseViewModel {

    /**
     * The holder class creates the single instance on first access to getInstance.
     */
    private static class SingletonHolder {
        public static XiPointViewModel instance = new XiPointViewModel();
    }

    MutableLiveData<Resource<BigDecimal>> xiPointLiveData;

    public static XiPointViewModel getInstance() {
        return SingletonHolder.instance;
    }

    XiPointListener xiPointListener = new XiPointCallback(this);
    private TingService.Callback<BigDecimal> xiPointCallback = new XiPointBalanceCallback(this);
    //account listener

    private AccountChangeListener accountListener = new AccountListenerImpl(this);
    /**
     * Bound to the main looper so refreshXiPoint can re-post itself there from any thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public LiveData<Resource<BigDecimal>> getXiPointLiveData() {
        return xiPointLiveData;
    }

    public synchronized void refreshXiPoint() {
        // setValue must run on the main thread, so a call from another thread is re-posted and
        // returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::refreshXiPoint);
            return;
        }
        // A successful balance is kept; reload is the way to force a new request.
        if (xiPointLiveData.getValue().isLoading()
                || xiPointLiveData.getValue().isSuccess()) {
            return;
        }
        if (!getAccountService().hasLogin()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            xiPointLiveData.setValue(new Resource<>(true));
        } else {
            xiPointLiveData.setValue(new Resource<>(true));
        }
        getAccountService().getXiPoint(xiPointCallback);
    }

    public void reload() {
        // Uses setValue, so reload itself must be called on the main thread, otherwise LiveData
        // throws.
        xiPointLiveData.setValue(new Resource<>());
        refreshXiPoint();
    }

    @Override
    protected void onCleared() {
        getAccountService().unregisterXiPointListener(xiPointListener);
        getAccountService().unregisterAccountListener(accountListener);
        super.onCleared();
    }

    private XiPointViewModel() {
        xiPointLiveData = new MutableLiveData<>();
        xiPointLiveData.setValue(new Resource<>());
        // Registered once for the singleton's lifetime; onCleared is the only place they are
        // removed.
        getAccountService().registerXiPointListener(xiPointListener);
        getAccountService().registerAccountListener(accountListener);
    }
}
