/*
 * Covers LimitFreePresenter's album lookup and its permission grant when no server answers. Each
 * test records callback outcomes as strings in events. Asynchronous results are awaited through
 * MainActivityFixture.await before asserting, and the presenter is disposed afterwards. MMKV and
 * EncryptUtil are replaced by shadows from the test package, and the MMKV package is instrumented
 * so those shadows apply.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J53: limit-free album lookup and the time-limited free permission; no album or grant without the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class LimitFreePresenterTest {

    // Holds "loaded" or "failed" in the order the callbacks fire, so a double callback would show
    // up as an extra entry.
    private final List<String> events = new ArrayList<>();

    private final LimitFreePresenter.AlbumCallback albumCallback = new LimitFreePresenter.AlbumCallback() {
        @Override
        public void onAlbumLoaded(LimitFreeAlbumResult.LimitFreeAlbum limitFree) {
            events.add("loaded");
        }

        @Override
        public void onFailed(String msg) {
            events.add("failed");
        }
    };

    @Test
    public void blankAlbumIdFailsAtOnceWithoutRequest() {
        // Asserted right after the call with no wait, so the blank album id must fail on the
        // calling thread before any request is made.
        new LimitFreePresenter().loadLimitFreeAlbum("cookie", "", "7", false, albumCallback);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void offlineAlbumLookupFails() {
        LimitFreePresenter presenter = new LimitFreePresenter();
        // No server is started here, so the lookup can only end in failure.
        presenter.loadLimitFreeAlbum("cookie", "1001", "7", false, albumCallback);
        // await returns whether the condition became true, and assertTrue turns a timeout into a
        // test failure.
        assertTrue(MainActivityFixture.await(() -> !events.isEmpty()));
        assertEquals(Arrays.asList("failed"), events);
        // Disposes the presenter after the callback has been checked.
        presenter.dispose();
    }

    /** The free permission is not granted when the server cannot confirm it. */
    @Test
    public void offlineGrantIsNotAGrant() {
        LimitFreePresenter presenter = new LimitFreePresenter();
        // The arguments "7", "1001", "55", 3600L and "9" are passed as they stand; only the
        // outcome is checked, and it must be "failed" and never "granted".
        presenter.grantLimitFreePermission("7", "1001", "55", 3600L, "9", new LimitFreePresenter.PermissionCallback() {
            @Override
            public void onSuccess() {
                events.add("granted");
            }

            @Override
            public void onFailed(String msg) {
                events.add("failed");
            }
        });
        assertTrue(MainActivityFixture.await(() -> !events.isEmpty()));
        assertEquals(Arrays.asList("failed"), events);
        presenter.dispose();
    }
}
