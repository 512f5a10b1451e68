/*
 * Second step of adding a child: the user types a name, and the fragment completes the Child
 * passed in its arguments and submits it to the account service. The text watcher enables the next
 * button only while the field is non-empty. The click listener checks the minimum length, and
 * submitName checks that the name is not already used. createCallback closes the loading dialog
 * and then either opens InputChildInfoFragment or re-enables the button and shows a toast. The
 * keyboard helper is attached in onViewCreated and released in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.CodedException;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.KeyboardUtil;
import com.miroria.pad.tingkid.R;

import java.net.SocketTimeoutException;
import java.util.List;

public class EnterChildNameFragment extends BaseAnalyticsFragment {
    private EditText nameInput;
    private View nextButton;
    private KeyboardUtil keyboardUtil;

    /**
     * Names are compared with exact, case-sensitive equals, so "Tom" and "tom" count as different
     * names. An empty or null children list skips the check. The button stays disabled until the
     * callback answers, so a second tap cannot send another addChild while one is pending.
     */
    private void submitName(String name) {
        List<Child> children = getAccountService().getChildren();
        // Names must be unique among the account's children
        if (!CollectionUtils.isEmpty(children)) {
            for (Child child : children) {
                if (name.equals(child.getName())) {
                    showToastFromRes(R.string.name_repeat_toast);
                    return;
                }
            }
        }
        showLoadingDialog();
        nextButton.setEnabled(false);
        // Reads the Child that InputChildInfoFragment put under the same "arg.child" key, with age
        // group, sex and birthday already set; only the name is added here.
        Child child = (Child) getArguments()
                .getSerializable("arg.child");
        child.setName(name);
        getAccountService().addChild(child, createCallback);
    }

    @Override
    protected void onTitleLeftClick() {
        sendBackKeyEvent();
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("login-kid-information-setting")
                .setPageId("name");
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    /**
     * Only emptiness is checked while typing, so a single character enables the button, and the
     * click handler then rejects it.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String name = nameInput.getText().toString();
            nextButton.setEnabled(!TextUtils.isEmpty(name));
        }
    };

    @Override
    public void onDestroyView() {
        // Releases the helper attached in onViewCreated before the base class tears down the view.
        keyboardUtil.release();
        super.onDestroyView();
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_next:
                    activity.hideSoftInput();
                    String name = nameInput.getText().toString();
                    // The text is not trimmed, so spaces count toward the length: "A" is rejected,
                    // while "Al" or "A " passes.
                    if (name.length() < 2) {
                        showToastFromRes(R.string.name_rule_toast);
                        return;
                    }

                    sendClickEvent("next");

                    submitName(name);
                    break;
            }
        }
    };

    /**
     * Each handler wraps its view work in postTask rather than touching the views directly in the
     * callback.
     */
    private TingService.CallbackAdapter<String> createCallback = new TingService.CallbackAdapter<String>() {
        @Override
        protected void handleError(Throwable throwable) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // Re-enabled only on failure so the user can retry. On success the button
                    // stays disabled while the next screen opens.
                    nextButton.setEnabled(true);
                    showError(throwable, "");
                }
            });
            Logger2.logError(logTag, throwable);
        }

        @Override
        protected void handleSuccess(String name) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // Opens InputChildInfoFragment with CLEAR_TOP and the pop-back extra,
                    // returning to the earlier screen in the flow.
                    Intent intent = new Intent(activity, InputChildInfoFragment.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BaseFragment.EXTRA_POP_BACK, true);
                    startFragment(intent);
                }
            });
        }

        @Override
        protected void handleCancel() {

        }

        // CodedException and any unrecognised error both show the throwable's message. Only socket
        // timeouts and ConnectionException map to the slow-network string.
        private void showError(Throwable throwable, String name) {
            if (throwable instanceof CodedException) {
                showToast2(throwable.getMessage());
            } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectionException) {
                showToastFromRes(R.string.tips_network_slow);
            } else {
                showToast2(throwable.getMessage());
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_enter_child_name;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_enter_child_name;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired here because the views exist only after the layout is inflated.
        nameInput = findChild(R.id.txt_name);
        nameInput.addTextChangedListener(nameWatcher);
        nextButton = findChild(R.id.btn_next);
        nextButton.setOnClickListener(nextClickListener);
        keyboardUtil = new KeyboardUtil(activity);
        keyboardUtil.attach();
    }
}
