/* Stand-in for the in-house open SDK's async result callback. */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import androidx.annotation.Nullable;

public interface IDataCallBack<T> {

    void onSuccess(@Nullable T object);

    void onError(int code, String message);
}
