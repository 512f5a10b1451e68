/*
 * Form for setting a password with two fields, password and repeat. Both report edits to one
 * SetPasswordWatcher. Submit starts disabled and its clicks go to SetPasswordClickListener. The
 * watcher, the click listener and the callback are each built with this fragment, which lets them
 * use its package-visible views and the inputValid flag.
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

public class SetPasswordFragment extends UpstairsFragment {

    View submitButton;
    TextView passwordView;
    TextView repeatPasswordView;

    /**
     * Package-visible flag that starts false. Nothing in this class changes it.
     */
    boolean inputValid = false;

    private TextWatcher watcher = new SetPasswordWatcher(this);
    private View.OnClickListener clickListener13 = new SetPasswordClickListener(this);
    private TingService.Callback<Void> callback = new SetPasswordCallback(this);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton = findView(R.id.btn_save);
        // Starts disabled. Nothing in this class enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(clickListener13);

        passwordView = (TextView) findView(R.id.new_psw);
        repeatPasswordView = (TextView) findView(R.id.repeat_psw);
        // Both fields share one watcher, so an edit in either field reaches the same code.
        passwordView.addTextChangedListener(watcher);
        repeatPasswordView.addTextChangedListener(watcher);
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_set_psw;
    }

    @Override
    protected int getTitleResId() {
        return R.string.set_password;
    }
}
