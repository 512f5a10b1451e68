package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.MeFragment;
import com.ximalaya.ting.kid.fragment.MeFragment2;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.PhoneLoginFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginFragment;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.ExitLoginDialog;

import com.ximalaya.ting.kid.service.PrivacyService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * J11 Login screen: LoginActivity as a signed-out user reaches it from a screen's login prompt.
 * Phone sign-in is answered by the servers' stand-in; sign-in through other apps fails.
 */
public class LoginActivityTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** The login screen the Me tab's subscription entry asks Android to start (Navigator.openLogin). */
    private Intent loginPromptOfMeTab() {
        Navigator.openMainTab(main, Navigator.MainTab.Me);
        await(() -> child(main.getSupportFragmentManager(), MeFragment.class) != null
                || child(main.getSupportFragmentManager(), MeFragment2.class) != null);
        Fragment me = child(main.getSupportFragmentManager(), MeFragment.class);
        if (me == null) {
            me = child(main.getSupportFragmentManager(), MeFragment2.class);
        }
        me.getView().findViewById(me instanceof MeFragment ? R.id.grp_subscription : R.id.function_subscription)
                .performClick();
        idleOneSecond();
        Intent intent = nextStartedActivity(main);
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static LoginActivity start(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idleOneSecond();
        return activity;
    }

    private static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(TingApplication.getInstance().getPackageManager()).installPackage(wechat);
    }

    /**
     * J11: a login prompt opens the phone login; with no third-party login on the device the
     * method list is replaced by the switch icon, which flips to the QR login and back.
     */
    @Test
    public void loginPromptOpensPhoneLoginWithSwitchToQr() {
        LoginActivity activity = start(loginPromptOfMeTab());
        PhoneLoginFragment phone = child(activity.getSupportFragmentManager(), PhoneLoginFragment.class);
        assertNotNull(phone);
        assertTrue(phone.isVisible());
        assertFalse(activity.findViewById(R.id.rb_user_agree).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login_wechat).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_login_method_content).getVisibility());
        View change = activity.findViewById(R.id.iv_login_change);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertTrue(change.isSelected());

        change.performClick();
        idleOneSecond();
        QrCodeLoginFragment qr = child(activity.getSupportFragmentManager(), QrCodeLoginFragment.class);
        assertTrue(qr.isVisible());
        assertTrue(phone.isHidden());
        assertFalse(change.isSelected());
        // Still no method list: the icon stays the only way to switch.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_login_method_content).getVisibility());

        change.performClick();
        idleOneSecond();
        assertTrue(phone.isVisible());
        assertTrue(qr.isHidden());
        assertFalse(activity.isFinishing());
    }

    /**
     * With WeChat on the device its button shows in the method list (no switch icon); it asks for
     * the agreement first, and once ticked a failed sign-in shows its message and the screen stays.
     */
    @Test
    public void wechatLoginNeedsAgreementAndShowsFailure() {
        // A device that agreed to privacy earlier has its passport service running.
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        installWechat();
        Navigator.openLoginWithPhone(false);
        LoginActivity activity = start(nextStartedActivity(main));
        assertTrue(child(activity.getSupportFragmentManager(), QrCodeLoginFragment.class).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login_method_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_login_change).getVisibility());
        View wechat = activity.findViewById(R.id.btn_login_wechat);
        assertEquals(View.VISIBLE, wechat.getVisibility());

        wechat.performClick();
        idleOneSecond();
        String agreeFirst = string(R.string.tips_check_agreement);
        assertEquals(agreeFirst, lastToastText());

        activity.findViewById(R.id.rb_user_agree).performClick();
        assertTrue(activity.isAgreementChecked());
        // The button takes one tap a second (wall clock); the user taps until it answers.
        assertTrue(await(() -> {
            wechat.performClick();
            ShadowLooper.idleMainLooper();
            return !agreeFirst.equals(lastToastText());
        }));
        // The WeChat SDK does not accept the (unsigned) WeChat app here: the login fails with its message.
        assertEquals("请安装微信", lastToastText());
        assertFalse(activity.isFinishing());
    }

    /** On the phone window the user can bring the phone login's 登录 button, whole, into the login area. */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void loginButtonShowsWholeOnThePhoneWindow() {
        LoginActivity activity = start(loginPromptOfMeTab());
        View login = activity.findViewById(R.id.btn_login);
        View area = activity.findViewById(R.id.layout_login);
        login.requestRectangleOnScreen(new Rect(0, 0, login.getWidth(), login.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        int[] areaAt = new int[2];
        login.getLocationInWindow(at);
        area.getLocationInWindow(areaAt);
        assertTrue(login.getHeight() > 0 && login.isShown());
        assertTrue("登录 at " + at[1] + "+" + login.getHeight() + ", login area at " + areaAt[1] + "+" + area.getHeight(),
                at[1] >= areaAt[1] && at[1] + login.getHeight() <= areaAt[1] + area.getHeight());
    }

    /** The phone button of the method list swaps the QR login for the phone login and hides the list. */
    @Test
    public void phoneButtonOfMethodListShowsPhoneLogin() {
        installWechat();
        Navigator.openLoginWithPhone(false);
        LoginActivity activity = start(nextStartedActivity(main));
        activity.findViewById(R.id.btn_login_phone).performClick();
        idleOneSecond();
        assertTrue(child(activity.getSupportFragmentManager(), PhoneLoginFragment.class).isVisible());
        assertTrue(child(activity.getSupportFragmentManager(), QrCodeLoginFragment.class).isHidden());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_login_method_content).getVisibility());
    }

    /** A user already signed in (the account an earlier sign-in saved) gets no login screen: it closes at once. */
    @Test
    public void signedInUserClosesAtOnce() {
        Account account = savedAccount(5_200_011L);
        account.getBasicInfo().accessToken = savedToken(System.currentTimeMillis());
        restoreSignedInAccount(account, new Child().setId(33L).setName("Kiki"));
        assertTrue(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());

        Navigator.openLogin();
        LoginActivity activity = start(nextStartedActivity(main));
        assertTrue(activity.isFinishing());
        assertNull(child(activity.getSupportFragmentManager(), PhoneLoginFragment.class));
    }

    /** The close button ends the screen and leaves the app where it was. */
    @Test
    public void closeEndsTheScreen() {
        LoginActivity activity = start(loginPromptOfMeTab());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(main.getTopFragment() instanceof MainFragment);
    }

    /**
     * Phone sign-in: the code the user asks for arrives (the stand-in's log is the SMS); a wrong
     * code is refused with the server's message, the code sent signs the number in.
     */
    @Test
    public void phoneNumberSignsInWithTheSmsCode() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        LoginActivity activity = start(loginPromptOfMeTab());
        TextView phone = activity.findViewById(R.id.et_phone_number);
        TextView code = activity.findViewById(R.id.et_valid_code);
        phone.setText("13800001111");
        PrintStream out = System.out;
        // The user reads the SMS; here the stand-in prints it to the log, which the test reads too.
        ByteArrayOutputStream log = teeSystemOut();
        Pattern sms = Pattern.compile("stand-in: SMS code for 13800001111: (\\d{6})");
        try {
            activity.findViewById(R.id.btn_get_code).performClick();
            assertTrue(await(() -> sms.matcher(log.toString()).find()));
        } finally {
            System.setOut(out);
        }
        Matcher sent = sms.matcher(log.toString());
        assertTrue(sent.find());
        activity.findViewById(R.id.rb_user_agree).performClick();

        code.setText(String.format("%06d", (Integer.parseInt(sent.group(1)) + 1) % 1_000_000));
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(await(() -> "验证码错误".equals(lastToastText())));
        assertFalse(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());

        // The button takes one tap a second (wall clock); the user types the right code meanwhile.
        Thread.sleep(1100);
        code.setText(sent.group(1));
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(await(() -> "登录成功".equals(lastToastText())));
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        assertTrue(account.getId() > 0);
        assertFalse(account.isVip());
    }

    /** While a phone sign-in is pending, editing the code keeps 登录 busy, so no second sign-in starts. */
    @Test
    public void pendingPhoneSignInStaysBusyWhileTheCodeIsEdited() {
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        LoginActivity activity = start(loginPromptOfMeTab());
        activity.findViewById(R.id.rb_user_agree).performClick();
        ((TextView) activity.findViewById(R.id.et_phone_number)).setText("13800001112");
        TextView code = activity.findViewById(R.id.et_valid_code);
        code.setText("123456");
        View login = activity.findViewById(R.id.btn_login);
        login.performClick();
        code.setText("123457");
        assertFalse(login.isEnabled());
    }

    /**
     * QR sign-in: the QR page shows a code (the stand-in prints its confirm request in its log); a
     * phone that signed in by SMS confirms it, and the app is signed in as that user, with the
     * user's child.
     */
    @Test
    public void qrCodeConfirmedByThePhoneSignsIn() {
        JSONObject phone = signInOnPhone("13800003333");
        String cookie = "1&_token=" + phone.optLong("uid") + "&" + phone.optString("token") + ";";
        standIn("/mobile/user/account/create", "nickName=Nini&ageGroupId=12&sex=2", cookie);
        PrintStream out = System.out;
        ByteArrayOutputStream log = teeSystemOut();
        Pattern confirm = Pattern.compile("stand-in: QR code (\\w+): confirm with GET \\S+(/stand-in/qrcode/confirm\\?qrId=)");
        LoginActivity activity;
        try {
            activity = start(loginPromptOfMeTab());
            activity.findViewById(R.id.iv_login_change).performClick();
            idleOneSecond();
            assertTrue(child(activity.getSupportFragmentManager(), QrCodeLoginFragment.class).isVisible());
            assertTrue(await(() -> confirm.matcher(log.toString()).find()));
        } finally {
            System.setOut(out);
        }
        assertFalse(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());
        Matcher code = confirm.matcher(log.toString());
        assertTrue(code.find());
        assertTrue(standIn(code.group(2) + code.group(1) + "&mobile=13800003333", null, null).contains("\"ret\":0"));

        AccountService accounts = TingApplication.getInstance().getServiceManager().getAccountService();
        assertTrue(await(() -> accounts.hasLogin() && accounts.getSelectedChild() != null));
        assertEquals(phone.optLong("uid"), accounts.getCurrentAccount().getId());
        assertEquals("Nini", accounts.getSelectedChild().getName());
        assertTrue(await(activity::isFinishing));
        // Signed out again (the stand-in drops the session), so no later start of this run takes it up.
        String session = "1&_token=" + accounts.getCurrentAccount().getId() + "&"
                + accounts.getCurrentAccount().getBasicInfo().token + ";";
        accounts.logout(new TingService.CallbackAdapter<Void>() {
        });
        assertTrue(await(() -> standIn("/mobile/user/account/queryByParentId", null, session).contains("\"ret\":50")));
    }

    /** A signed-in account whose token was made up by hand is refused: the app signs it out. */
    @Test
    public void madeUpTokenIsRefused() {
        Account account = savedAccount(6_000_001L);
        account.getBasicInfo().token = "made-up-token";
        account.getBasicInfo().accessToken = savedToken(System.currentTimeMillis());
        restoreSignedInAccount(account, new Child().setId(33L).setName("Kiki"));
        AccountService accounts = TingApplication.getInstance().getServiceManager().getAccountService();
        assertTrue(accounts.hasLogin());

        accounts.loadChildren(new TingService.CallbackAdapter<List<Child>>() {
        });
        assertTrue(await(() -> !accounts.hasLogin()));
    }

    /**
     * J19 with the servers' stand-in: a user signed in by SMS logs out from settings; the server
     * ends the session, and the "me" tab asks to sign in again.
     */
    @Test
    public void logoutEndsTheSessionAndMeTabAsksToSignIn() {
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        Account account = signedInAccount("13800004444");
        restoreSignedInAccount(account, new Child().setId(34L).setName("Kiki"));
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        settings.getView().findViewById(R.id.btn_logout).performClick();
        ExitLoginDialog[] dialog = new ExitLoginDialog[1];
        assertTrue(await(() -> (dialog[0] = child(main.getSupportFragmentManager(), ExitLoginDialog.class)) != null));
        dialog[0].getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> !TingApplication.getInstance().getServiceManager().getAccountService().hasLogin()));
        String session = "1&_token=" + account.getId() + "&" + account.getBasicInfo().token + ";";
        assertTrue(await(() -> standIn("/mobile/user/account/queryByParentId", null, session).contains("\"ret\":50")));
        main.onBackPressed();
        allowClicks();
        loginPromptOfMeTab();
    }
}
