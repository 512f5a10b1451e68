/*
 * Offers a VIP-price and a regular-price purchase for an album in a DialogFragment. It is
 * configured only through its Builder, which stores the album and a title string resource in the
 * arguments Bundle. onViewCreated reads those arguments to fill the two price buttons, a
 * play-count tip and the title. Positive and negative clicks are forwarded through
 * dispatchDialogClick and then dismiss the dialog, while close cancels it instead.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.miroria.pad.tingkid.R;

public class AlbumPurchaseDialog extends BaseDialogFragment {
    private Button positiveButton;
    private Button negativeButton;
    private TextView tipsView;
    private TextView titleView;
    /**
     * The one listener is shared by three views; close calls cancel rather than dispatching a
     * button, so listeners see it as a cancellation.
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
        // For example, a landscape screen gets 360dp converted to pixels and a portrait screen
        // gets 280dp.
        return DensityUtil.dpToPx(getContext(), isLandscape() ? 360.0F : 280.0F);
    }

    /**
     * The only route to the real setArguments, because the public override below ignores its
     * input.
     */
    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    @Deprecated
    @Override
    public final void setArguments(Bundle args) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.album_purchase_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);

        positiveButton = view.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(clickListener);

        negativeButton = view.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(clickListener);

        Bundle args = getArguments();
        // Assumes the arguments and the "album" entry exist, since the Builder puts them there.
        AlbumDetail album = (AlbumDetail) args.getSerializable("album");
        AlbumPaymentInfo paymentInfo = album.albumPaymentInfo;
        // Without payment info, both buttons keep their layout text; the VIP label is
        // HTML-formatted, the regular one plain.
        if (null != paymentInfo) {
            positiveButton.setText(Html.fromHtml(getString(R.string.fmt_dlg_payment_vip, VipTextUtils
                    .formatPrice(paymentInfo.getVipPrice()))));
            negativeButton.setText(getString(R.string.fmt_dlg_payment, VipTextUtils
                    .formatPrice(album.albumPaymentInfo.getPrice())));
        }
        tipsView = view.findViewById(R.id.txt_tips);
        // The tip shows the album's play count as formatted by NumberUtils.formatCountCn.
        tipsView.setText(getString(R.string.fmt_listen_with_others_payment, NumberUtils.formatCountCn(album
                .playTimes)));
        titleView = view.findViewById(R.id.txt_title);
        // "title" holds a string resource id, as set by Builder.title.
        titleView.setText(args.getInt("title"));
    }

    /**
     * Collects arguments in one Bundle and hands it to each new dialog through applyArguments.
     */
    public static class Builder {

        Bundle arguments = new Bundle();

        /**
         * Package-private so arguments reach the dialog only through applyArguments.
         */
        void applyTo(AlbumPurchaseDialog dialog) {
            dialog.applyArguments(arguments);
        }

        public AlbumPurchaseDialog.Builder album(AlbumDetail album) {
            arguments.putSerializable("album", album);
            return this;
        }

        public AlbumPurchaseDialog.Builder title(int res) {
            arguments.putInt("title", res);
            return this;
        }

        public AlbumPurchaseDialog build() {
            AlbumPurchaseDialog dialog = new AlbumPurchaseDialog();
            applyTo(dialog);
            return dialog;
        }
    }
}
