/* Stand-in for the in-house login service's request result callback. */
package com.ximalaya.ting.android.loginservice.base;

public interface IDataCallBackUseLogin<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
