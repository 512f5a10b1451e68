/*
 * Purchase prompt whose name, tips, description, button text and cover are set through chainable
 * setters. The setters only store values. refreshViews copies the non-empty ones into the views,
 * and onViewCreated calls it right after binding, so values set before display still appear. After
 * the dialog is shown, callers must call refreshViews themselves to push changes. Positive and
 * negative report through dispatchDialogClick and dismiss, while the close button cancels the
 * dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

/**
 * 购买时的对话框
 */
public class PurchaseDialog extends BaseDialogFragment {

    private TextView descView;
    private TextView tipsView;
    private TextView nameView;
    private ImageView coverView;

    private Button positiveButton;

    /**
     * Pending values waiting to be applied; a null or empty one leaves whatever the layout already
     * shows.
     */
    private CharSequence descText;
    private CharSequence positiveText;
    private String tipsText;
    private String nameText;
    private String coverUrl;

    private View.OnClickListener clickListener = (View v) -> onButtonClick(v);

    private void onButtonClick(View view) {
        final int id = view.getId();
        if (id == R.id.button_positive) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
            dismiss();
        } else if (id == R.id.button_negative) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        } else if (id == R.id.btn_close) {
            // cancel() ends the dialog as a cancellation, without a button dispatch.
            getDialog().cancel();
        }
    }

    @Override
    protected int getDialogWidth() {
        // Landscape uses a fixed 360dp. Portrait uses the full screen width minus dialog_edge_fix;
        // for example, 1080px minus a 48px dimension gives 1032px.
        if (isLandscape()) {
            return ScreenUtils.dpToPx(getContext(), 360.0F);
        } else {
            return getResources().getDisplayMetrics().widthPixels -
                    getResources().getDimensionPixelSize(R.dimen.dialog_edge_fix);
        }
    }

    /**
     * Setters never touch views, so call refreshViews after changing values on a dialog that is
     * already shown.
     */
    public PurchaseDialog setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public PurchaseDialog setDescText(CharSequence descText) {
        this.descText = descText;
        return this;
    }

    public PurchaseDialog setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public PurchaseDialog setTipsText(String tipsText) {
        this.tipsText = tipsText;
        return this;
    }

    public PurchaseDialog setNameText(String nameText) {
        this.nameText = nameText;
        return this;
    }

    public void refreshViews() {
        // nameView is assigned in onViewCreated along with the other views, so null means the
        // views do not exist yet. The values stay pending until then.
        if (nameView == null) {
            return;
        }
        // Only non-empty values are applied, so an empty string cannot clear text that is already
        // shown.
        if (!TextUtils.isEmpty(nameText)) {
            nameView.setText(nameText);
        }
        if (!TextUtils.isEmpty(tipsText)) {
            tipsView.setText(tipsText);
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            // Loads the cover URL into coverView and shows bg_place_holder while the image loads.
            GlideImageLoader.GlideBuild build = GlideImageLoader.forView(coverView);
            build.setUrl(coverUrl);
            build.placeholder(R.drawable.bg_place_holder);
            build.into(coverView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_purchase, container);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        v.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        positiveButton = v.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(clickListener);

        nameView = v.findViewById(R.id.txt_name);
        descView = v.findViewById(R.id.txt_desc);
        tipsView = v.findViewById(R.id.txt_tips);
        coverView = v.findViewById(R.id.img_cover);
        refreshViews();
    }
}
