package com.ximalaya.ting.kid.widget.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.model.payment.OrderExtraItem;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;

import org.junit.Test;

/**
 * J97 Album purchase: a paid album the guest has not bought, its detail served by a local server,
 * offers single purchase; buying opens the QR pay sheet. Nothing is paid.
 */
public class AlbumPurchaseTest extends ScreenFixture {

    private static final String ALBUM = "{\"albumId\":1234,\"albumType\":0,\"albumUid\":7,\"title\":\"Moon Album\","
            + "\"newPayType\":2,\"vipType\":0,\"status\":1,\"trackCount\":3,\"isAuthorized\":false,"
            + "\"isPurchased\":false,\"price\":{\"rmbPrice\":3000,\"vipRmbPrice\":3000}}";

    @Test
    public void unboughtPaidAlbumOpensTheQrPaySheetAtItsPrice() throws Exception {
        AlbumContainerFragment page = openServedAlbum(ALBUM);
        TextView[] buy = new TextView[1];
        assertTrue(texts(page.getView()).toString(), await(() ->
                (buy[0] = page.getView().findViewById(R.id.btn_payment)) != null && buy[0].isShown()));
        assertEquals(View.GONE, page.getView().findViewById(R.id.btn_buy_vip).getVisibility());

        buy[0].performClick();
        Intent[] sheet = new Intent[1];
        assertTrue(await(() -> (sheet[0] = nextStartedActivity(main)) != null));
        assertEquals(PayDialogActivity.class.getName(), sheet[0].getComponent().getClassName());
        assertEquals("1234", sheet[0].getStringExtra("contentId"));
        PayDialogActivity.PayInfo info = (PayDialogActivity.PayInfo) sheet[0].getSerializableExtra("PayInfo");
        assertEquals("Moon Album", info.title);
        assertEquals(30f, info.payPrice, 0f);
    }

    /** An album's payment info with an extra order item is written out whole, as a Serializable extra is. */
    @Test
    public void paymentInfoWithExtraItemSerializes() throws Exception {
        AlbumPaymentInfo info = new AlbumPaymentInfo.Builder().albumId(1234).extraList(java.util.Collections.singletonList(new OrderExtraItem())).build();
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(info);
    }
}
