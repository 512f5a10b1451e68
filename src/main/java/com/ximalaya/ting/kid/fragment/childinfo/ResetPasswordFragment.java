/*
 * Form for changing the account password, with the old password, a new one and its repetition.
 * Each edit enables confirm only when all three fields are non-empty, and a click sends the old
 * and new passwords if the two new entries match, otherwise shows a mismatch toast. While a
 * request is pending, passwordConfirmed keeps the button disabled; a failure unlocks the form
 * again and a success closes the screen.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.miroria.pad.tingkid.R;

public class ResetPasswordFragment extends SlideTitleFragment {

    private View confirmButton;
    private TextView passwordView;
    private TextView passwordConfirmView;
    private TextView oldPasswordView;

    /**
     * True from submission until a failure; while true, edits leave the button alone so it stays
     * disabled.
     */
    private boolean passwordConfirmed = false;

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Shared by all three fields, e.g. old and new filled but the repeat empty keeps the
        // button off.
        @Override
        public void afterTextChanged(Editable s) {
            if (passwordConfirmed) {
                return;
            }
            String passwordStr = passwordView.getText().toString();
            String confirmPasswordStr = passwordConfirmView.getText().toString();
            String oldPasswordStr = oldPasswordView.getText().toString();
            confirmButton.setEnabled(!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(confirmPasswordStr) && !TextUtils.isEmpty(oldPasswordStr));
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String passwordStr = passwordView.getText().toString();
            String confirmPasswordStr = passwordConfirmView.getText().toString();
            // Only the two new entries are compared here; the old password goes to the service
            // unchecked.
            if (!passwordStr.equals(confirmPasswordStr)) {
                showToastFromRes(R.string.t_password_is_not_same);
            } else {
                // Locked before the request, so the watcher cannot turn the button back on while
                // it is pending.
                confirmButton.setEnabled(false);
                passwordConfirmed = true;
                showLoadingDialog();
                getAccountService().resetPassword(oldPasswordView.getText().toString(), passwordStr, passwordCallback);
            }
        }
    };

    private TingService.CallbackAdapter<Void> passwordCallback = new TingService.CallbackAdapter<Void>() {
        @Override
        protected void handleError(Throwable throwable) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToastFromRes(R.string.t_modify_failure);
                    // The form opens again for another try.
                    passwordConfirmed = false;
                    confirmButton.setEnabled(true);
                }
            });
        }

        @Override
        protected void handleSuccess(Void aVoid) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToastFromRes(R.string.t_modify_success);
                    // The lock stays set on success because the screen is popped.
                    popBack2();
                }
            });
        }
    };

    @Override
    protected boolean shouldShowLoading() {
        // The base loading view is turned off, so the form shows at once.
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lbl_reset_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = findChild(R.id.btn_confirm);
        // Stays disabled until the watcher sees all three fields filled.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        passwordView = findChild(R.id.txt_password);
        passwordConfirmView = findChild(R.id.txt_password_2);
        passwordView.addTextChangedListener(passwordWatcher);
        passwordConfirmView.addTextChangedListener(passwordWatcher);
        oldPasswordView = findChild(R.id.txt_old_password);
        oldPasswordView.addTextChangedListener(passwordWatcher);
    }
}
