/* Stand-in for the in-house login service's bind strategy: gets the bind parameters (e.g. an auth code) from a third-party app. */
package com.ximalaya.ting.android.loginservice.bindstrategy;

import android.app.Activity;

public abstract class AbBindStrategy {

    public abstract void getBindKey(Activity activity, IBindCallBack callBack);
}
