/*
 * Exercises the rxcore Observable wrapper. create takes a function whose return value becomes the
 * emitted item, flatMap chains a further create, and subscribeOnMainUI delivers results on the
 * Android main looper. The await helper pumps the Robolectric main looper until an observer flags
 * a terminal event. The tests check that each subscription reruns the source, and that an
 * exception thrown in the source reaches CommonObserver's onError with its message on the main
 * thread.
 */
package com.jaltalor.rxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.jaltalor.rxcore.common.CommonObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** J140: rxcore Observable over RxJava 1, as the presenters chain it (create, flatMap, subscribeOnMainUI). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservableTest {

    private static void await(AtomicBoolean done) throws InterruptedException {
        // Each round idles the main looper before sleeping, so callbacks posted to it can run. Up
        // to 2000 rounds of 10 ms give roughly 20 s.
        for (int i = 0; i < 2000 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails if neither onCompleted nor onError ran within the rounds allowed.
        assertTrue("no terminal event", done.get());
    }

    @Test
    public void createdObservableDeliversItsValueOnTheMainThreadPerSubscription() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // The counter gives each subscription a new value: the first run emits 1, the second emits
        // 2.
        Observable<Integer> source = Observable.create(v -> calls.incrementAndGet());
        Observable<String> chained = source.flatMap(n -> Observable.create(v -> "item" + n));
        // Worked case: on the first subscription calls goes from 0 to 1 and flatMap turns 1 into
        // "item1". The second subscription reruns the source, 1 becomes 2 and the result is
        // "item2", so a cached first value would fail the second round.
        for (String expected : new String[]{"item1", "item2"}) {
            final List<String> items = new ArrayList<>();
            final AtomicBoolean done = new AtomicBoolean();
            chained.subscribeOnMainUI(new Observer<String>() {
                @Override public void onCompleted() { done.set(true); }
                // onError also sets done, so a failure ends the wait and shows up as a wrong item
                // list rather than a timeout.
                @Override public void onError(Throwable e) { done.set(true); }
                @Override public void onNext(String s) {
                    // Each item must arrive on the main looper.
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    items.add(s);
                }
            });
            await(done);
            assertEquals(Collections.singletonList(expected), items);
        }
    }

    @Test
    public void exceptionInOnSubscribeReachesOnErrorOnTheMainThread() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final List<String> got = new ArrayList<>();
        Observable.<String>create(v -> { throw new RuntimeException("boom"); })
                .flatMap(s -> Observable.create(v -> s + "!"))
                .subscribeOnMainUI(new CommonObserver<String>() {
                    @Override public void onNext(String s) { got.add("next " + s); }
                    @Override public void onError(String msg) {
                        // Records the message and whether onError ran on the main looper. The
                        // expected "error boom main=true" shows CommonObserver receives the
                        // exception's message string.
                        got.add("error " + msg + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                        done.set(true);
                    }
                });
        await(done);
        assertEquals(Collections.singletonList("error boom main=true"), got);
    }
}
