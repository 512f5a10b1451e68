/*
 * Binder for XiPointItemView, run again each time setContentView rebinds. The amount and CNY text
 * views are required, while grp_xi_point and txt_custom_xi_point use plain findViewById and stay
 * null in a layout without them. unbind clears all four fields.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class XiPointItemView_ViewBinding implements Unbinder {
    private XiPointItemView target;

    public XiPointItemView_ViewBinding(XiPointItemView target, View source) {
        this.target = target;
        target.mTxtXiPoint = Utils.findRequiredViewAsType(source, R.id.txt_xi_point, "field 'mTxtXiPoint'", TextView.class);
        target.mTxtCny = Utils.findRequiredViewAsType(source, R.id.txt_cny, "field 'mTxtCny'", TextView.class);
        target.mGrpXiPoint = source.findViewById(R.id.grp_xi_point);
        target.mTxtCustomXiPoint = source.findViewById(R.id.txt_custom_xi_point);
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        XiPointItemView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTxtXiPoint = null;
        target.mTxtCny = null;
        target.mGrpXiPoint = null;
        target.mTxtCustomXiPoint = null;
    }
}
