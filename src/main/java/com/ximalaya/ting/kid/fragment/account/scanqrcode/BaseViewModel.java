/*
 * Ties Rx subscriptions to the ViewModel lifecycle: subclasses register each one through
 * addSubscription, and every registered subscription is destroyed together when onCleared runs.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;

public class BaseViewModel extends AndroidViewModel {

    private SimpleSubscriptionEnable subscriptionEnable;

    public BaseViewModel(Application application) {
        super(application);
        // Created in the constructor, so addSubscription works from any point after construction
        // without a null check.
        subscriptionEnable = new SimpleSubscriptionEnable();
    }

    protected void addSubscription(Subscription subscription) {
        subscriptionEnable.addSubscription(subscription);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        subscriptionEnable.destroySubscription();
    }
}
