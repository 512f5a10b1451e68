/*
 * Reads the submitted spelling data and a preformatted time string from the arguments and counts
 * the right answers. It then shows a non-cancelable summary whose single button asks a hosting
 * PracticeWordActivity to return its result.
 */
package com.velvalix.frame.diandu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvalix.frame.diandu.activity.PracticeWordActivity;
import com.velvalix.frame.diandu.bean.Spelldata;
import com.velvalix.frame.diandu.bean.WordPracticeSubmitData;

/**
 * Result of a finished spelling run: words right out of all, and the time taken (arguments
 * "submitData" and "time"). Closing it returns the results to the caller of the practice.
 */
public class ResultDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // Requires arguments set before showing; getSerializable returns null if "submitData" is
        // absent, and the counts then stay 0/0.
        WordPracticeSubmitData data = (WordPracticeSubmitData) getArguments().getSerializable("submitData");
        String time = getArguments().getString("time");
        int right = 0;
        int total = 0;
        if (data != null && data.getSpell_datas() != null) {
            for (Spelldata spelldata : data.getSpell_datas()) {
                // Null entries are skipped and counted in neither total nor right.
                if (spelldata == null) {
                    continue;
                }
                total++;
                // Only flag 1 counts as right. For example, flags 1, 0, 1 give "答对 2/3".
                if (spelldata.getFlag() == 1) {
                    right++;
                }
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("拼写完成")
                .setMessage("答对 " + right + "/" + total + " 个，用时 " + time)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With any other host activity, the button only closes the dialog.
                        if (getActivity() instanceof PracticeWordActivity) {
                            ((PracticeWordActivity) getActivity()).returnResult();
                        }
                    }
                })
                .create();
    }
}
