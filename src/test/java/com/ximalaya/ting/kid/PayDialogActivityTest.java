package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J95 Pay dialog, opened through Navigator for a guest. Servers are unreachable, so the pay QR
 * code never loads and nothing is paid.
 */
public class PayDialogActivityTest extends ScreenFixture {

    private ActivityController<PayDialogActivity> openSheet(String albumId) {
        PayDialogActivity.PayInfo info = new PayDialogActivity.PayInfo();
        info.title = "Moon Album";
        info.traceValue = "album";
        info.payPrice = 30f;
        info.originalPrice = 40f;
        info.vipPrice = 20f;
        Navigator.openPayDialogForAlbum(main, QRCodeView.PayType.PayAlbum, albumId, info);
        Intent intent = nextStartedActivity(main);
        assertEquals(PayDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayDialogActivity.class, intent).setup();
    }

    /**
     * J95: the sheet shows the item, its price and struck original price and the guest account;
     * offline the QR code shows its load failure; the close button ends the sheet.
     */
    @Test
    public void albumSheetShowsPriceAndGuestAndClosesAfterQrCodeFails() {
        ActivityController<PayDialogActivity> controller = openSheet("42");
        PayDialogActivity sheet = controller.get();
        assertEquals("Moon Album", ((TextView) sheet.findViewById(R.id.tip_title)).getText().toString());
        assertEquals("支付价格：￥30", ((TextView) sheet.findViewById(R.id.tip_price)).getText().toString());
        TextView origin = sheet.findViewById(R.id.tip_origin_price);
        assertEquals(View.VISIBLE, origin.getVisibility());
        assertEquals("￥40", origin.getText().toString());
        assertEquals("未登录", ((TextView) sheet.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("安全支付", ((TextView) sheet.findViewById(R.id.tv_pay_desc)).getText().toString());

        TextView tip = sheet.findViewById(R.id.tv_status_tip);
        assertTrue(String.valueOf(tip.getText()), await(() ->
                string(R.string.tip_qrcode_load_error).contentEquals(tip.getText())
                        || string(R.string.tip_qrcode_load_error_network).contentEquals(tip.getText())));
        assertFalse(sheet.isFinishing());

        sheet.findViewById(R.id.iv_close).performClick();
        assertTrue(sheet.isFinishing());
        controller.pause().stop().destroy();
    }

    /** A payment reported for another album does not close this album's sheet. */
    @Test
    public void paymentOfAnotherAlbumKeepsTheSheetOpen() {
        ActivityController<PayDialogActivity> controller = openSheet("42");
        AlbumPaymentQrCodePopupWindow.notifyPayment(new ResId(4, 43L));
        idleOneSecond();
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
