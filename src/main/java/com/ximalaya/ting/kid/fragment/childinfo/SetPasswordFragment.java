/*
 * Form that sets a password from two entries of the same value. Typing enables confirm when both
 * fields are non-empty; a click with equal entries disables the button, sets passwordConfirmed and
 * calls setPassword. Its callback closes the loading dialog, then either shows a failure toast and
 * unlocks the form or shows a success toast and pops the screen.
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

/**
 * Same flow as the reset screen but without an old password. Equal entries lock the form while
 * the password is sent.
 */
public class SetPasswordFragment extends SlideTitleFragment {

    private View confirmButton;
    private TextView passwordView;
    private TextView passwordConfirmView;

    /**
     * True from submission until a failure; while true, edits leave the button disabled.
     */
    private boolean passwordConfirmed = false;

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // A filled password with an empty repeat keeps the button off; two non-empty entries
        // enable it even if they differ.
        @Override
        public void afterTextChanged(Editable s) {
            if (passwordConfirmed) {
                return;
            }
            String passwordStr = passwordView.getText().toString();
            String confirmPasswordStr = passwordConfirmView.getText().toString();
            confirmButton.setEnabled(!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(confirmPasswordStr));
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String passwordStr = passwordView.getText().toString();
            String confirmPasswordStr = passwordConfirmView.getText().toString();
            // Unequal entries do nothing here: no toast is shown and the button stays enabled.
            if (passwordStr.equals(confirmPasswordStr)) {
                confirmButton.setEnabled(false);
                passwordConfirmed = true;
                showLoadingDialog();
                getAccountService().setPassword(passwordStr, passwordCallback);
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
        return R.layout.fragment_set_password;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lbl_set_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = findChild(R.id.btn_confirm);
        // Stays disabled until the watcher sees both fields filled.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        passwordView = findChild(R.id.txt_password);
        passwordConfirmView = findChild(R.id.txt_password_2);
        passwordView.addTextChangedListener(passwordWatcher);
        passwordConfirmView.addTextChangedListener(passwordWatcher);
    }
}
