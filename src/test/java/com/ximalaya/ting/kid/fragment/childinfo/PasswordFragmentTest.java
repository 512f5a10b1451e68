package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.startup.DataServiceInitTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/** J18: the set-password and change-password forms (the built copies in fragment/childinfo). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class PasswordFragmentTest {

    private MainActivity activity;
    private HttpServer server;
    /** Path and body of each request the password server got. */
    private final List<String[]> sent = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        activity = AppScreens.startMain();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A local password server that takes every request and answers ok. */
    private void servePasswords() throws IOException {
        server = LocalWebServer.start(TingApplication.getInstance(), "/api/bind/", exchange -> {
            sent.add(new String[]{exchange.getRequestURI().getPath(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            LocalWebServer.reply(exchange, 200, "{\"ret\":0}");
        });
        // The app's data services as its start builds them, now over the local server's client.
        new DataServiceInitTask().run();
    }

    /** Confirms the filled form and waits until the sent password's answer closes it. */
    private JSONObject confirmAndAwaitClose(BaseFragment form, String path) throws Exception {
        form.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() != form));
        assertEquals(activity.getString(R.string.t_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent.size());
        assertEquals(path, sent.get(0)[0]);
        return new JSONObject(sent.get(0)[1]);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Set password: confirm waits for both fields; a matching pair locks the form against later edits. */
    @Test
    public void matchingPasswordsLockTheSetForm() {
        BaseFragment form = AppScreens.open(activity, new Intent(activity, SetPasswordFragment.class));
        View root = form.getView();
        View confirm = root.findViewById(R.id.btn_confirm);
        type(root, R.id.txt_password, "abc12345");
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_password_2, "abc12345");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_password_2, "abc123456");
        assertFalse(confirm.isEnabled());
    }

    /** Set password: the matching pair is sent to the server, and its answer closes the form. */
    @Test
    public void setPasswordIsSent() throws Exception {
        servePasswords();
        BaseFragment form = AppScreens.open(activity, new Intent(activity, SetPasswordFragment.class));
        type(form.getView(), R.id.txt_password, "abc12345");
        type(form.getView(), R.id.txt_password_2, "abc12345");
        assertEquals("abc12345", confirmAndAwaitClose(form, "/api/bind/set_password").getString("password"));
    }

    /** Change password: the old and the new password are sent, and the answer closes the form. */
    @Test
    public void resetPasswordIsSent() throws Exception {
        servePasswords();
        BaseFragment form = AppScreens.open(activity, new Intent(activity, ResetPasswordFragment.class));
        type(form.getView(), R.id.txt_old_password, "old12345");
        type(form.getView(), R.id.txt_password, "abc12345");
        type(form.getView(), R.id.txt_password_2, "abc12345");
        JSONObject body = confirmAndAwaitClose(form, "/api/bind/reset_password");
        assertEquals("old12345", body.getString("oldPassword"));
        assertEquals("abc12345", body.getString("password"));
    }

    /** Change password: all three fields are needed, and a mismatch is reported and leaves confirm usable. */
    @Test
    public void mismatchOnResetFormIsReported() {
        BaseFragment form = AppScreens.open(activity, new Intent(activity, ResetPasswordFragment.class));
        View root = form.getView();
        View confirm = root.findViewById(R.id.btn_confirm);
        type(root, R.id.txt_password, "abc12345");
        type(root, R.id.txt_password_2, "abc99999");
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_old_password, "old");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        AppScreens.idle();
        assertEquals(activity.getString(R.string.t_password_is_not_same), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isEnabled());
    }

    /**
     * With the servers' stand-in: a signed-in user sets a password, which the server keeps; the
     * change form is refused with a wrong old password and stays open, and the kept one changes it.
     */
    @Test
    public void passwordIsKeptAndAWrongOldOneRefused() {
        PrivacyService.INSTANCE.grantPrivacy();
        ScreenFixture.restoreSignedInAccount(ScreenFixture.signedInAccount("13800001818"), null);
        BaseFragment set = AppScreens.open(activity, new Intent(activity, SetPasswordFragment.class));
        type(set.getView(), R.id.txt_password, "abc12345");
        type(set.getView(), R.id.txt_password_2, "abc12345");
        set.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() != set));
        assertEquals(activity.getString(R.string.t_modify_success), ShadowToast.getTextOfLatestToast());

        BaseFragment reset = AppScreens.open(activity, new Intent(activity, ResetPasswordFragment.class));
        type(reset.getView(), R.id.txt_old_password, "wrong999");
        type(reset.getView(), R.id.txt_password, "xyz12345");
        type(reset.getView(), R.id.txt_password_2, "xyz12345");
        reset.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(ScreenFixture.await(() -> activity.getString(R.string.t_modify_failure).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.getTopFragment() == reset);

        type(reset.getView(), R.id.txt_old_password, "abc12345");
        reset.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() != reset));
        assertEquals(activity.getString(R.string.t_modify_success), ShadowToast.getTextOfLatestToast());
    }
}
