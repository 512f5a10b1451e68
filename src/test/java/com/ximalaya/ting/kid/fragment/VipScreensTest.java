package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.miroria.pad.tingkid.R;
import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.vipactivity.VipActivityConfig;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;
import com.jaltalor.platform.utils.GsonHelper;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * VIP purchase, auto-renew and redeem, with the servers' stand-in answering: the products on sale,
 * a renewal whose payment failed and whose repay fails, a refused exchange code; payment never
 * succeeds and nobody becomes a member.
 */
public class VipScreensTest extends ReadingFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** A device where privacy was agreed to: the start's tasks (the app's API clients) run. */
    @Before
    public void privacyAgreed() {
        PrivacyService.INSTANCE.grantPrivacy();
    }

    @Test
    public void purchasePageListsTheMembershipsOnSaleAndUserInfoAsksForLogin() { // J91
        Navigator.openVipPurchaseDefault(main);
        // settle() hands back the fragment the navigation put on top; the message of the
        // instanceof check names whatever fragment came instead.
        BaseFragment purchase = settle();
        assertTrue(String.valueOf(purchase), purchase instanceof VipPurchaseFragment);
        // The page asks for the memberships (item type 4) of a new user: both of the data's.
        assertTrue("the page lists the memberships, shows " + texts(purchase.getView()), waitUntil(() -> {
            List<String> shown = texts(purchase.getView());
            return shown.contains("月卡会员") && shown.contains("年卡会员");
        }));
        // The quarterly card is not among the memberships offered, so the page's list follows the
        // server's answer rather than a fixed set.
        assertFalse(texts(purchase.getView()).contains("季卡会员"));

        // Tapping the user name while signed out should start LoginActivity; nextStarted() gives
        // the intent the tap started, or null if none was started.
        purchase.getView().findViewById(R.id.tv_username).performClick();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void renewalWhosePaymentFailedRepaysWithoutSuccess() { // J92
        // A signed-in account with a child is what lets the renew page load the renewal; the
        // logged-out test below gets only an error from the same page.
        ScreenFixture.restoreSignedInAccount(ScreenFixture.signedInAccount("13800003321"), new Child().setId(21L).setName("Kiki"));
        VipRenewFragment.start(main.getTopFragment());
        BaseFragment renew = settle();
        assertTrue(String.valueOf(renew), renew instanceof VipRenewFragment);
        // Looked up once and checked again after the repay, so the failed-payment layout must stay
        // shown rather than be hidden or replaced.
        View failed = renew.getView().findViewById(R.id.layout_pay_error);
        assertTrue("the renewal shows its failed payment, shows " + texts(renew.getView()),
                waitUntil(() -> failed.isShown() && texts(renew.getView()).contains("连续包月会员")));

        renew.getView().findViewById(R.id.btn_repay_vip).performClick();
        // The toast comes asynchronously after the repay request, so it is polled; the failure
        // message shows the latest toast in case another one appeared.
        assertTrue("the repay fails, toast: " + ShadowToast.getTextOfLatestToast(),
                waitUntil(() -> "支付失败，请稍后重试".equals(ScreenFixture.lastToastText())));
        assertTrue(failed.isShown());
        assertFalse(AccountManager.getInstance().isVip());
    }

    @Test
    public void renewPageLoggedOutShowsErrorAndRepayAsksToLogIn() { // J92
        // No account is restored here, so the page shows its error and the repay button only asks
        // the user to log in.
        VipRenewFragment.start(main.getTopFragment());
        BaseFragment renew = settle();
        assertTrue(String.valueOf(renew), renew instanceof VipRenewFragment);
        assertTrue(waitForError(renew));
        renew.getView().findViewById(R.id.btn_repay_vip).performClick();
        // Runs the click's queued main-thread work so the toast exists before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemWhoseAccountRefreshFailsStaysOnTheRedeemPage() { // J93
        main.startFragment(new Intent(main, VipConvertFragment.class));
        BaseFragment convert = settle();
        assertTrue(String.valueOf(convert), convert instanceof VipConvertFragment);
        ((VipConvertFragment) convert).onPaySuccess();
        // Four seconds of main-looper time lets delayed work after the success run, so a late
        // navigation away would be seen by the checks below.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        settle();
        assertTrue(main.getTopFragment() instanceof VipConvertFragment);
        assertFalse(main.getTopFragment() instanceof VipPurchaseFragment);
    }

    /** The exchange (redeem) activity that sign-in activates for the user is refused. */
    @Test
    public void exchangeCodeIsRefused() { // J93, J94
        VipActivityConfig config = new VipActivityConfig();
        config.setActivityCode("A1");
        config.setVipType("年卡");
        SharedPreferencesUtil.getInstance(TingApplication.getAppContext())
                .saveString("VIP_ACTIVITY_CONFIG", GsonHelper.toJson(config));
        // Clearing the static cache makes VipActivityManager read the config just saved under
        // VIP_ACTIVITY_CONFIG rather than one held from an earlier test.
        ReflectionHelpers.setStaticField(VipActivityManager.class, "config", null);

        BaseResult[] answer = new BaseResult[1];
        new VipActivityManager.VipActivateFunc<Object>("6100022").call(null).subscribeOnMainUI(new CommonObserver<BaseResult>() {
            @Override
            public void onNext(BaseResult result) {
                answer[0] = result;
            }

            @Override
            public void onError(String msg) {
            }
        });
        // If onError runs instead, the slot stays null and this wait fails.
        assertTrue(waitUntil(() -> answer[0] != null));
        assertFalse(answer[0].hasSuccess());
        assertEquals("兑换码无效或已过期", answer[0].getMsg());
        assertFalse(VipActivityManager.INSTANCE.isVipReceived());
    }

    /** A discounted renewal (the data's 19 for 30) shows its original price after the price. */
    @Test
    public void discountedRenewalShowsItsOriginalPrice() {
        // With 19 and 30 the text is the price ￥19 followed by 原价:￥30, separated by a space.
        assertEquals("￥19 原价:￥30", VipRenewFragment.buildPriceTextFromStrings("19", "30").toString());
    }

    private void assertSame(BaseFragment expected) {
        assertEquals(expected, settle());
    }
}
