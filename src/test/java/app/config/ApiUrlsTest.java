/*
 * Checks that ApiUrls fixes its base URLs during static initialisation, from EnvConfig's test-mode
 * flag as it stands at first use. Each case gets its own class loader over the test classes
 * directory, so both classes initialise afresh instead of reusing values from an earlier case.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * J132: the base URLs are chosen once, when ApiUrls is first used, from the test-mode flag (test
 * mode picks the *.test.* hosts, otherwise the api/xxm hosts). Each case loads the
 * two classes afresh, since a class initialises only once per loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiUrlsTest {

    /**
     * Strips app/config/EnvConfig.class from that class's resource URL to get the classes root.
     * The null parent keeps the app.config classes from being found in the test's own loader.
     */
    private static ClassLoader freshLoader() throws Exception {
        String name = "app/config/EnvConfig.class";
        String url = ApiUrlsTest.class.getClassLoader().getResource(name).toString();
        return new URLClassLoader(new URL[]{new URL(url.substring(0, url.length() - name.length()))}, null);
    }

    private static String field(ClassLoader loader, String name) throws Exception {
        // Passing true initialises ApiUrls on the first lookup, which is when the base URLs are
        // chosen.
        return (String) Class.forName("app.config.ApiUrls", true, loader).getField(name).get(null);
    }

    private static void setTestMode(ClassLoader loader, boolean on) throws Exception {
        Class.forName("app.config.EnvConfig", true, loader).getMethod("setTestMode", boolean.class).invoke(null, on);
    }

    @Test
    public void testModeSetBeforeFirstUsePicksTheTestHostsAndSticks() throws Exception {
        ClassLoader loader = freshLoader();
        setTestMode(loader, true);

        assertEquals("https://m.test.podcast.example/", field(loader, "baseUrl"));
        // Turning test mode off after first use leaves the already initialised URL unchanged.
        setTestMode(loader, false);
        assertEquals("https://m.test.podcast.example/", field(loader, "baseUrl"));
        assertEquals("https://xxm.test.podcast.example/xxm-podcastos-api/", field(loader, "xxmApiUrl"));
    }

    @Test
    public void defaultModePicksTheApiHosts() throws Exception {
        ClassLoader loader = freshLoader();

        assertEquals("https://api.podcast.example/", field(loader, "baseUrl"));
        assertEquals("https://xxm.podcast.example/xxm-podcastos-login-api/", field(loader, "xxmLoginUrl"));
        assertEquals("https://xxm.podcast.example/xxm-podcastos-ota/", field(loader, "xxmOtaUrl"));
    }
}
