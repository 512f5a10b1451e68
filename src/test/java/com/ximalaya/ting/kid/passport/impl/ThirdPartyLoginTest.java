/*
 * Runs third-party sign-in through the login service with the app's LoginStrategyFactory and
 * records the order of callback events and the final failure. Huawei with account info ends in a
 * SERVICE_UNAVAILABLE failure, Huawei with null info fails with code 666, and WeChat fails with
 * code 1 before any request. Further tests check which login types the factory serves and which
 * special return codes make HandleRequestCodeAdapter show a message.
 */
package com.ximalaya.ting.kid.passport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginRequest;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.XMLoginCallBack;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.kid.passport.R;
import com.ximalaya.ting.kid.passport.strategy.HuaweiLoginStrategy;
import com.ximalaya.ting.kid.passport.wechat.WxLoginStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * J15: third-party sign-in as PassportServiceImpl.loginWithThirdSdk starts it (the app's strategy
 * factory handed to the login service). The sign-in stand-in cannot reach the passport server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyLoginTest {

    /**
     * A bare activity the strategies are started from; rebuilt before each test.
     */
    private FragmentActivity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * The last failure passed to the callback, read after the event list is checked.
     */
    private LoginFailMsg failure;

    /**
     * Records each callback as a word, so the assertions can check both the order and the count.
     */
    private final XMLoginCallBack callback = new XMLoginCallBack() {
        @Override
        public void onLoginBegin() {
            events.add("begin");
        }

        @Override
        public void onLoginFailed(LoginFailMsg msg) {
            events.add("failed");
            failure = msg;
        }

        @Override
        public void onXMLoginSuccess(LoginInfoModelNew model, XmLoginInfo loginInfo) {
            events.add("success");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The factory is built with the given account info; idling the main looper runs callbacks that
     * were posted rather than called at once.
     */
    private void login(int type, XmLoginInfo info) {
        LoginService.getInstance().loginWithThirdSdk(type, new LoginStrategyFactory(info), activity, callback);
        ShadowLooper.idleMainLooper();
    }

    /** Huawei hands over its account info; the passport exchange fails and the caller hears one failure. */
    @Test
    public void huaweiSignInEndsInOneFailureWhenPassportIsUnavailable() {
        // Type 22 is served by the Huawei strategy, as the factory test shows.
        login(22, new XmLoginInfo());

        assertEquals(List.of("begin", "failed"), events);
        assertEquals(LoginRequest.SERVICE_UNAVAILABLE, failure.getErrorCode());
    }

    @Test
    public void huaweiWithoutAccountInfoFailsWithItsOwnCode() {
        login(22, null);

        assertEquals(List.of("begin", "failed"), events);
        assertEquals(666, failure.getErrorCode());
    }

    @Test
    public void weChatNotInstalledFailsBeforeAnyRequest() {
        // Type 4 is served by the WeChat strategy; WeChat is not installed in the test
        // environment, so it fails at once with code 1 and this message.
        login(4, null);

        assertEquals(List.of("begin", "failed"), events);
        assertEquals(1, failure.getErrorCode());
        assertEquals("请安装微信", failure.getErrorMsg());
    }

    @Test
    public void factoryServesOnlyQqWeChatAndHuawei() {
        // The factory can be built with null info; type 1 is not served and throws
        // IllegalArgumentException.
        LoginStrategyFactory factory = new LoginStrategyFactory(null);
        assertTrue(factory.getLoginStrategyByType(4) instanceof WxLoginStrategy);
        assertTrue(factory.getLoginStrategyByType(22) instanceof HuaweiLoginStrategy);
        try {
            factory.getLoginStrategyByType(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void specialReturnCodesShowMessagesOnlyForBoundAndResetPassword() {
        List<Integer> shown = new ArrayList<>();
        // Only showMessage is overridden, to record the resource id each handler shows.
        HandleRequestCodeAdapter handler = new HandleRequestCodeAdapter() {
            @Override
            public void showMessage(int resId) {
                shown.add(resId);
            }
        };
        handler.alreadyBinded(null, null, null, null, null, null, null);
        handler.noBindPhone(null);
        handler.accountFroze("x");
        handler.resetPsw(null);

        // Of the four codes, only already-bound and reset-password show a message, in the order
        // they were called.
        assertEquals(List.of(R.string.t_login_alreadyBind, R.string.t_login_need_reset_pwd), shown);
    }
}
