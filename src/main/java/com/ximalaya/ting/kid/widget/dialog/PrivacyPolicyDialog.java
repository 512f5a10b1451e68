/*
 * Shows a dialog whose text view holds account and device identifiers. They are packed into a
 * ShareRecord, turned into a string by toShareString and passed through
 * CharCompressor.encodeString. The text is built once at creation from AccountManager's current
 * account and selected child. The dialog closes on its close button, on an outside touch or back
 * press, or by itself after two minutes.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.share.ShareRecord;
import com.ximalaya.ting.kid.util.CharCompressor;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.miroria.pad.tingkid.R;

public class PrivacyPolicyDialog extends BaseImmersiveNavigationDialog {

    public PrivacyPolicyDialog(Activity activity) {
        super(activity, R.style.BaseAppDialog);
    }

    /**
     * ShareRecord fields are reused as plain carriers: account id, tokens, child id, app and
     * device parameters and device ids each fill a field whose name does not match its content.
     */
    private String buildUserInfoText() {
        Account account = AccountManager.getInstance().getAccount();
        Child child = AccountManager.getInstance().getSelectedChild();
        if (account != null && child != null && account.getBasicInfo() != null) {
            ShareRecord shareRecord = new ShareRecord();
            shareRecord.id = account.getId();
            shareRecord.name = account.getBasicInfo().token;
            shareRecord.description = account.getBasicInfo().accessToken.getAccessToken();
            shareRecord.createTime = child.getId();
            shareRecord.url = BaseParamsProvider.getAppParam();
            shareRecord.imageUrl = BaseParamsProvider.getDeviceParam();
            shareRecord.thumbUrl = DeviceUtil.getDeviceToken(getContext());
            shareRecord.shareUrl = DeviceIdUtil.getInstance(getContext()).getDeviceId();
            return shareRecord.toShareString();
        }
        // Names which lookup failed, for example "info is null true, false" when there is no
        // account but a child is selected; with both present but no basic info it reads "info is
        // null false, false".
        return "info is null " + (account == null) + ", " + (child == null);
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        // An outside touch and the back key both cancel the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        TextView contentView = findViewById(R.id.tv_content);
        // The text is encoded with CharCompressor before display, not shown as raw fields.
        contentView.setText(CharCompressor.encodeString(buildUserInfoText()));
        // Close automatically after two minutes.
        contentView.postDelayed(this::dismissDelayed, 120000);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void dismissDelayed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_privacy);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is fixed at 480 and height fills the parent, re-applied on each start.
        DialogUtil.setDialogSize(this, 480, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
