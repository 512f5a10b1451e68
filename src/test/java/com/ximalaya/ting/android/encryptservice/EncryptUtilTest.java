package com.ximalaya.ting.android.encryptservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J147: the encryption routines are native (libencrypt), so only the library loading runs on the
 * JVM: it goes through the given loader with the application context, once, and a failed load is
 * tried again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptUtilTest {

    @Test
    public void libraryIsLoadedOnceAndAFailedLoadIsRetried() {
        Application app = RuntimeEnvironment.getApplication();
        EncryptUtil util = EncryptUtil.getInstance(app);
        List<String> loads = new ArrayList<>();
        List<Context> contexts = new ArrayList<>();

        try {
            util.initialize(app, (context, name) -> {
                throw new UnsatisfiedLinkError("no " + name);
            });
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
        util.initialize(new ContextWrapper(app), (context, name) -> {
            loads.add(name);
            contexts.add(context);
        });
        util.initialize(app, (context, name) -> loads.add(name));

        assertEquals(1, loads.size());
        assertEquals("encrypt", loads.get(0));
        assertSame(app, contexts.get(0));
    }
}
