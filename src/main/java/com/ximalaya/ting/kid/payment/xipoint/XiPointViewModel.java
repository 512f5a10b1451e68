/*
 * Process-wide holder for the logged-in user's XiPoint balance, exposed as a Resource<BigDecimal>.
 * refreshXiPoint moves to the main thread and returns early when a load is running, a balance is
 * already held, or nobody is logged in; otherwise it sets loading and asks the account service,
 * whose callback posts the value or the error. A balance change, an account change and
 * forceRefreshXiPoint all reset the Resource to empty before refreshing, because only that state
 * lets a new fetch through. Listeners are registered in the constructor and removed in onCleared.
 */
package com.ximalaya.ting.kid.payment.xipoint;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

import java.math.BigDecimal;

public class XiPointViewModel extends BaseViewModel {

    private MutableLiveData<Resource<BigDecimal>> xiPointLiveData;

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialized.
         */
        public static XiPointViewModel INSTANCE = new XiPointViewModel();
    }

    public static XiPointViewModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private XiPointViewModel() {
        xiPointLiveData = new MutableLiveData<>();
        xiPointLiveData.setValue((new Resource<BigDecimal>()));

        // Instance field initializers, including xiPointListener, accountListener and handler, run
        // before this body, so the registered listeners are already set.
        getAccountService().registerXiPointListener(xiPointListener);
        getAccountService().registerAccountListener(accountListener);
    }

    private XiPointListener xiPointListener = new XiPointListener() {
        @Override
        public void onXiPointChanged() {
            // Reset and reload on the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing to empty first is what lets refreshXiPoint get past its loading and
                    // success check.
                    xiPointLiveData.setValue((new Resource<BigDecimal>()));
                    refreshXiPoint();
                }
            });
        }
    };

    private TingService.CallbackAdapter<BigDecimal> xiPointCallback = new TingService.CallbackAdapter<BigDecimal>() {
        @Override
        protected void handleError(Throwable t) {
            xiPointLiveData.postValue((new Resource<BigDecimal>(t)));
        }

        @Override
        protected void handleSuccess(BigDecimal bigDecimal) {
            xiPointLiveData.postValue((new Resource<BigDecimal>(bigDecimal)));
        }
    };

    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // An account switch is handled like a balance change: the held balance is dropped and
            // fetched again for the new account.
            xiPointListener.onXiPointChanged();
        }

        @Override
        public void onAccountStateChanged() {
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    public LiveData<Resource<BigDecimal>> getXiPointLiveData() {
        return xiPointLiveData;
    }

    /**
     * A call from another thread reposts itself to the main looper and returns, so the remaining
     * steps run on the main thread.
     */
    public synchronized void refreshXiPoint() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::refreshXiPoint);
            return;
        }
        // A held balance blocks the fetch; for example, after a success this returns until
        // something resets the value to empty.
        if (xiPointLiveData.getValue().isLoading() || xiPointLiveData.getValue().isSuccess()) {
            return;
        }

        if (!getAccountService().hasLogin()) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            xiPointLiveData.setValue(new Resource<BigDecimal>(true));
        } else {
            xiPointLiveData.postValue(new Resource<BigDecimal>(true));
        }
        getAccountService().getXiPoint(xiPointCallback);
    }

    public void forceRefreshXiPoint() {
        // setValue must run on the main thread, so forceRefreshXiPoint has to be called from
        // there.
        xiPointLiveData.setValue((new Resource<BigDecimal>()));
        refreshXiPoint();
    }

    @Override
    protected void onCleared() {
        // Removes the same listener objects that the constructor registered.
        getAccountService().unregisterXiPointListener(xiPointListener);
        getAccountService().unregisterAccountListener(accountListener);
        super.onCleared();
    }
}
