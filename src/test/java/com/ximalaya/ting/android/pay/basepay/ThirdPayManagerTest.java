/*
 * Registers ThirdPayManager as the IThirdPayManager service, fetches it through
 * RouteServiceManager and unregisters whatever callback it holds, so each test starts without one.
 * Pay actions are looked up by type string and paid with a listener that appends each PayResult to
 * results. awaitResult spins the main looper for answers that arrive later. wxResult drives the
 * WxPay entry screen directly through onResp. It checks that the screen finishes, the registered
 * callback is cleared and exactly one result arrives.
 */
package com.ximalaya.ting.android.pay.basepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ximalaya.ting.android.pay.alipay.AliPayRequest;
import com.ximalaya.ting.android.pay.wxpay.WxPayRequest;
import com.ximalaya.ting.android.pay.wxpay.XMWXPayEntryActivity;
import com.ximalaya.ting.android.routeservice.RouteServiceManager;
import com.ximalaya.ting.android.routeservice.RouteServiceRegistry;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IThirdPayManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J99: the pay manager as TingApplication registers it, its pay actions and the WeChat pay result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPayManagerTest {

    private IThirdPayManager manager;
    private Activity activity;
    private final List<PayResult> results = new ArrayList<>();
    /**
     * One listener instance per test, so registering and unregistering compare the same object, as
     * assertSame relies on.
     */
    private final IPayAction.PayResultListener listener = results::add;

    @Before
    public void setUp() {
        RouteServiceRegistry.getInstance().registerService(IThirdPayManager.class, ThirdPayManager.class);
        manager = RouteServiceManager.getInstance().getService(IThirdPayManager.class);
        manager.unRegisterPayCallBack(manager.getRegisterPayCallBack());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private boolean awaitResult() throws InterruptedException {
        // Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper each round.
        for (int i = 0; i < 2000 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return !results.isEmpty();
    }

    /** Alipay through the registered manager: the SDK stand-in answers 4000, so the order is reported unpaid. */
    @Test
    @SuppressWarnings("unchecked")
    public void alipayUnpaidAnswerIsReportedAsFailure() throws Exception {
        // Both built-in types are listed whatever else the manager supports.
        assertTrue(manager.getSupportPayTypeList().containsAll(List.of("Alipay", "WxPay")));

        manager.getPayActionForType(activity, "Alipay").pay(new AliPayRequest("order=1"), listener);

        assertTrue(awaitResult());
        assertEquals(1, results.size());
        assertEquals(-1, results.get(0).code);
        assertEquals("支付宝支付不可用", results.get(0).message);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alipayWithoutRequestFailsAtOnce() {
        // No waiting here: a null request yields a result during the pay call itself.
        manager.getPayActionForType(activity, "Alipay").pay(null, listener);

        assertEquals(-1, results.get(0).code);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wxPayWithoutWeChatInstalledReportsMissingApp() {
        // Gson fills only appid and prepayid, the least the WxPay action needs to reach its
        // installed-app check.
        WxPayRequest request = new Gson().fromJson("{\"appid\":\"a\",\"prepayid\":\"p\"}", WxPayRequest.class);

        manager.getPayActionForType(activity, "WxPay").pay(request, listener);

        // Code -3 is reported during the call, since the device in this test has no WeChat app.
        assertEquals(-3, results.get(0).code);
    }

    @Test
    public void reservedPayTypesCannotBeReplacedButNewOnesAreServed() {
        // Each reserved type must throw on addPayAction; fail(reserved) names the type that did
        // not.
        for (String reserved : new String[]{"Alipay", "WxPay", "GooglePay"}) {
            try {
                manager.addPayAction(reserved, a -> null);
                fail(reserved);
            } catch (RuntimeException expected) {
            }
        }
        // The factory ignores the activity and returns this one instance, so lookup can be checked
        // by identity.
        IPayAction<Object> custom = (request, l) -> { };
        manager.addPayAction("Custom", a -> custom);

        assertSame(custom, manager.getPayActionForType(activity, "Custom"));
        // An unregistered type returns null rather than throwing.
        assertNull(manager.getPayActionForType(activity, "Unknown"));
    }

    @Test
    public void staleListenerCannotUnregisterNewerOne() {
        IPayAction.PayResultListener older = r -> { };
        manager.registerPayCallBack(older);
        manager.registerPayCallBack(listener);
        // Unregistering older after listener replaced it changes nothing, so the newer listener
        // stays registered.
        manager.unRegisterPayCallBack(older);

        assertSame(listener, manager.getRegisterPayCallBack());
    }

    private int wxResult(BaseResp resp) {
        // Clearing first means each call counts only the result of its own answer.
        results.clear();
        manager.registerPayCallBack(listener);
        // Only create() runs, because the answer is passed straight to onResp.
        ActivityController<XMWXPayEntryActivity> controller = Robolectric.buildActivity(XMWXPayEntryActivity.class).create();
        controller.get().onResp(resp);
        assertTrue(controller.get().isFinishing());
        assertNull(manager.getRegisterPayCallBack());
        assertEquals(1, results.size());
        return results.get(0).code;
    }

    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** WeChat's pay answers reach the registered listener once, mapped to the app's pay codes. */
    @Test
    public void weChatPayAnswersMapToPayCodes() {
        // Traced mappings: 0 gives 0, -2 gives -6, -5 gives -5 and -3 gives -1.
        assertEquals(0, wxResult(payResp(0)));
        assertEquals(-6, wxResult(payResp(-2)));
        assertEquals(-5, wxResult(payResp(-5)));
        assertEquals(-1, wxResult(payResp(-3)));
        // A login response with errCode 0 is not a pay answer and still maps to -1.
        SendAuth.Resp notPay = new SendAuth.Resp();
        notPay.errCode = 0;
        assertEquals(-1, wxResult(notPay));
    }
}
