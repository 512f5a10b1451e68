/* Stand-in for the in-house route service's base service type: a service built by RouteServiceManager is initialised once with the application context. */
package com.ximalaya.ting.android.routeservice.base;

import android.content.Context;

public interface IService {

    void init(Context context);
}
