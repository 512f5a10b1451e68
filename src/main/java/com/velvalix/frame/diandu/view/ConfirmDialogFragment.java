/*
 * Shows a non-cancelable two-button dialog. Its texts come from setContent before showing and are
 * saved to the instance state, so a recreated fragment builds the same dialog. The listener is not
 * saved; after recreation the host activity is used if it implements Listener. Each button only
 * forwards to the listener, and the dialog dismisses itself.
 */
package com.velvalix.frame.diandu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Two-button question dialog. The optional tip is shown under the message.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface Listener {
        void onPositive();

        void onNegative();
    }

    private String title;
    private String message;
    private String tip;
    private String positive;
    private String negative;
    private Listener listener;

    /**
     * Call this before the dialog is created; values set later do not change a dialog that is
     * already built.
     */
    public void setContent(String title, String message, String tip, String positive, String negative) {
        this.title = title;
        this.message = message;
        this.tip = tip;
        this.positive = positive;
        this.negative = negative;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the five strings go into the bundle, so a listener passed to setListener does not
        // survive recreation.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("tip", tip);
        outState.putString("positive", positive);
        outState.putString("negative", negative);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false);
        // This is non-null only after recreation, when the values from setContent were lost with
        // the old instance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            tip = savedInstanceState.getString("tip");
            positive = savedInstanceState.getString("positive");
            negative = savedInstanceState.getString("negative");
        }
        // A listener set explicitly takes precedence; the activity is only a fallback.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        // With message "Delete?" and tip "Cannot undo", the text becomes "Delete?\nCannot undo". A
        // null or empty tip leaves the message unchanged.
        String text = TextUtils.isEmpty(tip) ? message : message + "\n" + tip;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, a click just closes the dialog.
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                })
                .create();
    }
}
