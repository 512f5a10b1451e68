/*
 * Wraps a RouteHandler together with its UserInfo2 parameters as a Runnable, so whenever it is
 * executed later it calls handle with whatever routeParams holds at that moment.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import com.ximalaya.ting.kid.baseutils.router.DushulangModuleRouter;
import com.ximalaya.ting.kid.fragment.childinfo.InputDefaultChildFragment.RouteHandler;

public final class RouteRunnable implements Runnable {
    public DushulangModuleRouter.UserInfo2 routeParams;
    public final RouteHandler callback;

    public RouteRunnable(RouteHandler routeHandler, DushulangModuleRouter.UserInfo2 userInfo2) {
        this.callback = routeHandler;
        this.routeParams = userInfo2;
    }

    @Override
    public final void run() {
        this.callback.handle(this.routeParams);
    }
}
