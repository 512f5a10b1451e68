/*
 * Tests the hybrid JS bridge under Robolectric, with MMKV shadowed. Running JsSdkTask registers
 * the app's ability providers, and the tests look up the "oxm_ui" provider through AbilityManager.
 * A toast is either executed through that provider for a loaded page, where the whitelist applies,
 * or sent straight to JsSdkToastAction. Each answer is gathered through a Callback2 into a list.
 * PageBridge stands in as the page host and exposes only a web view.
 */
package com.ximalaya.ting.kid.jsapi.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.hybridview.provider.AbilityManager;
import com.ximalaya.ting.android.hybridview.provider.AbilityProvider;
import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkToastAction;
import com.ximalaya.ting.kid.service.startup.JsSdkTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;

import hybrid.bridge.web.core.api.LifeCycleListener;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

/** J117: the JS-SDK start-up task registers the app's providers; an API not in the page's whitelist is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class TingJsSdkTest {

    @Test
    public void startupRegistersTheUiToast() {
        // Each test runs the task itself so the registrations exist whatever order the tests run
        // in.
        new JsSdkTask().run();
        AbilityProvider ui = AbilityManager.getInstance().findProvider("oxm_ui");
        assertTrue(ui.getAction("toast") instanceof JsSdkToastAction);
    }

    @Test
    public void apiOutsideTheWhitelistIsRefused() throws Throwable {
        new JsSdkTask().run();
        // Loading the URL and idling the main looper lets the page load settle before the API is
        // called.
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.loadUrl("https://www.kidsapp.example/h5/index.html");
        ShadowLooper.idleMainLooper();
        List<String> answers = new ArrayList<>();
        // Calls "toast" with text "hi" and callback id "cb"; each response is recorded as its
        // string form.
        AbilityManager.getInstance().findProvider("oxm_ui").exec(new PageBridge(webView), "toast",
                new JSONObject().put("text", "hi"), "cb", new JsAbility.Callback2() {
                    @Override
                    protected void onResult(NativeResponse response) {
                        answers.add(response.toString());
                    }
                });
        assertEquals(1, answers.size());
        // A single answer carrying ret 401 is the refusal for an API this page may not use.
        assertTrue(answers.get(0), answers.get(0).contains("\"ret\":401"));
    }

    /** A toast without text is refused once: no success answer follows the failure. */
    @Test
    public void toastWithoutTextAnswersOnlyItsFailure() {
        List<String> answers = new ArrayList<>();
        // An empty params object means the toast has no text.
        new JsSdkToastAction().doAction(new PageBridge(new WebView(RuntimeEnvironment.getApplication())),
                new JSONObject(), new JsAbility.Callback2() {
                    @Override
                    protected void onResult(NativeResponse response) {
                        answers.add(response.toString());
                    }
                }, "cb");
        // Exactly one answer: the failure, with no success reported after it.
        assertEquals(answers.toString(), 1, answers.size());
    }

    /** A page host with no fragment or activity: only its web view. */
    private static final class PageBridge implements JsBridge {
        private final WebView webView;
        /**
         * A HashSet, so adding the same listener twice keeps one entry; getLifeCycleListeners
         * hands back this set itself.
         */
        private final Set<LifeCycleListener> listeners = new HashSet<>();

        PageBridge(WebView webView) {
            this.webView = webView;
        }

        @Override
        public WebView getWebView() {
            return webView;
        }

        @Override
        public Fragment getAttachFragment() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public Activity getActivityContext() {
            return null;
        }

        @Override
        public boolean hasValidContext() {
            // Reports a valid context even though the fragment and activity accessors all return
            // null.
            return true;
        }

        @Override
        public void addLifeCycleListener(LifeCycleListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeLifeCycleListener(LifeCycleListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Set<LifeCycleListener> getLifeCycleListeners() {
            return listeners;
        }
    }
}
