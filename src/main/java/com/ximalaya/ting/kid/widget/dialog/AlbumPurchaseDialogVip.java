/*
 * Shows a dialog offering an album at its VIP price, with the album and a title string resource
 * passed in through a builder. The builder puts both into a Bundle under the keys "album" and
 * "title" and hands it to applyArguments, which goes around the overridden setArguments.
 * onViewCreated reads the same keys back to fill the confirm button, the play-count line and the
 * title. The confirm button and one other view share a single click listener object that is built
 * with a reference to this dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;

public class AlbumPurchaseDialogVip extends BaseDialogFragment {

    private Button confirmButton;
    private TextView playTimesText;
    private TextView titleText;

    /**
     * Collects the dialog's arguments in a Bundle; setAlbum and setTitle return the builder so
     * calls can be chained before build.
     */
    public static class AlbumPurchaseDialogVipBuilder {

        Bundle args;

        public AlbumPurchaseDialogVipBuilder() {
            args = new Bundle();
        }

        void apply(AlbumPurchaseDialogVip dialog) {
            dialog.applyArguments(args);
        }

        public AlbumPurchaseDialogVip build() {
            AlbumPurchaseDialogVip dialog = new AlbumPurchaseDialogVip();
            apply(dialog);
            return dialog;
        }

        public AlbumPurchaseDialogVipBuilder setAlbum(AlbumDetail albumDetail) {
            args.putSerializable("album", albumDetail);
            return this;
        }

        public AlbumPurchaseDialogVipBuilder setTitle(int title) {
            args.putInt("title", title);
            return this;
        }
    }

    /**
     * Direct calls are ignored, so arguments reach this dialog only through applyArguments, which
     * calls the superclass version.
     */
    @Override
    @Deprecated
    public final void setArguments(Bundle args) {
    }

    protected void applyArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * A single listener instance serves both clickable views and is created when the fragment
     * object is constructed.
     */
    private View.OnClickListener clickListener = new ScreenUtil(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar must be removed before the content is inflated, and the transparent window
        // background lets the layout's own background set the dialog's shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(2131492896, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, once the window exists, and fixes the width at 280 dp converted to
        // pixels while the height wraps the content.
        getDialog().getWindow().setLayout(DensityUtil.dpToPx(getContext(), 280.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(2131296387).setOnClickListener(clickListener);
        confirmButton = (Button) view.findViewById(2131296462);
        confirmButton.setOnClickListener(clickListener);

        Bundle args = getArguments();

        // setAlbum must have been called before build, because the album and its fields are read
        // here without a null check.
        AlbumDetail albumDetail = (AlbumDetail) args.getSerializable("album");
        AlbumPaymentInfo albumPaymentInfo = albumDetail.albumPaymentInfo;
        // An album with no payment info leaves the confirm button showing its layout text.
        if (null != albumPaymentInfo) {
            // The formatted VIP price is inserted into a string resource, and the result is parsed
            // as HTML so that markup in the resource styles the price.
            confirmButton.setText(Html.fromHtml(getString(2131689615,
                    VipTextUtils.formatPrice(albumPaymentInfo.getVipPrice()))));
        }

        playTimesText = (TextView) view.findViewById(2131297306);
        playTimesText.setText(getString(2131689625, NumberUtils.formatCountCn(albumDetail.playTimes)));

        titleText = (TextView) view.findViewById(2131297307);
        // The stored int is used as a string resource id, so the builder's setTitle must be given
        // a real resource id.
        titleText.setText(args.getInt("title"));
    }
}
