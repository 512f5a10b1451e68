/*
 * Two static setters that write a PunchInfoTask and a PlaceOrderUseCase into fields of a
 * BaseWebFragment, overwriting each field with no check.
 */
package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.domain.rx.task.payment.PlaceOrderUseCase;
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoTask;

public final class WebFragmentFieldSetter {
    public static void setPageLoader(BaseWebFragment fragment, PunchInfoTask loader) {
        fragment.playingDurationTracker = loader;
    }

    public static void setChannelLoader(BaseWebFragment fragment, PlaceOrderUseCase loader) {
        fragment.requestHolder = loader;
    }
}
