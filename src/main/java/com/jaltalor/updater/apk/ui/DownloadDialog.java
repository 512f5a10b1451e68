/*
 * Shows download progress in a dialog that serves as a DownloadListener: showProgress opens it,
 * updateProgress turns byte counts into a 0–1000 bar value and a "done/total" size text, and
 * dismissProgress or onDownloadFailed close it. Views exist only after onCreate, which runs on
 * first show, so applyTitle and applyProgress keep values in pending fields while views are null,
 * and onCreate replays them.
 */
package com.jaltalor.updater.apk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.jaltalor.updater.apk.R;
import com.jaltalor.updater.apk.util.UpdateUtils;

import java.util.Locale;

/**
 * Description：下载界面
 */
public class DownloadDialog extends Dialog implements DownloadListener {
    /**
     * Looked up in onCreate; null before the first show, which is what applyTitle and
     * applyProgress test to decide whether to buffer.
     */
    private TextView titleView;
    private TextView progressTextView;
    private ProgressBar progressBar;

    @Keep
    public DownloadDialog(Context context) {
        super(context, R.style.jaltalor_dialog_updater);
    }

    /**
     * Values set before the views exist, replayed by onCreate.
     */
    private String pendingTitle;
    private int pendingProgress;
    private String pendingProgressText;

    /**
     * Uses the largest 1024-based unit the size reaches: two decimals for GB and MB, none for KB,
     * the raw count for bytes; e.g. 1572864 gives 1.50 MB and 1023 gives 1023 B.
     */
    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f GB", (float) size / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            float num = (float) size / (1024 * 1024);
            return String.format(num > 100 ? "%.2f MB" : "%.2f MB", num);
        } else if (size >= 1024) {
            float num = (float) size / 1024;
            return String.format(num > 100 ? "%.0f KB" : "%.0f KB", num);
        } else {
            return String.format(Locale.ENGLISH, "%d B", size);
        }
    }

    @Override
    public void updateProgress(int progress, int totalSize) {
        int intProgress;
        if (totalSize > 0) {
            // Per-mille of the total; e.g. 512 of 2048 gives 0.25 × 1000 = 250, and the float
            // division keeps the fraction from truncating to 0.
            intProgress = (int) (((float) progress / (float) totalSize) * 1000);
        } else {
            // An unknown or zero total shows an empty bar and "0 B/0 B" instead of dividing by
            // zero.
            intProgress = 0;
            progress = 0;
            totalSize = 0;
        }
        String progressText = String.format("%s/%s", formatSize(progress), formatSize(totalSize));
        applyProgress(intProgress, progressText);
    }

    @Override
    public void dismissProgress() {
        // Nothing to close if the dialog was never shown or is already gone.
        if (!isShowing()) {
            return;
        }
        UpdateUtils.closeDialogSafe(this);
    }

    @Override
    public void showProgress() {
        show();
        // show() has already run onCreate on first display, so the title normally goes straight to
        // the view.
        applyTitle("正在下载");
    }

    @Override
    public void onDownloadFailed(String error) {
        // A failure after the dialog has closed shows no tip; the error text itself is never
        // displayed.
        if (!isShowing()) {
            return;
        }
        UpdateUtils.closeDialogSafe(this);
        ApkUpdateHelper.showTip(getContext(), R.string.jaltalor_updater_tip_download_failure);
    }

    public void applyProgress(int intProgress, String progressText) {
        if (progressBar == null || progressTextView == null) {
            pendingProgress = intProgress;
            pendingProgressText = progressText;
        } else {
            progressBar.setProgress(intProgress);
            progressTextView.setText(progressText);
        }
    }

    public void applyTitle(String title) {
        if (titleView == null) {
            pendingTitle = title;
        } else {
            titleView.setText(title);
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
            applyTitle(pendingTitle);
        }

        // A pending progress of 0 with no text means nothing was buffered, so the bar keeps its
        // layout default.
        if (pendingProgress > 0 || pendingProgressText != null) {
            applyProgress(pendingProgress, pendingProgressText);
        }
    }

}
