package com.ximalaya.ting.kid.widget.popup;

import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.CopyrightChecker;

public class AlbumPaymentQrCodePopupWindow {
    private final BaseActivity activity;
    /**
     * Static, so setting it from any instance replaces it for every instance.
     * clearPaymentSuccessListener is the way to release a listener that should stop receiving
     * events.
     */
    public static OnPaymentSuccessListener paymentSuccessListener;
    public static OnPaymentListener paymentListener;

    private final AlbumPaymentInfo paymentInfo;

    public interface OnPaymentSuccessListener {
        void onPaymentSuccess();
    }

    public interface OnPaymentListener {
        void onPayment(ResId resId);
    }

    public void clearPaymentSuccessListener() {
        paymentSuccessListener = null;
    }

    public void setPaymentSuccessListener(OnPaymentSuccessListener l) {
        paymentSuccessListener = l;
    }

    public AlbumPaymentQrCodePopupWindow(BaseActivity baseActivity, ServiceLocator locator, AlbumPaymentInfo paymentInfo) {
        activity = baseActivity;
        this.paymentInfo = paymentInfo;
    }

    public void verifyAlbumThenPay() {
        // A null paymentInfo turns this into a no-op. startAlbumPayment has no such guard, so
        // calling it directly requires a non-null paymentInfo.
        if (paymentInfo == null) return;
        CopyrightChecker.getInstance().checkResource(new ResId(4, paymentInfo.albumId), this::startPayment);
    }

    private void startPayment() {
        startAlbumPayment();
    }

    public void startAlbumPayment() {
        PayDialogActivity.PayInfo payInfo = new PayDialogActivity.PayInfo();
        payInfo.title = paymentInfo.getProductName();
        payInfo.traceValue = "album";
        paymentInfo.getAlbumCover();
        // VIP accounts pay the VIP price and others pay the list price. vipPrice is filled either
        // way, so the dialog receives both figures.
        payInfo.payPrice = AccountManager.getInstance().isVip() ? paymentInfo.getVipPrice() : paymentInfo.getPrice();
        payInfo.vipPrice = paymentInfo.getVipPrice();
        Navigator.openPayDialogForAlbum(activity, QRCodeView.PayType.PayAlbum, String.valueOf(paymentInfo.albumId), payInfo);
    }

    public static void notifyPayment(ResId resId) {
        if (paymentListener != null) {
            paymentListener.onPayment(resId);
        }
    }

    public static void notifyPaymentSuccess() {
        // Logs the current listener, which may be null, before dispatching.
        JaltalorLog.verbose("MQSerivce", "notifyPaymentSuccess()", paymentSuccessListener);
        if (paymentSuccessListener != null) {
            paymentSuccessListener.onPaymentSuccess();
        }
    }

    public boolean isLoginRequired() {
        return false;
    }
}
