/* Stand-in for the in-house login service's response parser: turns a response body into the result object. */
package com.ximalaya.ting.android.loginservice.callback;

public interface IRequestCallBack<T> {

    T success(String content) throws Exception;
}
