/*
 * A full-width input bar anchored to the bottom of the screen. Callers set its hint, button text,
 * input type, length limit and starting text through setters before it is shown, and setUpContent
 * applies them once in onViewCreated; later setter calls do not change what is on screen.
 * Submitting with the button or with the keyboard's done, send or Enter key passes the current
 * text to OnPromptClick.onClick and dismisses. An outside tap or back press cancels instead, and
 * closing in any way ends in onDismiss.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class JsSdkInputDialog extends BaseDialogFragment {

    private EditText editText;
    private TextView okButton;

    private String prompt;
    /**
     * May be null; the typed text is then discarded on submit.
     */
    private OnPromptClick promptClickListener;

    private String defaultText;

    /**
     * Only "number" and "password" change the keyboard; any other value keeps the layout's input
     * type.
     */
    private String inputType;

    /**
     * Zero means no length filter is installed and the default text is not cut.
     */
    private int maxLength;

    private String hint;

    private void setUpContent() {
        if (!TextUtils.isEmpty(hint)) editText.setHint(hint);
        if (!TextUtils.isEmpty(prompt)) okButton.setText(prompt);
        if (!TextUtils.isEmpty(inputType)) {
            if ("number".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("password".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (maxLength != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (!TextUtils.isEmpty(defaultText)) {
            // Cutting the stored text keeps the cursor index within the text; for example, with
            // maxLength 5, "abcdefgh" becomes "abcde" and the cursor goes to 5.
            if (defaultText.length() > maxLength && maxLength > 0) {
                defaultText = defaultText.substring(0, maxLength);
            }

            editText.setText(defaultText);
            // Places the cursor after the last character so typing appends.
            editText.setSelection(defaultText.length());
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptClickListener != null) {
                    promptClickListener.onClick(editText.getText().toString());
                }
                dismiss();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Covers keyboards that send a raw Enter key instead of an editor action; only
                // ACTION_DOWN counts, so one key press submits once and not on both down and up.
                boolean isEnter = event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || isEnter) {
                    if (promptClickListener != null) {
                        promptClickListener.onClick(editText.getText().toString());
                    }
                    dismiss();
                    handled = true;
                }
                // Returning false for other actions leaves them to the default handling.
                return handled;
            }
        });
        // Focus on the field lets the always-visible soft input mode open the keyboard on it.
        editText.requestFocus();
    }

    private void bindViews(View root) {
        editText = root.findViewById(R.id.edit_input);
        okButton = root.findViewById(R.id.ok_btn);
    }

    @Override
    protected int getDialogWidth() {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, giving full width.
        return -1;
    }

    @Override
    protected int getDialogHeight() {
        // 50dp converted to pixels for the current screen density.
        return ScreenUtils.dpToPx(getContext(), 50.0F);
    }

    public void setPrompt(String prompt, OnPromptClick click) {
        this.prompt = prompt;
        this.promptClickListener = click;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling a dialog also dismisses it, so after a cancel the listener receives onCancel
        // and then onDismiss.
        if (promptClickListener != null) promptClickListener.onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without dimming, the page behind stays fully visible above the input bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window.setGravity(Gravity.BOTTOM);

        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);

        return inflater.inflate(R.layout.dialog_js_sdk_input, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (promptClickListener != null) promptClickListener.onDismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        setUpContent();
    }

    public interface OnPromptClick {
        void onClick(String result);

        void onCancel();

        void onDismiss();
    }
}
