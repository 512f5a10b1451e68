package com.ximalaya.ting.kid;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow (every test, robolectric.properties): a layout pass that an earlier test's app, still
 * at work on its own threads, asked of its windows after that test ended runs while the next test
 * sets up, before its application exists, and binds the old screens there (their rows load covers
 * through Glide, which fails without an application). Such a pass is dropped; every other one runs.
 */
@Implements(className = "android.view.ViewRootImpl$TraversalRunnable", isInAndroidSdk = false)
public class ShadowLateTraversal {

    @RealObject
    private Runnable realObject;

    @Implementation
    protected void run() {
        if (RuntimeEnvironment.getApplication() != null) {
            reflector(TraversalRunnableReflector.class, realObject).run();
        }
    }

    @ForType(className = "android.view.ViewRootImpl$TraversalRunnable")
    interface TraversalRunnableReflector {

        @Direct
        void run();
    }
}
