package com.ximalaya.ting.kid.vipactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.utils.GsonHelper;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.vipactivity.receive.VipReceiveSuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J94 VIP activity receive: a guest on a device with a saved install activity whose free VIP is
 * not yet claimed. Offline, the claim QR code cannot load.
 */
public class VipReceiveDialogActivityTest extends ScreenFixture {

    /** The install activity an earlier start saved in the app's own preferences. */
    @Before
    @Override
    public void startMain() throws Exception {
        VipActivityConfig config = new VipActivityConfig();
        config.setActivityCode("A1");
        config.setVipType("年卡");
        config.setInstallActivity(true);
        config.setNeedShowReceiveDialog(true);
        SharedPreferencesUtil.getInstance(TingApplication.getAppContext())
                .saveString("VIP_ACTIVITY_CONFIG", GsonHelper.toJson(config));
        super.startMain();
    }

    /**
     * J94: the home banner opens the claim dialog; offline its login QR code shows the load
     * failure, and the close button ends the dialog.
     */
    @Test
    public void homeBannerOpensClaimDialogWhoseQrCodeFailsOfflineAndCloses() {
        View banner = main.findViewById(R.id.iv_new_user_install_activity);
        assertTrue(await(banner::isShown));
        banner.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipReceiveDialogActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VipReceiveDialogActivity> controller =
                Robolectric.buildActivity(VipReceiveDialogActivity.class, intent).setup();
        VipReceiveDialogActivity dialog = controller.get();
        TextView tip = dialog.findViewById(R.id.tv_status_tip);
        assertTrue(texts(dialog.findViewById(R.id.qr_code_view)).toString(), await(() ->
                string(R.string.tip_qrcode_load_error).contentEquals(tip.getText())
                        || string(R.string.tip_qrcode_load_error_network).contentEquals(tip.getText())));
        assertTrue(dialog.findViewById(R.id.login_qrcode_load_fail).isShown());

        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
    }

    /** A claimed VIP's success dialog (with the saved VIP type) shows once, not on the next check. */
    @Test
    public void receiveSuccessDialogShowsOnceForAClaim() {
        VipActivityManager.showReceiveDialog(main);
        assertTrue(await(() -> child(main.getSupportFragmentManager(), VipReceiveSuccessDialog.class) != null));
        VipReceiveSuccessDialog shown = child(main.getSupportFragmentManager(), VipReceiveSuccessDialog.class);
        assertTrue(await(() -> shown.getView() != null));
        assertEquals("星河童听年卡会员权益", ((TextView) shown.requireView().findViewById(R.id.tv_vip_tip)).getText().toString());
        shown.requireView().findViewById(R.id.tv_determine).performClick();
        assertTrue(await(() -> child(main.getSupportFragmentManager(), VipReceiveSuccessDialog.class) == null));

        VipActivityManager.showReceiveDialog(main);
        idleOneSecond();
        assertNull(child(main.getSupportFragmentManager(), VipReceiveSuccessDialog.class));
    }
}
