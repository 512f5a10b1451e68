/*
 * Shows that a landscape channel page can still draw its card rows offline by serving both channel
 * replies from the app's own HTTP response cache. The test writes a top reply and a card-page
 * reply straight into the cache of the app's shared client, under the exact URLs the page asks
 * for. It then opens the channel and waits until every chip title is on screen. The small JSON
 * builders below make up those replies.
 */
package com.ximalaya.ting.kid.land.cards;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.VipLimitlessFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.config.ApiUrls;
import app.http.config.HttpClientFactory;
import app.service.ServiceManager;
import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.cache.CacheRequest;
import okio.BufferedSink;
import okio.Okio;

/**
 * J39 Landscape dynamic cards: a landscape channel page (VipLimitlessFragment, built by
 * CardListLoader and LandCardFactory) while the servers are unreachable, for a returning user whose
 * channel replies from a visit minutes earlier are still fresh in the app's own response cache.
 */
public class CardListLoaderTest extends ScreenFixture {

    /**
     * Channel id used both in the cached URLs and in the cached channel body.
     */
    private static final String CHANNEL = "vip_limitless";
    /**
     * A single navigation entry, so the top reply has a non-empty navigation list.
     */
    private static final String NAV = "{\"id\":\"n1\",\"name\":\"Nav\",\"imgPath\":\"\"}";

    /**
     * The id and the title are both the given text, so the chip can be found by its visible title.
     */
    private static String chip(String title) {
        return "{\"id\":\"" + title + "\",\"title\":\"" + title + "\",\"iconPath\":\"\"}";
    }

    /**
     * The style sign is also the card id; card("Stories", "w_2_n", chip("A1")) yields
     * {"id":"w_2_n","title":"Stories","styleSign":"w_2_n","cardDatas":[{"id":"A1",...}]}.
     */
    private static String card(String title, String style, String... chips) {
        return "{\"id\":\"" + style + "\",\"title\":\"" + title + "\",\"styleSign\":\"" + style
                + "\",\"cardDatas\":[" + String.join(",", chips) + "]}";
    }

    /** Caches both channel replies as the app's client stored them, minutes before this visit. */
    private void cacheChannel(String navigationList, String... cards) throws Exception {
        // Code 10000 is the success code these replies carry; the channel, one banner and the
        // given navigation list sit under result.
        String top = "{\"code\":10000,\"msg\":\"\",\"result\":{\"channel\":{\"id\":\"" + CHANNEL
                + "\",\"name\":\"Cached channel\",\"tags\":\"3\"},\"bannerList\":[{\"id\":\"b1\",\"name\":\"Banner\",\"imgPath\":\"\"}],"
                + "\"navigationList\":[" + navigationList + "]}}";
        String page = "{\"code\":10000,\"msg\":\"\",\"result\":{\"page\":{\"list\":[" + String.join(",", cards) + "]}}}";
        // OkHttp keys cache entries by the full URL, so each query parameter, its value and its
        // order must match the request the page builds, or the entry is never hit.
        String product = BaseParamsProvider.getCommonParams();
        HttpUrl base = HttpUrl.get(ApiUrls.xxmApiUrl);
        cache(base.resolve("api/app/getChannelTop").newBuilder().addQueryParameter("id", CHANNEL)
                .addQueryParameter("showType", "0").addQueryParameter("productType", product)
                .addQueryParameter("showSystemType", "2").addQueryParameter("showTerminalType", "21").build(), top);
        cache(base.resolve("api/app/getChannelCardPage").newBuilder().addQueryParameter("id", CHANNEL)
                .addQueryParameter("pageNo", "1").addQueryParameter("pageSize", "50").addQueryParameter("productType", product)
                .addQueryParameter("showSystemType", "2").addQueryParameter("showTerminalType", "21").build(), page);
        PrivacyService.INSTANCE.grantPrivacy();
    }

    /** Writes one reply into the response cache of the app's own HTTP client. */
    private static void cache(HttpUrl url, String json) throws Exception {
        // The client factory is private to ServiceManager, so it is read by reflection to reach
        // the very Cache instance the app's requests use.
        Field factory = ServiceManager.class.getDeclaredField("clientFactory");
        factory.setAccessible(true);
        okhttp3.Cache cache = ((HttpClientFactory) factory.get(ServiceManager.getInstance())).getClient().cache();
        Request request = new Request.Builder().url(url).addHeader("Accept", "application/json;versions=1").build();
        long sent = System.currentTimeMillis();
        // An https entry is stored with its TLS handshake, so one is supplied; max-age=3600 with
        // send and receive times of now keeps the entry fresh for an hour.
        Response.Builder reply = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .handshake(Handshake.get(TlsVersion.TLS_1_2, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        new ArrayList<>(), new ArrayList<>()))
                .header("Content-Type", "application/json").header("Cache-Control", "public, max-age=3600")
                .sentRequestAtMillis(sent).receivedResponseAtMillis(sent);
        // Cache.put reads the vary headers from the network response's request, so the reply is
        // given a network response (a copy of itself) before it is stored.
        Response response = reply.networkResponse(reply.build())
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
        // Cache.put is not public; it returns the entry's pending write, whose body sink takes the
        // JSON and commits the entry when closed by the try block.
        Method put = okhttp3.Cache.class.getDeclaredMethod("put", Response.class);
        put.setAccessible(true);
        CacheRequest entry = (CacheRequest) put.invoke(cache, response);
        try (BufferedSink sink = Okio.buffer(entry.body())) {
            sink.writeUtf8(json);
        }
    }

    /**
     * Starts navigation from the main activity and waits until the channel fragment is on top.
     */
    private VipLimitlessFragment openChannel() {
        Navigator.openChannel(main, CHANNEL);
        return awaitTop(VipLimitlessFragment.class);
    }

    @Test
    public void cachedChannelShowsItsCardRows() throws Exception {
        cacheChannel(NAV, card("Stories", "w_2_n", chip("A1"), chip("A2"), chip("A3")));
        VipLimitlessFragment page = openChannel();
        // Waits for the last chip, then checks the rest; on failure the message lists every text
        // that was visible.
        assertTrue(texts(page.getView()).toString(), await(() -> texts(page.getView()).contains("A3")));
        java.util.List<String> shown = texts(page.getView());
        assertTrue(shown.toString(), shown.contains("Stories") && shown.contains("A1") && shown.contains("A2"));
    }
}
