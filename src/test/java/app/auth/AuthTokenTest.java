package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J131: AuthToken.isValid() answers "needs a new token" (true when unset or expired), which is how
 * the token provider reads it; PhoneAuthUserInfo gives the SSO token after the first "&".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTokenTest {

    @Test
    public void isValidIsTrueUntilATokenIsSetAndAgainOnceItExpires() {
        AuthToken token = new AuthToken();
        assertTrue(token.isValid());

        token.setToken("dev-token", 7200);
        assertFalse(token.isValid());
        assertEquals("dev-token", token.getToken());

        token.setToken("dev-token", -1);
        assertTrue(token.isValid());
    }

    @Test
    public void ssoTokenIsTheTextAfterTheFirstAmpersand() {
        Gson gson = new Gson();
        PhoneAuthUserInfo info = gson.fromJson("{\"uid\":5,\"mobile\":\"1\",\"sso_code\":\"code&tok&x\"}", PhoneAuthUserInfo.class);
        PhoneAuthUserInfo plain = gson.fromJson("{\"uid\":5,\"sso_code\":\"code\"}", PhoneAuthUserInfo.class);

        assertEquals("tok&x", info.getSsoToken());
        assertEquals("", plain.getSsoToken());
    }
}
