package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ximalaya.ting.android.tool.risk.CaptchaDialogFragment;
import com.ximalaya.ting.android.tool.risk.RiskCallback;
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager;
import com.ximalaya.ting.kid.network.SchemaController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * The reply forms, each as the app reads it from the servers' stand-in, from a new user's
 * start: the reading column's list and the slide captcha's result.
 */
public class StandInRepliesScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
    }

    /** J43, J80: the reading column (the reading zone's "more", my works' "+") lists its albums. */
    @Test
    public void readingColumnListsItsTexts() {
        SchemaController.jump(main, "itingkid://wireless/read_album_list");
        ReadingColumnFragment column = awaitTop(ReadingColumnFragment.class);
        assertTrue("the column lists the reading albums, shows " + texts(column.getView()), await(() ->
                findHolding(column.getView(), "小熊的森林故事") != null && findHolding(column.getView(), "大象的长鼻子") != null));
    }

    /** The first WebView under the view, or null. */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * J128: the risk check opens the stand-in's captcha page; the slide set on the gap is checked
     * and the page's navigation hands the token to the app; the next check asks a puzzle of its own.
     * (The host's WebView runs no page: its fetch, the slider's post and the navigation its script
     * makes are done here as the page does them.)
     */
    @Test
    public void solvedCaptchaReachesTheApp() throws Exception {
        restartPassport();
        List<String> results = new CopyOnWriteArrayList<>();
        RiskCallback callback = new RiskCallback() {
            @Override
            public void onSuccess(String token) {
                results.add("ok " + token);
            }

            @Override
            public void onFail(int code, String msg) {
                results.add("fail " + code + " " + msg);
            }
        };
        RiskVerifyManager.getInstance().verify(main, 7, callback);
        CaptchaDialogFragment[] captcha = new CaptchaDialogFragment[2];
        assertTrue("the captcha shows, results " + results, await(() -> (captcha[0] = (CaptchaDialogFragment) main
                .getSupportFragmentManager().findFragmentByTag("RiskVerifyDialogFragment")) != null
                && captcha[0].getDialog() != null && webView(captcha[0].getDialog().getWindow().getDecorView()) != null));
        WebView web = webView(captcha[0].getDialog().getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://mobile.vendor.example/captcha-web/slide/page?"));
        String html = standIn(page.substring(page.indexOf("/captcha-web/")), null, null);
        Matcher gap = Pattern.compile("left:(\\d+)px;top:55px").matcher(html);
        Matcher session = Pattern.compile("sessionId=([^&']+)&x=").matcher(html);
        Matcher navigation = Pattern.compile("location.href='([^']+)'\\+\\(a.result\\?'0&token='").matcher(html);
        assertTrue(html, gap.find() && session.find() && navigation.find());
        JSONObject answer = new JSONObject(standIn("/captcha-web/check/slide/verify",
                "sessionId=" + session.group(1) + "&x=" + gap.group(1), null));
        assertTrue(answer.toString(), answer.getBoolean("result"));
        String token = answer.getString("token");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation.group(1) + "0&token=" + token));
        assertTrue("the app has the token, results " + results, await(() -> results.contains("ok " + token)));

        results.clear();
        RiskVerifyManager.getInstance().verify(main, 7, callback);
        assertTrue("the next check asks its own puzzle, results " + results, await(() -> (captcha[1] = (CaptchaDialogFragment) main
                .getSupportFragmentManager().findFragmentByTag("RiskVerifyDialogFragment")) != null && captcha[1] != captcha[0]
                && captcha[1].getDialog() != null && webView(captcha[1].getDialog().getWindow().getDecorView()) != null));
        String next = shadowOf(webView(captcha[1].getDialog().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(next, next.startsWith("https://mobile.vendor.example/captcha-web/slide/page?") && !next.equals(page));
        assertTrue(results.isEmpty());
    }
}
