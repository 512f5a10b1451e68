package app.presenter;

import static org.junit.Assert.assertEquals;

import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J53: a limit-free lookup without an album id fails at once; no album is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class LimitFreePresenterTest {

    @Test
    public void blankAlbumIdFailsAtOnceWithoutRequest() {
        List<String> events = new ArrayList<>();
        new LimitFreePresenter().loadLimitFreeAlbum("cookie", "", "7", false, new LimitFreePresenter.AlbumCallback() {
            @Override
            public void onAlbumLoaded(LimitFreeAlbumResult.LimitFreeAlbum limitFree) {
                events.add("loaded");
            }

            @Override
            public void onFailed(String msg) {
                events.add("failed:" + msg);
            }
        });
        assertEquals(Arrays.asList("failed:"), events);
    }
}
