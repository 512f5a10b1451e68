/*
 * With no token stored, initSdk must leave XYMobileSdk unstarted and the SDK environment value
 * unchanged. The other tests parse KidNluPayload from a small JSON built from a kind and a raw
 * list. Album objects must become NluAlbum items, and a non-object item or an unknown kind must
 * yield an empty list.
 */
package com.miroria.wear.xiaoyaos.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.jaltalor.platform.utils.AppContext;
import com.miroria.wear.xiaoyaos.core.token.TokenManager;
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload;
import com.ximalaya.xiaoya.bean.NluAlbum;
import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J141: the account SDK starts only from a stored Xiaoya OS token; kid NLU payloads parse by kind.
 * With a token, XYMobileSdk.init probes the SDK's fixed OVS host (no setting points it elsewhere),
 * so only the no-token path runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiaoyaSdkManagerTest {

    @Test
    public void withoutStoredTokenTheMobileSdkIsLeftUnstarted() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Clears any stored token, so the no-token path runs even though initSdk is given
        // "os-token" as an argument.
        TokenManager.getInstance().clearToken();
        // Set to 0 first, so the check afterwards shows that initSdk did not change it.
        Constant.setEnvironment(0);

        XiaoyaSdkManager.getInstance().initSdk(RuntimeEnvironment.getApplication(), "os-token");

        // A null SDK context shows XYMobileSdk was never initialised.
        assertNull(XYMobileSdk.getContext());
        assertEquals(0, Constant.getEnvironment());
    }

    private static KidNluPayload payload(String kind, String list) {
        // Example: payload("album", "[1]") yields
        // {"data":{"searchResult":{"kind":"album","list":[1]}}}; list goes in unquoted as raw
        // JSON.
        return new Gson().fromJson("{\"data\":{\"searchResult\":{\"kind\":\"" + kind + "\",\"list\":"
                + list + "}}}", KidNluPayload.class);
    }

    @Test
    public void albumResultsParseAsAlbums() {
        KidNluPayload p = payload("album", "[{\"title\":\"A\"}]");
        assertEquals(1, p.getSearchList().size());
        assertTrue(p.getSearchList().get(0) instanceof NluAlbum);
    }

    @Test
    public void malformedOrUnknownResultsGiveAnEmptyList() {
        // A number where an album object is expected gives an empty list instead of an exception,
        // and so does the unknown kind "radio".
        assertTrue(payload("album", "[1]").getSearchList().isEmpty());
        assertTrue(payload("radio", "[{\"title\":\"A\"}]").getSearchList().isEmpty());
    }
}
