package com.ximalaya.ting.kid.container.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

/** J146: with offline pages switched on, the start fetches the served packages and pages are answered from them. */
public class AccompanyOfflineResHelperTest extends ScreenFixture {

    private static final String PAGE = "https://m.podcast.example/xxm-h5/accompany/index.html";

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /**
     * A device where privacy was agreed to and whose dictionary switched offline pages on
     * (dict_app_h5_offline_enable): the home's start fetches the packages. A new user's start.
     */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PrivacyService.INSTANCE.grantPrivacy();
        SharedPreferencesUtil.getInstance(TingApplication.getAppContext()).saveString("dict_app_h5_offline_enable", "1");
        main = startAsNewUser();
    }

    @Test
    public void servedPackageAnswersItsPage() throws Exception {
        WebResourceResponse[] page = new WebResourceResponse[1];
        assertTrue("the page is answered from its package", await(() -> {
            AccompanyOfflineResHelper.INSTANCE.refreshCache();
            return (page[0] = AccompanyOfflineResHelper.INSTANCE.loadOfflineResource(PAGE)) != null;
        }));
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/offline/accompany/index.html").toPath()),
                StandardCharsets.UTF_8), new String(page[0].getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
