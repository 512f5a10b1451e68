/*
 * Wires AlbumPaymentSuccessView to its inflated layout: the constructor looks up each required
 * view by id in source, stores it in the matching target field and attaches the done button's
 * click handler; unbind later clears those fields.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class AlbumPaymentSuccessView_ViewBinding implements Unbinder {
    private AlbumPaymentSuccessView target;

    public AlbumPaymentSuccessView_ViewBinding(AlbumPaymentSuccessView target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when the id is absent or the view has another class, and
        // the description string names the field or method in that failure.
        target.mTxtAlbumName = Utils.findRequiredViewAsType(source, R.id.txt_album_name, "field 'mTxtAlbumName'", TextView.class);
        target.mTxtPayPrice = Utils.findRequiredViewAsType(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        target.mGrpContent = Utils.findRequiredView(source, R.id.grp_content, "field 'mGrpContent'");
        target.mGrpLoading = Utils.findRequiredView(source, R.id.grp_loading, "field 'mGrpLoading'");
        target.mGrpError = Utils.findRequiredView(source, R.id.grp_error, "field 'mGrpError'");
        target.mGrpBalance = Utils.findRequiredView(source, R.id.grp_balance, "field 'mGrpBalance'");
        target.mTxtBalance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'mTxtBalance'", TextView.class);
        // The done button is not kept in a field; only its click is routed to onDoneClick, through
        // a DebouncingOnClickListener that ignores a repeat tap arriving before the first has been
        // handled.
        Utils.findRequiredView(source, R.id.btn_done, "method 'onDoneClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        AlbumPaymentSuccessView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // this.target is cleared before the fields so a second call hits the check above.
        this.target = null;
        target.mTxtAlbumName = null;
        target.mTxtPayPrice = null;
        target.mGrpContent = null;
        target.mGrpLoading = null;
        target.mGrpError = null;
        target.mGrpBalance = null;
        target.mTxtBalance = null;
    }
}
