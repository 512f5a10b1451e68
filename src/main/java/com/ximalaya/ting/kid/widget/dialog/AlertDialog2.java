/*
 * Builds a general alert from a Bundle of optional entries: title, message, up to three buttons, a
 * custom layout id and a close-button flag. Each part of the layout is made visible only when its
 * key is present. A text value may be either a string resource id or a CharSequence. The nested
 * builder fills the Bundle and the cancelable flag and hands both over through applyArguments
 * before the dialog is shown. Panel buttons report the matching DialogInterface constant through
 * dispatchDialogClick and then dismiss; the close button only dismisses.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

/**
 * Dialog, api与System#AlertDialog大致相同
 */
public class AlertDialog2 extends BaseDialogFragment {

    /**
     * Each dispatch precedes dismiss, so the callback fires while the dialog is still attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.button_positive) {
                dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
                dismiss();
            } else if (id == R.id.button_neutral) {
                dispatchDialogClick(DialogInterface.BUTTON_NEUTRAL);
                dismiss();
            } else if (id == R.id.button_negative) {
                dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        }
    };

    /**
     * Needs the fragment view to exist, which is why only onViewCreated calls it. The button's
     * label is read from the same argument key whose presence made it visible.
     */
    private void showButton(int buttonRes, String textArgsKey) {
        final Button button = getView().findViewById(buttonRes);
        setTextFromArgs(buttonRes, textArgsKey);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);
    }

    /**
     * An Integer is treated as a string resource id and a CharSequence is shown as is. Any other
     * type, or a missing key, leaves the view's text untouched.
     */
    private void setTextFromArgs(int viewId, String key) {
        TextView view = getView().findViewById(viewId);
        Object data = getArguments().get(key);
        if (data instanceof Integer) {
            view.setText((int) data);
        } else if (data instanceof CharSequence) {
            view.setText((CharSequence) data);
        }
    }

    @Override
    protected int getDialogWidth() {
        return DensityUtil.dpToPx(getContext(), isLandscape() ? 360.0F : 280.0F);
    }

    /**
     * Callers set arguments this way; setArguments below stays open only so the framework can
     * restore them when the dialog is recreated.
     */
    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    @Deprecated
    public final void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle args = getArguments();
        // A layout id stored under ARG_LAYOUT takes precedence over getLayoutRes, so a builder can
        // change the layout without a subclass. Any such layout must contain the ids that
        // onViewCreated looks up.
        return inflater.inflate(
                args.containsKey(ARG_LAYOUT) ? args.getInt(ARG_LAYOUT) : getLayoutRes(),
                container
        );
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Unlike the panel buttons, close dismisses without dispatching any button constant.
        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Bundle args = getArguments();

        // Title and message panels become visible only when their key exists. Otherwise they stay
        // as the layout defines them.
        if (args.containsKey(ARG_TITLE)) {
            v.findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
            setTextFromArgs(R.id.alert_title, ARG_TITLE);
        }

        if (args.containsKey(ARG_MESSAGE)) {
            v.findViewById(R.id.content_panel).setVisibility(View.VISIBLE);
            setTextFromArgs(com.lanvatia.R.id.message, ARG_MESSAGE);
        }

        // The button panel is shown if at least one of the three button keys is present.
        boolean showButtons = args.containsKey(ARG_POSITIVE_BUTTON) ||
                args.containsKey(ARG_NEUTRAL_BUTTON) ||
                args.containsKey(ARG_NEGATIVE_BUTTON);

        if (showButtons) {
            v.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
            final boolean hasPositive;
            final boolean hasNeutral;
            final boolean hasNegative;
            hasPositive = args.containsKey(ARG_POSITIVE_BUTTON);
            if (hasPositive) {
                showButton(R.id.button_positive, ARG_POSITIVE_BUTTON);
            }
            hasNeutral = args.containsKey(ARG_NEUTRAL_BUTTON);
            if (hasNeutral) {
                showButton(R.id.button_neutral, ARG_NEUTRAL_BUTTON);
            }
            hasNegative = args.containsKey(ARG_NEGATIVE_BUTTON);
            if (hasNegative) {
                showButton(R.id.button_negative, ARG_NEGATIVE_BUTTON);
            }

            // Dividers follow which buttons are present. For example, positive plus negative shows
            // divider_1 only, all three show both dividers, and a single button shows neither.
            if (hasNeutral && hasPositive) {
                v.findViewById(R.id.button_divider_2).setVisibility(View.VISIBLE);
            }

            if (hasNegative && (hasNeutral || hasPositive)) {
                v.findViewById(R.id.button_divider_1).setVisibility(View.VISIBLE);
            }
            // Outside touches close the dialog only when it is cancelable. This setting is applied
            // only when a button panel is shown.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }

        // The close button is shown by default, and only an explicit false hides it. INVISIBLE
        // keeps its space in the layout.
        if (!args.getBoolean(ARG_SHOW_CLOSE, true)) {
            v.findViewById(R.id.btn_close).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when no ARG_LAYOUT is given. Subclasses may override it to supply another layout with
     * the same view ids.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_ui_alert_dialog;
    }

    /**
     * Argument keys shared with subclasses and builders. Values under the text keys may be Integer
     * resource ids or CharSequences.
     */
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEUTRAL_BUTTON = "neutral_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static final String ARG_TITLE = "title";

    protected static final String ARG_LAYOUT = "layout_id";

    protected static final String ARG_SHOW_CLOSE = "show_close";


    /**
     * cancelable stays null until setCancelable is called, so the dialog keeps its default
     * cancelability unless a value is set explicitly.
     */
    public static class AlertDialogBuilder {

        Bundle args = new Bundle();
        private Boolean cancelable;

        /**
         * Arguments are stored first, then the optional cancelable flag, both on the same new
         * dialog.
         */
        void applyTo(AlertDialog2 dialog) {
            dialog.applyArguments(args);
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
        }

        public AlertDialog2 build() {
            AlertDialog2 dialog = new AlertDialog2();
            applyTo(dialog);
            return dialog;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setLayoutId(int layoutRes) {
            args.putInt(ARG_LAYOUT, layoutRes);
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            args.putInt(ARG_MESSAGE, messageId);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId) {
            args.putInt(ARG_NEGATIVE_BUTTON, textId);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId) {
            args.putInt(ARG_POSITIVE_BUTTON, textId);
            return this;
        }

        /**
         * onViewCreated reads this flag, and false makes the close button invisible.
         */
        public AlertDialogBuilder setShowClose(boolean show) {
            args.putBoolean(ARG_SHOW_CLOSE, show);
            return this;
        }
    }

}
