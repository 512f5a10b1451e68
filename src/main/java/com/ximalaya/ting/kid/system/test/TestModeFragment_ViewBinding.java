/*
 * Fills the fragment's bound view fields from an inflated layout. The constructor looks up each of
 * the ten @BindView ids in the source view and casts the result to the declared widget type. If an
 * id is missing or the type does not match, findRequiredViewAsType throws, and the quoted field
 * name appears in the error message. The lookup order has no effect, because each assignment is
 * independent.
 */
package com.ximalaya.ting.kid.system.test;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class TestModeFragment_ViewBinding implements Unbinder {
    @Override
    public void unbind() {

    }

    /**
     * Must run before any of the fragment's code touches these fields; until then they stay null.
     */
    public TestModeFragment_ViewBinding(TestModeFragment target, View source) {
        target.mTxtBuildTime = Utils.findRequiredViewAsType(source, R.id.txt_build_time, "field 'mTxtBuildTime'", TextView.class);
        target.mTxtVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'mTxtVersion'", TextView.class);
        target.mTxtUserInfo = Utils.findRequiredViewAsType(source, R.id.txt_user_info, "field 'mTxtUserInfo'", TextView.class);
        target.mTxtOther = Utils.findRequiredViewAsType(source, R.id.txt_other, "field 'mTxtOther'", TextView.class);
        target.mTxtSystem = Utils.findRequiredViewAsType(source, R.id.txt_system, "field 'mTxtSystem'", TextView.class);
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.grp_prod_env, "field 'mRadioGroup'", RadioGroup.class);
        target.radioProd = Utils.findRequiredViewAsType(source, R.id.radioProd, "field 'radioProd'", RadioButton.class);
        target.radioDebug = Utils.findRequiredViewAsType(source, R.id.radioDebug, "field 'radioDebug'", RadioButton.class);
        target.channelSetting = Utils.findRequiredViewAsType(source, R.id.channelSetting, "field 'channelSetting'", LinearLayout.class);
        target.miniProgramBtn = Utils.findRequiredViewAsType(source, R.id.tgl_xm_mini_program_preview, "field 'miniProgramBtn'", ToggleButton.class);
    }
}
