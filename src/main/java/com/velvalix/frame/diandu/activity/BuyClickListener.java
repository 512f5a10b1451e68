/*
 * Turns a tap on the dialog's buy button into an event on the default EventBus, where a subscriber
 * handles the purchase. The dialog is closed first.
 */
package com.velvalix.frame.diandu.activity;

import android.content.DialogInterface;

import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.SdkEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * "前往购买": asks the host to sell the current book (SdkEvent 8 with the type).
 */
final class BuyClickListener implements DialogInterface.OnClickListener {

    private final PRViewActivity activity;
    private final String type;

    BuyClickListener(PRViewActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SdkEvent sdkEvent = new SdkEvent(8);
        // The book id is read from AppConfig when the button is tapped, not when the listener is
        // built, so a book switched in between is the one sent.
        sdkEvent.bookId = AppConfig.bookId;
        sdkEvent.type = type;
        sdkEvent.activity = activity;
        EventBus.getDefault().post(sdkEvent);
    }
}
