/*
 * Checks NetworkUtils' retry handler under RxJava 2. A source that always fails with IOException
 * is retried, and when retries run out the last error passes through to the subscriber.
 */
package com.talreto.common.android.lib.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public class NetworkUtilsTest {

    @Test
    public void retriesRunOutWithTheLastError() {
        AtomicInteger attempts = new AtomicInteger();
        Observable.defer(() -> {
            attempts.incrementAndGet();
            return Observable.error(new IOException("down"));
        }).retryWhen(NetworkUtils.INSTANCE.getRetryHandler().invoke("t", 1, 2, false))
                .test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(IOException.class);
        // Three subscriptions in all: the first attempt plus the retries the handler allowed with
        // these arguments.
        assertEquals(3, attempts.get());
    }
}
