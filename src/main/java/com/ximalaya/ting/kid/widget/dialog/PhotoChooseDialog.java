/*
 * A two-option sheet for picking a photo source: tapping album or camera forwards the choice to
 * OnBtnClickListener, and the dialog closes after either tap.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

public class PhotoChooseDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView albumView;
    private TextView cameraView;
    private OnBtnClickListener listener;

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Views are told apart by id; with no listener set, the tap only closes the dialog.
        if (id == R.id.tv_album) {

            if (listener != null) {
                listener.openAlbum();
            }

        } else if (id == R.id.tv_camera) {

            if (listener != null) {
                listener.openCamera();
            }

        }

        // Runs for every click, whether or not a listener is set.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached to the container, because the dialog fragment attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.dialog_photo, container, false);

        albumView = view.findViewById(R.id.tv_album);
        cameraView = view.findViewById(R.id.tv_camera);

        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);

        return view;
    }

    public interface OnBtnClickListener {
        void openCamera();
        void openAlbum();
    }

}
