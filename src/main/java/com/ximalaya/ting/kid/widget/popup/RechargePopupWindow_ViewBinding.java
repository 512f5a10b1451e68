/*
 * Finds the recharge view by id under the given root and assigns it to the popup's field, failing
 * when it is missing or of the wrong type; unbind does nothing.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.widget.payment.RechargeView;
import com.miroria.pad.tingkid.R;

public class RechargePopupWindow_ViewBinding implements Unbinder {

    public RechargePopupWindow_ViewBinding(RechargePopupWindow rechargePopupWindow, View source) {
        rechargePopupWindow.mRechargeView = Utils.findRequiredViewAsType(source, R.id.recharge_view, "field 'mRechargeView'", RechargeView.class);
    }

    @Override
    public void unbind() {
    }
}
