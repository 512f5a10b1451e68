/*
 * Checks that, after reset, UserStateCache answers the VIP expiry with 0 at once, both on a first
 * and a repeated call.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;

import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J102: with nobody signed in the VIP expiry is 0 (not VIP), answered without a request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class UserStateCacheTest {

    @Test
    public void signedOutExpiryIsZero() {
        UserStateCache.reset();
        List<Long> results = new ArrayList<>();
        // The results are asserted right away without waiting, so both callbacks must run on the
        // calling thread.
        UserStateCache.loadVipExpiry(results::add);
        UserStateCache.loadVipExpiry(results::add);
        assertEquals(java.util.Arrays.asList(0L, 0L), results);
    }
}
