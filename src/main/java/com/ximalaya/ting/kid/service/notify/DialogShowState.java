/*
 * Tracks, for the whole process, whether a dialog shown through showDialog is open and when one
 * was last shown or dismissed.
 */
package com.ximalaya.ting.kid.service.notify;

import android.app.Dialog;
import android.content.DialogInterface;

public class DialogShowState {

    private static long lastDialogTime;
    private static boolean dialogShowing;

    /**
     * 指定的时间段内（分钟），有没有弹过窗口
     * @param timeSpan 时间段（分钟）
     * @return true，弹过
     */
    public static boolean isRecentlyShown(int timeSpan) {
        if (lastDialogTime == 0) {
            return false;
        }
        // Counts whole minutes since the last show or dismissal, truncated, and 0 means no dialog
        // was shown yet; with timeSpan 5, 4 min 59 s gives 4 < 5, so it counts as recent, while 5
        // min does not.
        return (System.currentTimeMillis() - lastDialogTime) / (1000 * 60) < timeSpan;
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    public static void showDialog(Dialog dialog) {
        // Dismissal stamps the time again, so the span runs from when the dialog closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                lastDialogTime = System.currentTimeMillis();
            }
        });
        dialog.show();
        dialogShowing = true;
        lastDialogTime = System.currentTimeMillis();
    }
}
