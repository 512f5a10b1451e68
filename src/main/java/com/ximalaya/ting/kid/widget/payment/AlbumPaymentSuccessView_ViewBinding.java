package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.miroria.pad.tingkid.R;

public class AlbumPaymentSuccessView_ViewBinding implements Unbinder {
    public AlbumPaymentSuccessView_ViewBinding(AlbumPaymentSuccessView target, View source) {
        target.mTxtAlbumName = c.c(source, R.id.txt_album_name, "field 'mTxtAlbumName'", TextView.class);
        target.mTxtPayPrice = c.c(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        target.mGrpContent = c.b(source, R.id.grp_content, "field 'mGrpContent'");
        target.mGrpLoading = c.b(source, R.id.grp_loading, "field 'mGrpLoading'");
        target.mGrpError = c.b(source, R.id.grp_error, "field 'mGrpError'");
        target.mGrpBalance = c.b(source, R.id.grp_balance, "field 'mGrpBalance'");
        target.mTxtBalance = c.c(source, R.id.txt_balance, "field 'mTxtBalance'", TextView.class);
        // The done button has no field. Only its click is bound, to onDoneClick.
        c.b(source, R.id.btn_done, "method 'onDoneClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onDoneClick();
            }
        });
    }
}
