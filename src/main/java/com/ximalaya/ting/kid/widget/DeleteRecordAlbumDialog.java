/*
 * Shows a confirmation dialog naming an album, inflated from the dialog_delete_record_album
 * layout. The host may set the title before or after the view exists: setAlbumTitle stores it,
 * bindViews formats it into the info text when the view is created, and a later call reformats it
 * through the view's message queue. Confirm reports BUTTON_POSITIVE through dispatchDialogClick
 * and then dismisses, while cancel only dismisses.
 */
package com.ximalaya.ting.kid.widget;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class DeleteRecordAlbumDialog extends BaseDialogFragment {

    private TextView infoView;
    private Button confirmButton;
    private Button cancelButton;
    private String albumTitle;

    private View.OnClickListener clickListener = v -> onButtonClick(v);

    private void bindViews(View v) {
        confirmButton = v.findViewById(R.id.btn_confirm);
        cancelButton = v.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        infoView = v.findViewById(R.id.tv_info);
        // Back presses and outside taps no longer close the dialog, so only the two buttons can
        // end it.
        setCancelable(false);

        // Uses whatever albumTitle holds when the view is bound; if no title was set yet,
        // String.format writes null into the text.
        infoView.setText(String.format(getString(R.string.del_record_album_title), albumTitle));
    }

    private void onButtonClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_confirm) {
            // Dispatch happens before dismiss, and the cancel branch dispatches nothing, so a
            // listener only ever hears about confirmation.
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    public void setAlbumTitle(String title) {
        this.albumTitle = title;
        if (infoView != null) {
            // Posting queues the text update on the view's thread, so this setter can be called
            // from another thread once the view exists; before that, bindViews picks up the stored
            // title.
            infoView.post(new Runnable() {
                @Override
                public void run() {
                    infoView.setText(String.format(getString(R.string.del_record_album_title), albumTitle));
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the default title bar and makes the window background transparent, so only the
        // inflated layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_delete_record_album, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }
}
