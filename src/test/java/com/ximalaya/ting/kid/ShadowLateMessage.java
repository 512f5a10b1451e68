package com.ximalaya.ting.kid;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow (every test, robolectric.properties): work that an earlier test's app, still at work
 * on its own threads, posted to the main looper after that test ended runs while the next test
 * sets up, before its application exists and before the storage the test sets: a CI run under load
 * saw an old home page's reload find no free storage there and open its no-space dialog, whose
 * inflation failed (LoginActivityTest). Such a message is dropped; every other one is dispatched.
 */
@Implements(Handler.class)
public class ShadowLateMessage {

    @RealObject
    private Handler realObject;

    @Implementation
    protected void dispatchMessage(Message message) {
        if (realObject.getLooper() != Looper.getMainLooper() || RuntimeEnvironment.getApplication() != null) {
            reflector(HandlerReflector.class, realObject).dispatchMessage(message);
        }
    }

    @ForType(Handler.class)
    interface HandlerReflector {

        @Direct
        void dispatchMessage(Message message);
    }
}
