/*
 * Prompts a VIP purchase for an album, showing its name, cover, a play-count line and a tips
 * string resource. The Builder writes the album and tips into the arguments. setButtonText and
 * bindAlbum may be called before or after the view exists: they store their values in fields and
 * update views only once created, and onViewCreated applies the stored values. Positive and
 * negative clicks dispatch and then dismiss, while close cancels the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.Context;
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

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.miroria.pad.tingkid.R;

public class VipPurchaseDialog extends BaseDialogFragment {

    private Button positiveButton;
    /**
     * Kept so that a label set before the view exists is applied in onViewCreated.
     */
    private String buttonText;
    /**
     * Assigned in onViewCreated and reused by bindAlbum when the album changes after creation.
     */
    private String descFormat;
    private ImageView coverView;
    private TextView nameView;
    private TextView tipsView;
    private TextView descView;
    /**
     * Set by bindAlbum; when present it takes precedence over the "album" argument.
     */
    private Album album;
    /**
     * Shared by close, positive and negative; close uses cancel, so no button click is dispatched
     * for it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_positive) {
                dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
                dismiss();

            } else if (id == R.id.button_negative) {
                dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            } else if (id == R.id.btn_close) {
                getDialog().cancel();
            }
        }
    };

    @Override
    protected int getDialogWidth() {
        return DensityUtil.dpToPx(getContext(), isLandscape() ? 360.0F : 280.0F);
    }

    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    @Deprecated
    @Override
    public final void setArguments(Bundle args) {
    }

    /**
     * Safe to call at any time: the label is stored and also written at once if the button already
     * exists.
     */
    public void setButtonText(String text) {
        this.buttonText = text;
        if (null != positiveButton) {
            positiveButton.setText(text);
        }
    }

    /**
     * A null nameView means the view is not created yet, so the album is only stored and
     * onViewCreated shows it later.
     */
    public void bindAlbum(Album album) {
        this.album = album;
        if (null == nameView) {
            return;
        }
        nameView.setText(album.name);
        // descFormat is set in onViewCreated before nameView can be non-null here, so it is ready
        // when this line runs.
        descView.setText(String.format(descFormat, NumberUtils.formatCountCn(album.playTimes)));
        loadCover(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.vip_purchase_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        positiveButton = view.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(clickListener);
        // If setButtonText was never called this passes null, and the button shows empty text.
        positiveButton.setText(buttonText);

        Bundle args = getArguments();
        // For example, bindAlbum(a) before showing makes a win over the Builder's album; otherwise
        // the argument is used.
        Album album = this.album != null ? this.album : (Album) args.getSerializable("album");
        nameView = view.findViewById(R.id.txt_name);
        descView = view.findViewById(R.id.txt_desc);
        tipsView = view.findViewById(R.id.txt_tips);
        coverView = view.findViewById(R.id.img_cover);

        nameView.setText(album.name);
        // "tips" is the string resource id stored by Builder.tips.
        tipsView.setText(args.getInt("tips"));
        // Must be assigned before the format call below and before any later bindAlbum.
        descFormat = getString(R.string.fmt_listen_with_others);
        descView.setText(String.format(descFormat, NumberUtils.formatCountCn(album.playTimes)));
        loadCover(album);
    }

    /**
     * Returns early when the fragment has no context; the application context is used for loading,
     * and an empty cover URL leaves the layout's image as it is.
     */
    private void loadCover(Album album) {
        if (null == getContext()) {
            return;
        }
        Context context = getContext().getApplicationContext();
        if (!TextUtils.isEmpty(album.coverImageUrl)) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forContext(context);
            builder.setUrl(album.coverImageUrl);
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(coverView);
        }
    }

    /**
     * Builds the dialog by filling one arguments Bundle with the album and the tips resource and
     * passing it through applyArguments.
     */
    public static class Builder {

        Bundle arguments = new Bundle();

        void applyTo(VipPurchaseDialog dialog) {
            dialog.applyArguments(arguments);
        }

        public VipPurchaseDialog.Builder album(Album album) {
            arguments.putSerializable("album", album);
            return this;
        }

        public VipPurchaseDialog.Builder tips(int res) {
            arguments.putInt("tips", res);
            return this;
        }

        public VipPurchaseDialog build() {
            VipPurchaseDialog dialog = new VipPurchaseDialog();
            applyTo(dialog);
            return dialog;
        }
    }
}
