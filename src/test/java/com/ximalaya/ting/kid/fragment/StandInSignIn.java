package com.ximalaya.ting.kid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user signs in by phone as on a device, with the servers' stand-in (started by the test)
 * answering: the login screen the app opens, the SMS code (the stand-in prints it in its log, the
 * SMS the user reads) typed in. The screen tests of what a signed-in user keeps start with it.
 */
public final class StandInSignIn {

    private StandInSignIn() {
    }

    /** Signs the phone number in from the app's login screen; true once the app has the account. */
    public static boolean signIn(MainActivity main, String phone) {
        PrivacyService.INSTANCE.grantPrivacy();
        ScreenFixture.restartPassport();
        Navigator.openLogin();
        Intent intent = ScreenFixture.nextStartedActivity(main);
        if (intent == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return false;
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ScreenFixture.idleOneSecond();
        ((TextView) login.findViewById(R.id.et_phone_number)).setText(phone);
        PrintStream out = System.out;
        ByteArrayOutputStream log = ScreenFixture.teeSystemOut();
        Pattern sms = Pattern.compile("stand-in: SMS code for " + phone + ": (\\d{6})");
        try {
            login.findViewById(R.id.btn_get_code).performClick();
            if (!ScreenFixture.await(() -> sms.matcher(log.toString()).find())) {
                return false;
            }
        } finally {
            System.setOut(out);
        }
        Matcher sent = sms.matcher(log.toString());
        sent.find();
        login.findViewById(R.id.rb_user_agree).performClick();
        ((TextView) login.findViewById(R.id.et_valid_code)).setText(sent.group(1));
        login.findViewById(R.id.btn_login).performClick();
        return ScreenFixture.await(() -> TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());
    }
}
