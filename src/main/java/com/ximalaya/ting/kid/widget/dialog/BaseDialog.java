/*
 * Shows a general alert dialog that is set up entirely from an arguments Bundle. BaseDialogBuilder
 * writes the message, the button texts, close-button visibility and an optional layout id, and
 * build hands that Bundle to applyArguments and applies cancelability when it was chosen.
 * onCreateView inflates either the "layout_id" layout or the default from getCallback.
 * onViewCreated then shows a title, message or button panel only for the keys that are present,
 * taking each text as either a resource id or a CharSequence. Every button uses the same
 * BaseDialogButtonListener, and the close view cancels the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanvatia.R;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;

public class BaseDialog extends BaseDialogFragment {

    /**
     * The layout used when the arguments hold no "layout_id"; a subclass can override it to change
     * the default.
     */
    @LayoutRes
    protected int getCallback() {
        return R.layout.fragment_ui_alert_dialog;
    }

    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Callers attach arguments via applyArguments; this stays open so the framework can restore
     * them when the dialog is recreated.
     */
    @Deprecated
    @Override
    public final void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public static class BaseDialogBuilder {

        Bundle args;
        /**
         * Boxed so that null means the caller never chose a value; apply then leaves the
         * fragment's own cancelable setting untouched.
         */
        private Boolean cancelable;

        public BaseDialogBuilder() {
            args = new Bundle();
        }

        public BaseDialogBuilder setNegativeButton(int text) {
            args.putInt("negative_button", text);
            return this;
        }

        public BaseDialogBuilder setPositiveButton(int text) {
            args.putInt("positive_button", text);
            return this;
        }

        public BaseDialogBuilder setShowClose(boolean show) {
            args.putBoolean("show_close", show);
            return this;
        }

        public BaseDialogBuilder setMessage(int message) {
            args.putInt("message", message);
            return this;
        }

        /**
         * Each call makes a new dialog and passes it this builder's Bundle.
         */
        public BaseDialog build() {
            BaseDialog baseDialog = new BaseDialog();
            apply(baseDialog);
            return baseDialog;
        }

        void apply(BaseDialog baseDialog) {
            baseDialog.applyArguments(args);

            if (null != cancelable) {
                baseDialog.setCancelable(cancelable);
            }
        }

        /**
         * A custom layout must still contain btn_close and the panel and text ids for every key
         * that is set, because onViewCreated looks them up without null checks.
         */
        public BaseDialogBuilder setLayoutId(int layoutId) {
            args.putInt("layout_id", layoutId);
            return this;
        }

        public BaseDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }

    /**
     * One listener, built with this dialog, handles every button that showButton makes visible.
     */
    private View.OnClickListener clickListener = new BaseDialogButtonListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle args = getArguments();
        final int layoutId;
        // containsKey is checked first because getInt returns 0 when the key is absent, and 0 is
        // not a layout id.
        if (args.containsKey("layout_id")) {
            layoutId = args.getInt("layout_id");
        } else {
            layoutId = getCallback();
        }

        return inflater.inflate(layoutId, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(DensityUtil.dpToPx(getContext(), 280.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Uses cancel rather than dismiss, so the close view goes through the dialog's cancel path
        // instead of any button handling.
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        Bundle args = getArguments();
        // A panel is made visible only when its key is present, so absent keys leave that panel as
        // the layout defines it.
        if (args.containsKey("title")) {
            view.findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
            setTextArgument(R.id.alert_title, "title");
        }

        if (args.containsKey("message")) {
            view.findViewById(R.id.content_panel).setVisibility(View.VISIBLE);
            setTextArgument(R.id.message, "message");
        }

        // The button panel is shown when at least one of the three button keys exists.
        if (args.containsKey("positive_button") || args.containsKey("neutral_button") || args.containsKey("negative_button")) {
            view.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);

            boolean hasPositive = false;
            boolean hasNeutral = false;
            boolean hasNegative = false;

            if (args.containsKey("positive_button")) {
                hasPositive = true;
                showButton(R.id.button_positive, "positive_button");
            }
            if (args.containsKey("neutral_button")) {
                hasNeutral = true;
                showButton(R.id.button_neutral, "neutral_button");
            }
            if (args.containsKey("negative_button")) {
                hasNegative = true;
                showButton(R.id.button_negative, "negative_button");
            }

            // A divider is shown only between two buttons that are both present. With positive and
            // negative set but no neutral, only button_divider_1 becomes visible.
            if (hasNeutral && hasPositive) {
                view.findViewById(R.id.button_divider_2).setVisibility(View.VISIBLE);
            }

            if (hasNegative && (hasNeutral || hasPositive)) {
                view.findViewById(R.id.button_divider_1).setVisibility(View.VISIBLE);
            }

            // Touching outside closes the dialog only when it is cancelable, and this is applied
            // only when at least one button is shown.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }

        // "show_close" defaults to true, so the close view is hidden only after
        // setShowClose(false); INVISIBLE keeps its space in the layout.
        if (!args.getBoolean("show_close", true)) {
            view.findViewById(R.id.btn_close).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes an Integer as a string resource id or a CharSequence as literal text; a missing key or
     * any other type leaves the view's text unchanged. It calls getView, so it works only after
     * onCreateView has returned.
     */
    private void setTextArgument(int viewId, String key) {
        TextView textView = getView().findViewById(viewId);
        Object message = getArguments().get(key);
        if (message instanceof Integer) {
            textView.setText((Integer) message);
        } else if (message instanceof CharSequence) {
            textView.setText((CharSequence) message);
        }
    }

    /**
     * The button's label comes from setTextArgument using the same view id, and then the button is
     * shown and wired to the shared listener.
     */
    private void showButton(int viewId, String key) {
        Button button = getView().findViewById(viewId);
        setTextArgument(viewId, key);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);
    }
}
