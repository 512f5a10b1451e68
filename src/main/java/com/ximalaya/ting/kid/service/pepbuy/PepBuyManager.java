/*
 * Turns reader SDK events into actions: opening a chapter's word practice, opening a book that is
 * checked in the cached grade list, or showing a purchase dialog. loadGrades fills a synchronized
 * grade list that findBook scans, so purchase lookups only find books after a successful load. The
 * dialog is held weakly and reused while it belongs to the event's activity. The dialogShowing
 * flag, cleared by the dismiss listener, keeps show from being called again while the dialog is
 * open.
 */
package com.ximalaya.ting.kid.service.pepbuy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvalix.frame.diandu.PRViewManager;
import com.velvalix.frame.diandu.activity.PracticeWordActivity;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.SdkEvent;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.PepBuyDialog;
import com.galnevex.peplearn.PepLearnManager;
import com.galnevex.peplearn.bean.PepBook;
import com.galnevex.peplearn.bean.PepGrade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PepBuyManager {

    private List<PepGrade> grades;
    /**
     * Held weakly so this manager does not keep a dialog, and with it its activity, alive after
     * the screen goes away.
     */
    private WeakReference<PepBuyDialog> dialogRef;
    /**
     * Set when the dialog is shown and cleared only by onDialogDismissed; a repeat buy event while
     * it is true just updates the dialog's book.
     */
    private boolean dialogShowing;

    public PepBuyManager() {
        grades = Collections.synchronizedList(new ArrayList<PepGrade>());
    }

    public void loadGrades(String gradeId) {
        PepLearnManager.getInstance().fetchGrades(gradeId,
                new PepLearnManager.FetchCallback<List<PepGrade>>() {
                    @Override
                    public void onSuccess(List<PepGrade> result) {
                        // Replaces rather than merges, so the list reflects only the latest
                        // successful fetch.
                        grades.clear();
                        grades.addAll(result);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
    }

    public PepBook findBook(String bookId) {
        if (grades == null) {
            return null;
        }

        for (PepGrade grade : grades) {
            for (PepBook book : grade.getBooks()) {
                // A linear scan over every grade's books where the first id match wins; a null
                // bookId matches nothing because equals(null) is false.
                if (book.getBookId().equals(bookId)) {
                    return book;
                }
            }
        }
        return null;
    }

    public void handleBuyEvent(Context context, SdkEvent sdkEvent) {
        // event type 6: the reader asks to open the practice of the page's chapter
        if (sdkEvent.eventType == 6) {
            // The unit and catalog extras both carry the chapter id, and the current token is
            // added.
            sdkEvent.activity.startActivity(new Intent(sdkEvent.activity, PracticeWordActivity.class)
                    .putExtra("unit_id", sdkEvent.chapterId)
                    .putExtra("catalog_id", sdkEvent.chapterId)
                    .putExtra("token", AppConfig.getToken()));
            return;
        }
        // event type 8: the SDK asks to buy a book
        if (sdkEvent.eventType == 8) {
            Activity activity = sdkEvent.activity;
            PepBook book = findBook(sdkEvent.bookId);
            // A book that is found and marked checked skips the dialog: it opens directly and the
            // SDK activity is finished.
            if (book != null && book.isChecked()) {
                PRViewManager.getInstance().openBook(sdkEvent.activity, book, false);
                sdkEvent.activity.finish();
                return;
            }
            PepBuyDialog dialog;
            if (dialogRef != null && dialogRef.get() != null) {
                dialog = dialogRef.get();
            } else {
                dialog = null;
            }
            // A live dialog created for a different activity is dismissed here and replaced below
            // by one built on the event's activity.
            if (dialog != null && dialog.getContext() != activity) {
                dialog.dismiss();
            }
            if (dialog == null || dialog.getContext() != activity) {
                dialog = new PepBuyDialog(activity);
                dialogRef = new WeakReference<>(dialog);
                dialog.setOnDialogClickListener(book1 -> {
                    // The grade list may not hold the book (nothing loaded): pay for the event's book id.
                    if (book1 == null) {
                        Navigator.openPayment(sdkEvent.bookId, null, null, 0f);
                        return;
                    }
                    Navigator.openPayment(book1.getBookId(), book1.getBookName(), book1.getIconUrl(), 0f);
                });
                dialog.setOnDismissListener(this::onDialogDismissed);
            }
            // Looked up again on each event, so a reused dialog shows the current book; it may be
            // null, which the click listener above handles.
            dialog.setBook(findBook(sdkEvent.bookId));
            if (!dialogShowing) {
                dialogShowing = true;
                dialog.show();
            }
        }
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        dialogShowing = false;
    }
}
