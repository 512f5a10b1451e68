/*
 * Password-reset form with three text fields: new password, repeat password, and the field stored
 * as confirmView. All three report edits to one ResetPasswordWatcher. Submit starts disabled and
 * its clicks go to ResetPasswordClickListener. The watcher, the click listener and the callback
 * are each built with this fragment, which lets them use its package-visible views and the
 * inputValid flag.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;

public class ResetPasswordFragment extends UpstairsFragment {

    View submitButton;
    TextView newPasswordView;
    TextView repeatPasswordView;
    TextView confirmView;

    /**
     * Package-visible flag that starts false. Nothing in this class changes it.
     */
    boolean inputValid = false;

    private TextWatcher watcher = new ResetPasswordWatcher(this);
    private View.OnClickListener clickListener12 = new ResetPasswordClickListener(this);
    private TingService.Callback<Void> callback = new ResetPasswordCallback(this);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton = findView(R.id.btn_save);
        // Starts disabled. Nothing in this class enables it, so it stays disabled until some other
        // code enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(clickListener12);

        newPasswordView = (TextView) findView(R.id.new_psw);
        repeatPasswordView = (TextView) findView(R.id.repeat_psw);
        newPasswordView.addTextChangedListener(watcher);
        repeatPasswordView.addTextChangedListener(watcher);

        // The third field is attached to the same watcher, so an edit in any of the three fields
        // reaches it.
        confirmView = (TextView) findView(R.id.phone_number);
        confirmView.addTextChangedListener(watcher);
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_reset_psw;
    }

    @Override
    protected int getTitleResId() {
        return R.string.reset_password;
    }
}
