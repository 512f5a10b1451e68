package com.ximalaya.ting.kid;

import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test shadow (every test, robolectric.properties): a toast that an earlier test's app, still at
 * work on its own threads, posted to the main looper after that test ended is shown while the next
 * test sets up, before its application exists. Such a toast is dropped; every other one is shown.
 */
@Implements(Toast.class)
public class ShadowLateToast extends ShadowToast {

    @Implementation
    @Override
    protected void show() {
        if (RuntimeEnvironment.getApplication() != null) {
            super.show();
        }
    }
}
