/* Stand-in for the in-house login service's bind-strategy callback: the bind parameters from the third-party app, or an error. */
package com.ximalaya.ting.android.loginservice.bindstrategy;

import java.util.Map;

public interface IBindCallBack {

    void onBindInfoCallBack(Map<String, String> bindParams);

    void onBindError(BindFailMsg failMsg);
}
