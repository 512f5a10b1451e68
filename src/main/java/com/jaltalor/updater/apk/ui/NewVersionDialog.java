/*
 * Presents a NewVersionInfo with ok and cancel buttons. showNewVersion stores the info, binds it
 * if views exist and shows the dialog; onCreate inflates the layout, wires the buttons and binds
 * the stored info, so either order works. A forced update makes the dialog non-cancelable and
 * turns cancel into an exit that kills the process, unless the layout tags the button to be
 * hidden.
 */
package com.jaltalor.updater.apk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.entity.NewVersionInfo;

/**
 * Description：新版本信息
 */
public class NewVersionDialog extends Dialog implements NewVersionView {
    private TextView versionNameView;
    private TextView versionDescView;
    private View cancelButton;

    @Keep
    public NewVersionDialog(Context context) {
        super(context, R.style.jaltalor_dialog_updater);
    }

    /**
     * Last info given to showNewVersion, kept so onCreate can bind it once views exist.
     */
    private NewVersionInfo pendingVersion;
    /**
     * Must be set before the ok button is clicked, since onOkClick calls it without a null check.
     */
    private DismissChecker dismissChecker;

    @Override
    public void setDismissChecker(DismissChecker dismissChecker) {
        this.dismissChecker = dismissChecker;
    }

    @Override
    public void showNewVersion(NewVersionInfo info) {
        pendingVersion = info;
        bindVersion(pendingVersion);
        show();
    }

    protected void onCancelClick(View v) {
        dismiss();
        // bindVersion sets this tag for forced updates, so cancelling one closes the dialog and
        // then ends the app.
        if ("killApp".equals(cancelButton.getTag())) {
            killApp();
        }
    }

    protected void onOkClick(View v) {
        // A false answer keeps the dialog open.
        if (!dismissChecker.canDismiss()) {
            return;
        }
        dismiss();
    }

    protected void bindViews() {
        versionNameView = findViewById(R.id.tv_version_name);
        versionDescView = findViewById(R.id.tv_version_desc);
        // Lets a long description scroll inside its text view.
        versionDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });
        View ok = findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick(v);
            }
        });
    }

    protected void killApp() {
        // Kills this process by its own pid, with System.exit as a second stop.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @SuppressLint("SetTextI18n")
    protected void bindVersion(NewVersionInfo info) {
        // Before onCreate the views are null; the info stays in pendingVersion and onCreate binds
        // it.
        if (versionNameView == null) {
            return;
        }
        versionNameView.setText(info.getVersionName());
        final String desc = info.getDesc();
        // Only text containing <br/> is parsed as HTML; anything else, tags included, shows as
        // plain text.
        if (desc != null && desc.contains("<br/>")) {
            versionDescView.setText(Html.fromHtml(desc));
        } else {
            versionDescView.setText(desc);
        }

        // The cancel button may be any view; only a TextView gets its label switched between exit
        // and cancel.
        if (cancelButton instanceof TextView) {
            ((TextView) cancelButton).setText(
                    info.isForceUpdate() ? R.string.jaltalor_updater_btn_exit : R.string.jaltalor_updater_btn_cancel);
        }

        if (info.isForceUpdate()) {
            // A layout can tag the button forceHide to remove it on forced updates; otherwise it
            // is tagged so a click kills the app.
            if ("forceHide".equals(cancelButton.getTag())) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setTag("killApp");
            }
        }
        setCancelable(!info.isForceUpdate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_dialog_new_version);
        setCanceledOnTouchOutside(false);
        bindViews();

        if (pendingVersion != null) {
            bindVersion(pendingVersion);
        }
    }

}
