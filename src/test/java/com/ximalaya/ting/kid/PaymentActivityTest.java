package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.velvalix.frame.diandu.event.SdkEvent;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.widget.dialog.PepBuyDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J96 PEP book payment: the reader's buy event, answered by the app's buy dialog, opens the
 * transparent payment host, which hands over to the pay sheet for the book.
 */
public class PaymentActivityTest extends ScreenFixture {

    /** J96: buy event, confirm, and the host opens the PEP pay sheet for that book and closes. */
    @Test
    public void buyEventOpensPaySheetForTheBook() {
        TingApplication.getInstance().getSdkEventHandler();
        SdkEvent event = new SdkEvent(8);
        event.bookId = "7";
        event.activity = main;
        EventBus.getDefault().post(event);
        idleOneSecond();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof PepBuyDialog && dialog.isShowing());

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent host = nextStartedActivity(main);
        assertEquals(PaymentActivity.class.getName(), host.getComponent().getClassName());
        assertEquals("7", host.getStringExtra("choose_book_id"));

        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, host).setup();
        idleOneSecond();
        Intent pay = nextStartedActivity(controller.get());
        assertEquals(PayDialogActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(QRCodeView.PayType.PayPEPBook.ordinal(), pay.getIntExtra("pageOptIndex", -1));
        assertEquals("7", pay.getStringExtra("contentId"));
        assertTrue(controller.get().isFinishing());
    }
}
