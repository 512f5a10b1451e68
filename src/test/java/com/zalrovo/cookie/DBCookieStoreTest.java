/*
 * Checks DBCookieStore as the backing store of a java.net.CookieManager that accepts every cookie.
 * Cookies set for one fixed site persist across new store instances, replace each other when name,
 * domain and path match, drop out once expired, and are not kept while the store is disabled.
 * receive and sent wrap a fresh CookieManager around the store on every call, so only the store
 * carries state between calls.
 */
package com.zalrovo.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J144: the database cookie store behind a java.net.CookieManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBCookieStoreTest {

    private static final URI SITE = URI.create("http://kid.example.com/a/b");

    private static void receive(DBCookieStore store, String setCookie) throws Exception {
        // A new manager with ACCEPT_ALL on each call, so no cookie is filtered out before the
        // store sees it.
        new CookieManager(store, CookiePolicy.ACCEPT_ALL)
                .put(SITE, Collections.singletonMap("Set-Cookie", Collections.singletonList(setCookie)));
    }

    /** The Cookie header a CookieManager would send to uri. */
    private static List<String> sent(DBCookieStore store, URI uri) throws Exception {
        Map<String, List<String>> headers = new CookieManager(store, CookiePolicy.ACCEPT_ALL)
                .get(uri, Collections.<String, List<String>>emptyMap());
        // CookieManager leaves the Cookie key out when no cookie matches, so an empty list stands
        // for that case.
        return headers.getOrDefault("Cookie", Collections.<String>emptyList());
    }

    @Test
    public void cookiesOutliveTheStoreAndAreReplacedByNameDomainAndPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two separate store instances write the same name and path; after reopening, only the
        // second value may remain.
        receive(new DBCookieStore(app), "sid=one; Expires=Fri, 01-Jan-2049 00:00:00 GMT; Path=/a/");
        receive(new DBCookieStore(app), "sid=two; Expires=Fri, 01-Jan-2049 00:00:00 GMT; Path=/a/");

        DBCookieStore reopened = new DBCookieStore(app);
        assertEquals(Collections.singletonList("sid=two"), sent(reopened, SITE));
        assertEquals(1, reopened.getCookies().size());
        // The path given as /a/ is read back as /a.
        assertEquals("/a", reopened.getCookies().get(0).getPath());
        // A different host gets no cookie, since cookies are matched by domain.
        assertTrue(sent(reopened, URI.create("http://other.example.org/a/b")).isEmpty());
    }

    @Test
    public void expiredCookieIsDroppedWhenRead() throws Exception {
        DBCookieStore store = new DBCookieStore(RuntimeEnvironment.getApplication());
        // Max-Age=1 lapses after one second and Max-Age=3600 after an hour, so the 1.5 s sleep
        // below leaves only the second one alive.
        receive(store, "short=1; Max-Age=1; Path=/");
        receive(store, "long=2; Max-Age=3600; Path=/");
        Thread.sleep(1500);

        List<HttpCookie> left = store.get(SITE);
        assertEquals(1, left.size());
        assertEquals("long", left.get(0).getName());
        // Reading with get also removes the expired cookie from the store itself, not only from
        // the returned list.
        assertEquals(1, store.getCookies().size());
    }

    @Test
    public void disabledStoreKeepsNothing() throws Exception {
        // setEnable returns the store, so calls chain. Re-enabling before the read shows the
        // cookie was never saved, not merely hidden while disabled.
        DBCookieStore store = new DBCookieStore(RuntimeEnvironment.getApplication()).setEnable(false);
        receive(store, "sid=one; Max-Age=3600; Path=/");

        assertTrue(sent(store.setEnable(true), SITE).isEmpty());
    }
}
