/* Stand-in for the in-house route service's factory of a payment channel bound to an activity. */
package com.ximalaya.ting.android.routeservice.service.pay;

import android.app.Activity;

public interface IPayActionFactory<T> {

    IPayAction<T> createPayAction(Activity activity);
}
