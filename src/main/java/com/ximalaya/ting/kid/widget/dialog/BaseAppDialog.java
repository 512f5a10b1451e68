/*
 * Builds an alert-style dialog whose title, message, up to three buttons and close button are
 * driven by a Bundle of keyed arguments. The nested Builder fills that Bundle and hands it to the
 * constructor. onCreate inflates the layout, and initViews then shows only the panels and buttons
 * whose keys are present. A click on the positive, neutral or negative button reports its
 * DialogInterface constant to the optional DialogCallback, and then the dialog dismisses itself.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.miroria.pad.tingkid.R;

public class BaseAppDialog extends BaseImmersiveNavigationDialog {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_BUTTON = "positive_button";
    private static final String KEY_NEUTRAL_BUTTON = "neutral_button";
    private static final String KEY_NEGATIVE_BUTTON = "negative_button";
    private static final String KEY_SHOW_CLOSE = "show_close";

    /**
     * Shared by all three buttons: it maps the view id to the matching DialogInterface constant,
     * notifies the callback and only then dismisses. Any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_positive) {
                dispatchClick(DialogInterface.BUTTON_POSITIVE);
                dismiss();
            } else if (id == R.id.button_neutral) {
                dispatchClick(DialogInterface.BUTTON_NEUTRAL);
                dismiss();
            } else if (id == R.id.button_negative) {
                dispatchClick(DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        }
    };

    /**
     * Optional; while it is null, button clicks only dismiss the dialog.
     */
    private DialogCallback callback;

    /**
     * initViews reads only the keys present here, so a missing key leaves its panel or button as
     * the layout defines it.
     */
    private final Bundle arguments;

    public BaseAppDialog(Context context, Bundle arguments) {
        super(context, R.style.BaseAppDialog);
        this.arguments = arguments;
    }

    private Bundle getDialogArgs() {
        return arguments;
    }

    /**
     * Must run after setContentView, because every findViewById here assumes the alert layout is
     * already inflated.
     */
    private void initViews() {
        // The close button dismisses without going through dispatchClick, so the callback is not
        // told about it.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Bundle arguments = getDialogArgs();
        if (arguments.containsKey(KEY_TITLE)) {
            findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
            setTextFromArgument(R.id.alert_title, KEY_TITLE);
        }

        if (arguments.containsKey(KEY_MESSAGE)) {
            findViewById(R.id.content_panel).setVisibility(View.VISIBLE);
            setTextFromArgument(com.lanvatia.R.id.message, KEY_MESSAGE);
        }

        // The button panel is shown only when at least one button key exists. Each present key
        // makes its button visible and routes its clicks to clickListener.
        if (arguments.containsKey(KEY_POSITIVE_BUTTON) || arguments.containsKey(KEY_NEUTRAL_BUTTON)
                || arguments.containsKey(KEY_NEGATIVE_BUTTON)) {

            findViewById(R.id.button_panel).setVisibility(View.VISIBLE);

            boolean positiveVisible = false;
            boolean neutralVisible = false;
            boolean negativeVisible = false;

            if (arguments.containsKey(KEY_POSITIVE_BUTTON)) {
                setupButton(R.id.button_positive, KEY_POSITIVE_BUTTON);
                positiveVisible = true;
            }
            if (arguments.containsKey(KEY_NEUTRAL_BUTTON)) {
                setupButton(R.id.button_neutral, KEY_NEUTRAL_BUTTON);
                neutralVisible = true;
            }
            if (arguments.containsKey(KEY_NEGATIVE_BUTTON)) {
                setupButton(R.id.button_negative, KEY_NEGATIVE_BUTTON);
                negativeVisible = true;
            }
            // Dividers appear only between visible neighbours: divider 2 needs both positive and
            // neutral, and divider 1 needs negative plus either of the others. For example,
            // positive with negative alone shows divider 1 but not divider 2.
            if (neutralVisible && positiveVisible) {
                findViewById(R.id.button_divider_2).setVisibility(View.VISIBLE);
            }
            if (negativeVisible && (neutralVisible || positiveVisible)) {
                findViewById(R.id.button_divider_1).setVisibility(View.VISIBLE);
            }
        }

        // The close button stays visible unless KEY_SHOW_CLOSE was stored as false; a missing key
        // defaults to true.
        if (!arguments.getBoolean(KEY_SHOW_CLOSE, true)) {
            findViewById(R.id.btn_close).setVisibility(View.GONE);
        }

    }

    private void setupButton(@IdRes int id, String key) {
        Button button = findViewById(id);
        setTextFromArgument(id, key);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);
    }

    /**
     * Accepts either a string resource id (Integer) or literal text. Any other type, or no value,
     * leaves the view's text unchanged.
     */
    private void setTextFromArgument(@IdRes int id, String key) {
        TextView view = findViewById(id);
        Object o = getDialogArgs().get(key);
        if (o instanceof Integer) {
            view.setText((int) o);
        } else if (o instanceof CharSequence) {
            view.setText((CharSequence) o);
        }
    }

    /**
     * Subclasses may override this to intercept clicks; button is one of the
     * DialogInterface.BUTTON_* constants.
     */
    protected void dispatchClick(int button) {
        if (callback != null) {
            callback.onDialogClick(this, button);
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Metrics are adjusted before super.onCreate and setContentView, so the layout is inflated
        // against the adjusted values.
        ResourceWrapper.applyAdjustedMetrics(getContext().getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ui_alert_dialog);
        initViews();
    }

    /**
     * Each build passes this same Bundle to a new dialog without copying it. Setter calls made
     * after build but before the dialog is created therefore still change what that dialog shows.
     */
    public static class Builder {

        private final Activity activity;

        /**
         * Boxed so that null means not set; build then leaves the dialog's own cancelable default
         * alone.
         */
        private Boolean cancelable;

        Bundle arguments = new Bundle();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public BaseAppDialog build() {
            BaseAppDialog dialog = new BaseAppDialog(activity, arguments);
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            arguments.putCharSequence(KEY_MESSAGE, message);
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            arguments.putCharSequence(KEY_NEGATIVE_BUTTON, text);
            return this;

        }

        public Builder setPositiveButton(CharSequence text) {
            arguments.putCharSequence(KEY_POSITIVE_BUTTON, text);
            return this;

        }

        public Builder setShowClose(boolean show) {
            arguments.putBoolean(KEY_SHOW_CLOSE, show);
            return this;

        }

        public Builder setTitle(CharSequence title) {
            arguments.putCharSequence(KEY_TITLE, title);
            return this;
        }
    }

    public interface DialogCallback {

        void onDialogClick(BaseAppDialog dialog, int button);
    }
}
