/*
 * Supplies the RxJava Scheduler on which a use case delivers its result.
 */
package com.ximalaya.ting.kid.domain.rx.executor;

import io.reactivex.Scheduler;

public interface ResultSchedulerProvider {
    Scheduler getScheduler();
}
