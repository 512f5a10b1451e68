/*
 * Shows a native text-input dialog for the page and returns what the user typed. doAction
 * configures a JsSdkInputDialog from the placeholder, text, type and maxLength fields and wires
 * its confirm, cancel and dismiss callbacks to the bridge callback. It then shows the dialog
 * through the host BaseFragment. One dialog at a time is held in mInputDialog, and it is dismissed
 * on reset and onDestroy.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.widget.dialog.JsSdkInputDialog;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: jssdk输入对话框
 *
 */

public class JsSdkInputAction extends JsAbility {

    /**
     * Dialog created by the latest request, or null; each new request replaces it.
     */
    private JsSdkInputDialog mInputDialog;
    /**
     * Id passed along with the dialog to showDialog2.
     */
    private static final int ID_INPUT_DIALOG = 0x3128;

    /**
     * Shared by onDestroy and reset; the field is cleared so a later request starts from a new
     * dialog.
     */
    private void dismissDialog() {
        if (mInputDialog != null) {
            mInputDialog.dismiss();
        }
        mInputDialog = null;
    }

    @Override
    public void doAction(final JsBridge container, JSONObject jsonObject, final Callback2 callback, final String jsEvent) {
        super.doAction(container, jsonObject, callback, jsEvent);

        String hint = jsonObject.optString("placeholder");
        String defaultText = jsonObject.optString("text");
        String type = jsonObject.optString("type");
        // -1 marks an absent field, and only that exact value skips setMaxLength, so 0 or other
        // negative values still reach the setter.
        int maxLength = jsonObject.optInt("maxLength", -1);

        // Any earlier dialog is dismissed before a new one is built, so a second request replaces
        // the first rather than stacking on top of it.
        if (mInputDialog != null) {
            mInputDialog.dismiss();
            mInputDialog = null;
        }

        mInputDialog = new JsSdkInputDialog();
        if (!TextUtils.isEmpty(hint)) {
            mInputDialog.setHint(hint);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            mInputDialog.setDefaultText(defaultText);
        }
        if (!TextUtils.isEmpty(type)) {
            mInputDialog.setInputType(type);
        }
        if (maxLength != -1) {
            mInputDialog.setMaxLength(maxLength);
        }
        // Confirm delivers {"text": typed text} as success, and cancel delivers a failure with a
        // fixed message.
        mInputDialog.setPrompt("确定", new JsSdkInputDialog.OnPromptClick() {
            @Override
            public void onCancel() {
                callback.deliver(NativeResponse.fail(-1, "用户取消"));
            }

            @Override
            public void onClick(String text) {
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("text", text);
                    callback.deliver(NativeResponse.success(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {
                // On dismissal the soft keyboard is hidden for whichever view has focus in the
                // host activity; if no view has focus, nothing is done.
                Activity activity = container.getActivity();
                InputMethodManager inputMethodManager = getInputMethodManager(activity);
                if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        Fragment fragment = container.getHostFragment();
        // For a host that is not a BaseFragment, the dialog is built but never shown and the page
        // receives a failure. mInputDialog keeps the dialog until the next request, reset or
        // destroy.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showDialog2(mInputDialog, ID_INPUT_DIALOG);
        } else {
            callback.deliver(NativeResponse.fail(-1, "host组件不匹配"));
        }
    }

    @Override
    public void onDestroy(JsBridge container) {
        super.onDestroy(container);
        dismissDialog();
    }

    @Override
    public void reset(JsBridge container) {
        super.reset(container);
        dismissDialog();
    }


    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
