/*
 * Extends AlertDialog2 with a fixed layout, a fixed message and two labelled buttons, plus an
 * extra btn_get_freeflow button whose visibility callers toggle. A generic data slot lets the
 * caller attach a value and read it back when a click arrives. The builder chooses one of two
 * message resources from its scene and makes the dialog non-cancelable.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.miroria.pad.tingkid.R;

/**
 * 移动网络下的提醒弹窗
 */
public class DataUsageAuthDialog<T> extends AlertDialog2 {

    private T data;

    /**
     * Kept apart from the view, so a value set before the view exists is applied later in
     * onViewCreated.
     */
    private boolean freeflowVisible = false;

    private void updateFreeflowVisibility() {
        getView().findViewById(R.id.btn_get_freeflow).setVisibility(freeflowVisible ? View.VISIBLE : View.GONE);
    }

    public T getData() {
        return data;
    }

    /**
     * Before the view exists only the flag is stored; afterwards the change takes effect at once.
     */
    public void setFreeflowVisible(boolean visible) {
        this.freeflowVisible=  visible;
        if (getView() == null) {
            return;
        }
        updateFreeflowVisibility();
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.btn_get_freeflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra button reports BUTTON_NEUTRAL, the same constant the base class
                // dispatches for button_neutral.
                dispatchDialogClick(DialogInterface.BUTTON_NEUTRAL);
                DataUsageAuthDialog.this.dismiss();
            }
        });
        // Applies any visibility set before the view was created.
        updateFreeflowVisibility();
    }

    public static class DataUsageAuthDialogBuilder {
        private AuthScene scene = AuthScene.PLAYING;
        Bundle args = new Bundle();

        /**
         * Each call overwrites the layout, button and message keys, then makes the dialog
         * non-cancelable. Scene PLAYING, the default, selects tips_mobile_data_auth, and any other
         * scene selects tips_mobile_download_auth.
         */
        void applyTo(DataUsageAuthDialog dialog) {
            args.putInt(ARG_LAYOUT, R.layout.dialog_data_usage_auth);
            args.putInt(ARG_NEGATIVE_BUTTON, R.string.lbl_allow_always);
            args.putInt(ARG_POSITIVE_BUTTON, R.string.lbl_allow_this_time);
            args.putInt(ARG_MESSAGE, scene == AuthScene.PLAYING ? R.string.tips_mobile_data_auth : R.string.tips_mobile_download_auth) ;
            dialog.applyArguments(args);
            dialog.setCancelable(false);
        }

        public DataUsageAuthDialog build() {
            DataUsageAuthDialog dialog = new DataUsageAuthDialog();
            applyTo(dialog);
            return dialog;
        }

        public DataUsageAuthDialogBuilder setScene(AuthScene scene) {
            this.scene = scene;
            return this;
        }

        public enum AuthScene {
            PLAYING, DOWNLOAD
        }
    }
}
