/*
 * Activity that tints its container, reads the book details from its intent and opens a QR payment
 * popup for that book on the next pass of the message loop.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.kid.widget.popup.BookPaymentQrCodePopupWindow;
import com.miroria.pad.tingkid.R;

public class PaymentActivity extends KidActivity {

    private String bookId;
    private BookPaymentQrCodePopupWindow paymentPopup;

    private void closeSelf() {
        finish();
    }

    /**
     * The popup is created once and reused; dismissing it also finishes this activity. The price
     * extra defaults to 0 when it is absent.
     */
    private void showPaymentPopup() {
        if (paymentPopup == null) {
            paymentPopup = new BookPaymentQrCodePopupWindow(this, getApp().getServiceManager());
            paymentPopup.setOnDismissListener(this::closeSelf);
        }
        paymentPopup.setDismissable(true);
        paymentPopup.setBookId(bookId);
        paymentPopup.setOnlineMode(false);
        paymentPopup.setBookTitle(getIntent().getStringExtra("bookName"));
        paymentPopup.setBookSubtitle(getIntent().getStringExtra("bookImgUrl"));
        paymentPopup.setBookPrice(getIntent().getFloatExtra("bookPrice",0f));

        paymentPopup.showAtBottom();
        finish();
    }

    private void runDelayedShow() {
        showPaymentPopup();
    }

    /**
     * Runs after super.finish so the closing transition is replaced with no animation, whichever
     * path calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = findViewById(R.id.fragment_container);
        content.setBackgroundResource(R.color.status_bar_mask);
        bookId = getIntent().getStringExtra("choose_book_id");
        // A zero delay still defers the popup until onCreate has returned and the view is
        // attached.
        content.postDelayed(this::runDelayedShow,0L);
    }
}
