/*
 * Name-entry step when setting up a child. The user types a name, and on submit the Child passed
 * in the arguments gets that name and is added through the account service. Typing and submitting
 * are handled by separate watcher and listener objects that hold this fragment. The input-method
 * helper is attached when the view is created and detached when it is destroyed.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.util.InputMethodHelper;

public class EnterChildNameFragment extends AnalyticFragment {

    private InputMethodHelper inputHelper;

    EditText nameInput;

    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page().setPage("login-kid-information-setting").setPageId("name");
    }

    @Override
    public void onDestroyView() {
        // Pairs with attach in onViewCreated.
        inputHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameInput = (EditText) findViewById(R.id.text_name);
        nameInput.addTextChangedListener(nameWatcher);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(submitClickListener);

        inputHelper = new InputMethodHelper(activity);
        inputHelper.attach();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enter_child_name;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_account_set_baby_info;
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

    @Override
    protected void onBackNavigation() {
        simulateBackPress();
    }

    View submitButton;

    private TextWatcher nameWatcher = new ChildNameWatcher(this);

    private View.OnClickListener submitClickListener = new SubmitNameClickListener(this);


    @Override
    protected int getBackgroundId() {
        return R.drawable.account_bg_child_name;
    }

    @Override
    protected View getTopInsetView() {
        // Uses the fragment's view, so it works only while the view exists.
        return getView().findViewById(R.id.view_inset);
    }

    final void saveChildName(String name) {
        // The submit button is disabled so a second tap cannot add the same child again while the
        // request is pending.
        showProgressDialog();
        submitButton.setEnabled(false);
        // The Child stored under arg.child has the name set on it directly, and that object is
        // passed to addChild.
        Child child = (Child) getArguments().getSerializable("arg.child");
        child.setName(name);
        getAccountService().addChild(child, addChildCallback);
    }

    private TingService.Callback<String> addChildCallback = new AddChildCallback(this);


}
