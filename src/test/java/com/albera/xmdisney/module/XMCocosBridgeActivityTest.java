/*
 * Drives the static bridge methods the Cocos game calls (HTTP request, file read, recording,
 * native pay) and reads their answers back from the last script the bridge evaluated. setUp opens
 * the game through CocosFixture from the default bookrack URI and waits until it has started, and
 * tearDown closes the fixture. answerTo waits for a script of the form js_native_cb('callback',
 * '...') and returns what follows the opening quote, so each test checks the ret code at the start
 * of the answer. The pay test also registers a listener on the ORTPayNotifyHelper singleton and
 * removes it in finally.
 */
package com.albera.xmdisney.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo;
import com.ximalaya.ting.kid.ort.ORTPayNotifyHelper;
import com.ximalaya.ting.kid.ort.OrtRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.vallefen.javascript.CocosFixture;
import org.vallefen.lib.VallefenJavascriptJavaBridge;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * J106: the static calls the game makes on the bridge reach the app's handlers; answers go back to
 * the game as js_native_cb(callback, response). Native pay goes through the app's payment path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMCocosBridgeActivityTest {

    private CocosFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new CocosFixture();
        fx.checkAnswer = fx.offering("cocoskidcpb");
        CocosFixture.await(fx.enterFromApp(OrtRouter.INSTANCE.getDefaultBookrackUri())::isStarted);
        VallefenJavascriptJavaBridge.evalString("");
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /**
     * The returned text starts with the answer JSON and still ends with the script's closing quote
     * and parenthesis, which is why the tests use startsWith and contains instead of equality.
     */
    private static String answerTo(String callback) throws InterruptedException {
        String prefix = "js_native_cb('" + callback + "', '";
        // String.valueOf guards against a null last script while polling; the assertion below
        // reports the actual script if the wait timed out.
        CocosFixture.await(() -> String.valueOf(VallefenJavascriptJavaBridge.getLastScript()).startsWith(prefix));
        String script = VallefenJavascriptJavaBridge.getLastScript();
        assertTrue(script, script.startsWith(prefix));
        return script.substring(prefix.length());
    }

    @Test
    public void gameRequestGoesOutWithItsHeadersAndTheAnswerComesBack() throws Exception {
        // Method 0 with no body, and the headers passed as a JSON object; the fixture's local
        // endpoint answers with "echo ort".
        XMCocosBridgeActivity.requestWithUrl(fx.local("/game/api"), 0, null, "{\"X-Game\":\"ort\"}", "onApi");
        String answer = answerTo("onApi");
        assertTrue(answer, answer.startsWith("{\"ret\":0"));
        // The answer holds the response body Base64-encoded without line breaks.
        String body = Base64.encodeToString("echo ort".getBytes("UTF-8"), Base64.NO_WRAP);
        // The expected text is the JSON string form of that Base64 with each backslash doubled,
        // matching how the answer is embedded inside the single-quoted script string.
        assertTrue(answer, answer.contains(XMCocosBridgeActivity.GSON.toJson(body).replace("\\", "\\\\")));
        assertTrue(fx.requested.contains("/game/api"));
    }

    @Test
    public void failedGameRequestAnswersMinusOne() throws Exception {
        // A string that is not a URL makes the request fail, and the bridge answers ret -1 rather
        // than staying silent.
        XMCocosBridgeActivity.requestWithUrl("not a url", 1, "{}", null, "onApi");
        assertTrue(answerTo("onApi").startsWith("{\"ret\":-1"));
    }

    @Test
    public void missingFileAnswersOne() throws Exception {
        // Reading a file that does not exist answers ret 1.
        XMCocosBridgeActivity.dataWithFilePath(fx.app.getFilesDir() + "/none.wav", "onFile");
        assertTrue(answerTo("onFile").startsWith("{\"ret\":1"));
    }

    @Test
    public void nativePayOpensTheAppPaymentAndAnswersOnlyItsOwnPaidContent() throws Exception {
        List<Long> shown = new ArrayList<>();
        // The listener stands in for opening the app's payment screen and records the content id
        // of each order shown.
        ORTPayNotifyHelper.INSTANCE.setShowPayListener(order -> shown.add(order.contentId));
        try {
            // The order JSON is URL-encoded, as the bridge receives it from the game.
            XMCocosBridgeActivity.showNativePay(URLEncoder.encode("{\"contentId\":42}", "UTF-8"), "onPay");
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(42L), shown);
            // Opening payment alone must not answer the game yet.
            assertFalse(String.valueOf(VallefenJavascriptJavaBridge.getLastScript()).contains("onPay"));

            // A completion for another content id (41) must not answer the callback registered for
            // 42.
            ORTPayNotifyHelper.INSTANCE.notifyPayComplete(41);
            ShadowLooper.idleMainLooper();
            assertFalse(String.valueOf(VallefenJavascriptJavaBridge.getLastScript()).contains("onPay"));

            ORTPayNotifyHelper.INSTANCE.notifyPayComplete(42);
            // Only completing content 42 answers onPay, with ret 0.
            assertTrue(answerTo("onPay").startsWith("{\"ret\":0"));
        } finally {
            // Clearing the listener keeps it from leaking into other tests through the singleton.
            ORTPayNotifyHelper.INSTANCE.clearShowPayListener();
        }
    }
}
