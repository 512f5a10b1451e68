package com.ximalaya.ting.kid.baseutils.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * J126 OEM / partner module routers: the vendor modules are picked by whether their class is built
 * in (ReflectLoader); MainActivity hands each present one its trace on resume, after privacy
 * consent. This build carries none of them.
 */
public class VendorModuleRouterTest extends ScreenFixture {

    /** A vendor module as a partner build would carry it, recording what the app asks of it. */
    private static class RecordingRouter implements LenovoModuleRouter, HisenseModuleRouter {
        final List<Context> traced = new ArrayList<>();

        @Override
        public void setConsume() {
        }

        @Override
        public void consumeTrace(Context context) {
            traced.add(context);
        }
    }

    private final RecordingRouter lenovo = new RecordingRouter();
    private final RecordingRouter hisense = new RecordingRouter();

    @After
    public void removeModules() {
        LenovoModuleRouter.Holder.INSTANCE = null;
        HisenseModuleRouter.Holder.INSTANCE = null;
    }

    /** J126: with consent given, a resumed MainActivity passes itself to each vendor module present. */
    @Test
    public void resumedMainActivityHandsTraceToVendorModules() {
        assertNull(LenovoModuleRouter.Holder.INSTANCE);
        assertNull(HisenseModuleRouter.Holder.INSTANCE);
        assertNull(DushulangModuleRouter.Holder.INSTANCE);
        PrivacyService.INSTANCE.grantPrivacy();
        LenovoModuleRouter.Holder.INSTANCE = lenovo;
        HisenseModuleRouter.Holder.INSTANCE = hisense;

        MainActivity resumed = startMainActivity(null);

        assertEquals(1, lenovo.traced.size());
        assertSame(resumed, lenovo.traced.get(0));
        assertEquals(1, hisense.traced.size());
    }
}
