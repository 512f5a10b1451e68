/*
 * Shows an album purchase prompt on a fixed layout, filled from arguments that only the nested
 * builder can set. The builder puts an AlbumDetail and a title resource id into a Bundle and
 * passes it to applyArguments, because the public setArguments override ignores its input. Once
 * the view exists, the album's VIP price goes onto the positive button, its play count into the
 * tips line, and the stored id into the title. The positive and negative ids report through
 * dispatchDialogClick and then dismiss, while the close button cancels the dialog instead.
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

public class AlbumPurchaseDialog2 extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_ALBUM = "album";

    private Button positiveButton;

    private TextView tipsView;
    private TextView titleView;

    /**
     * Each dispatch runs before dismiss, so the listener sees the click while the dialog is still
     * attached. btn_close goes through cancel(), which ends the dialog as a cancellation and
     * reports no button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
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
        // The width is 360dp in landscape and 280dp otherwise, converted to pixels for the current
        // display density.
        return DensityUtil.dpToPx(getContext(), isLandscape() ? 360.0F : 280.0F);
    }

    /**
     * This is the only path that stores arguments, because setArguments below is overridden to do
     * nothing. The builder calls it from applyTo.
     */
    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    @Deprecated
    public final void setArguments(Bundle args) {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.album_purchase_dialog_for_vip, container);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        v.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        positiveButton = v.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(clickListener);

        // Precondition: the builder's setAlbum must have been called. Otherwise album is null and
        // the field access on the next line throws.
        Bundle args = getArguments();
        AlbumDetail album = (AlbumDetail) args.getSerializable(ARG_ALBUM);

        AlbumPaymentInfo albumPaymentInfo = album.albumPaymentInfo;
        // Without payment info, the positive button keeps the text from its layout.
        if (albumPaymentInfo != null) {
            String vipPrice = VipTextUtils.formatPrice(albumPaymentInfo.getVipPrice());
            // The formatted resource is parsed as HTML, so markup in the string can style the
            // inserted price.
            positiveButton.setText(Html.fromHtml(getString(R.string.fmt_dlg_payment_vip_2, vipPrice)));
        }

        tipsView = v.findViewById(R.id.txt_tips);
        tipsView.setText(getString(
                R.string.fmt_listen_with_others_payment,
                NumberUtils.formatCountCn(album.playTimes))
        );
        titleView = v.findViewById(R.id.txt_title);
        // Precondition: setTitle must have been called. getInt falls back to 0 when the key is
        // absent, and 0 is not a string resource id.
        titleView.setText(args.getInt(ARG_TITLE));
    }


    /**
     * Collects the album and title id in one Bundle. build() creates a new dialog and passes the
     * Bundle through applyArguments, and each setter returns the builder so calls can be chained.
     */
    public static class AlbumPurchaseDialogBuilder {

        Bundle args = new Bundle();

        void applyTo(AlbumPurchaseDialog2 dialog) {
            dialog.applyArguments(args);

        }

        public AlbumPurchaseDialog2 build() {
            AlbumPurchaseDialog2 dialog = new AlbumPurchaseDialog2();
            applyTo(dialog);
            return dialog;
        }

        public AlbumPurchaseDialogBuilder setAlbum(AlbumDetail album) {
            args.putSerializable(ARG_ALBUM, album);
            return this;
        }

        public AlbumPurchaseDialogBuilder setTitle(int titleId) {
            args.putInt(ARG_TITLE, titleId);
            return this;
        }
    }
}
