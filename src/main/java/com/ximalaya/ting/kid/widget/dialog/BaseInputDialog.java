/*
 * Extends AlertDialog2 with a text field whose hint comes from the fragment arguments. When the
 * positive button is clicked, the typed text goes to a callback taken from the target fragment or,
 * failing that, the host activity. The parent's click handling runs after that.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miroria.pad.tingkid.R;

public class BaseInputDialog extends AlertDialog2 {

    private static final String KEY_INPUT_HINT = "input_hint";

    private EditText inputView;

    /**
     * The target fragment takes priority over the activity. Returns null if neither implements the
     * callback, and the input is then not delivered.
     */
    private BaseInputDialogFragmentCallback getInputCallback() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof BaseInputDialogFragmentCallback) {
            return (BaseInputDialogFragmentCallback) targetFragment;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseInputDialogFragmentCallback) {
            return (BaseInputDialogFragmentCallback) activity;
        }
        return null;
    }

    private void setHintFromArguments(String key) {
        EditText view = inputView;
        Object o = getArguments().get(key);
        if (o instanceof Integer) {
            view.setHint((int) o);
        } else if (o instanceof CharSequence) {
            view.setHint((CharSequence) o);
        }
    }

    private void bindInputView(final View root) {
        inputView = root.findViewById(R.id.et_txt);
        // If the layout lacks et_txt, no hint is set and positive clicks send no input.
        if (inputView != null && getArguments().containsKey(KEY_INPUT_HINT)) {
            setHintFromArguments(KEY_INPUT_HINT);
        }
    }

    @Override
    protected void dispatchDialogClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && inputView != null) {
            String input = inputView.getText().toString();
            if (getInputCallback() != null) {
                getInputCallback().onInputComplete(this, input);
            }
        }
        // Runs after the input callback, so the text is delivered before the parent handles the
        // click.
        super.dispatchDialogClick(which);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindInputView(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_ui_input_alert_dialog;
    }

    public interface BaseInputDialogFragmentCallback {

        /**
         * 点击确认按钮之后回调至此
         *
         * @param dialog  当前对话框
         * @param content 用户输入的内容
         */
        void onInputComplete(BaseInputDialog dialog, String content);

    }
}
