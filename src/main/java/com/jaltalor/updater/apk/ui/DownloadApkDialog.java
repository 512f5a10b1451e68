/*
 * Shows APK download progress in a dialog with a title, a progress bar and a progress text. The
 * views exist only after onCreate, so setTitleText and updateProgress store values in pending
 * fields until then, and onCreate replays them. startDownload connects the dialog to the shared
 * ApkUpdater: it registers DownloadDialogCallback as download listener, starts the download and
 * attaches DownloadDismissListener before showing. formatSize turns a byte count into a readable
 * size.
 */
package com.jaltalor.updater.apk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalor.updater.apk.ApkUpdater;
import com.jaltalor.updater.apk.R;

public class DownloadApkDialog extends Dialog {

    private TextView titleView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    /**
     * Hold the latest title, message and progress given before onCreate; each later call
     * overwrites the earlier value.
     */
    private String pendingTitle, pendingMessage;
    private int pendingProgress;

    public DownloadApkDialog(Context context) {
        super(context, R.style.jaltalor_dialog_updater);
    }

    public void updateProgress(int progress, String message) {
        if (progressBar != null && progressTextView != null) {
            progressBar.setProgress(progress);
            progressTextView.setText(message);
        } else {
            pendingProgress = progress;
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_dialog_download_apk);

        titleView = findViewById(R.id.tv_title);
        progressTextView = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);

        if (pendingTitle != null) {
            setTitleText(pendingTitle);
        }
        // A pending progress of 0 with no message is skipped, since nothing was queued.
        if (pendingProgress > 0 || pendingMessage != null) {
            updateProgress(pendingProgress, pendingMessage);
        }
    }

    public void setTitleText(String text){
        if (titleView == null) {
            pendingTitle = text;
        } else {
            titleView.setText(text);
        }
    }

    public static void startDownload(Context context, String url, int percentPerStep, boolean canCancel) {

        DownloadApkDialog apkDialog = new DownloadApkDialog(context);
        // Called before show, so the title is stored as pending and applied in onCreate.
        apkDialog.setTitleText("预备下载");

        ApkUpdater updater = ApkUpdater.getInstance(context);
        DownloadDialogCallback callback = new DownloadDialogCallback(apkDialog, updater, context);
        updater.setDownloadListener(callback);
        // The download starts before the dialog is shown; progress arriving earlier is kept as
        // pending.
        updater.download(url, percentPerStep, true);

        apkDialog.setOnDismissListener(new DownloadDismissListener(updater, callback, updater));

       // canCancel only controls the back key; touches outside never dismiss the dialog.
       apkDialog.setCancelable(canCancel);
       apkDialog.setCanceledOnTouchOutside(false);

        apkDialog.show();
    }

    public static String formatSize(long length) {
        // Thresholds are powers of 1024, and String.format uses the default locale for the decimal
        // mark.
        if (length >= 1024 * 1024 * 1024) {
            return String.format("%.2f GB", ((float) length) / (1024 * 1024 * 1024));
        }

        if (length >= 1024 * 1024) {
            float size = ((float) length) / (1024 * 1024);
            return String.format("%.2f MB", size);
        }

        if (length >= 1024) {
            float size = ((float) length) / (1024);
            // KB has no decimals: 1536 bytes is 1.5, which formats as "2 KB"; 3145728 bytes above
            // gives "3.00 MB".
            return String.format("%.0f KB", size);
        }

        // Below 1024 the raw count is shown, such as "512 B".
        return String.format("%d B", length);
    }

}
