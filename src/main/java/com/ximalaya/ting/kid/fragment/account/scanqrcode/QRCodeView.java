/*
 * Shows a login or payment QR code and reacts to the result. The host sets the pay parameters, pay
 * info and listener, then calls observe with a lifecycle owner. observe subscribes to the view
 * model's QR code, pay result and pay message LiveData and requests a code. The exception is a
 * non-login pay type on a xiaoai device with third-party pay enabled, where payment goes through
 * MiPay instead. The requesting flag drops duplicate requests while one is in flight, and
 * pendingRequest lets a request repeat when the view becomes visible again.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.google.zxing.NotFoundException;
import com.ximalaya.ting.android.pay.basepay.mipay.MIPayOrder;
import com.ximalaya.ting.android.pay.basepay.mipay.MIPayService;
import com.ximalaya.ting.android.pay.basepay.mipay.MIPayServiceLocator;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.ort.ORTPayNotifyHelper;
import com.ximalaya.ting.kid.util.QrCodeUtil;
import com.ximalaya.ting.kid.viewmodel.album.XXMAlbumDetailViewModel;
import com.ximalaya.ting.kid.widget.AutoSwitchVisibilityLayout;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.miroria.pad.tingkid.R;
import com.galnevex.peplearn.bean.PepPaySuccessEvent;

public class QRCodeView extends BaseView {

    private ImageView qrCodeImage;

    private QrCodeLoginViewModel viewModel;

    private AutoSwitchVisibilityLayout statusLayout;

    private TextView statusTip;

    private TextView connectTips;

    /**
     * startMiPay reads this for the price and title, so it must be set before any MiPay path runs.
     */
    private PayDialogActivity.PayInfo payInfo;

    private String[] h5Exts;

    private CharSequence defaultQrCodeTip;

    private String contentId = "";
    private QrCodeListener listener;

    private PayType payType = PayType.Login;

    private int albumType = 0;
    /**
     * The latest resource from the QR code LiveData, kept so refreshStatusTip and getQrCodeUrl can
     * use it later.
     */
    private Resource<LoginQrCodeData.QrCode> qrCodeResource;
    private TextView titleView;
    private XXMAlbumDetailViewModel albumViewModel;

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_qrcode;
    }

    public LiveData<Float> getPriceLiveData() {
        return viewModel.priceLiveData;
    }

    /**
     * True from requestQrCode until the QR code LiveData reports SUCCESS or ERROR, or until the
     * view is hidden. While it is true, further requests are ignored.
     */
    private boolean requesting = false;
    /**
     * Set by the first request and never cleared in this class, so after any request,
     * requestIfPending always tries again.
     */
    private boolean pendingRequest = false;

    /**
     * The view model's code is reset and the connect tips are hidden before a fresh request starts
     * with the current pay parameters, h5 extras and pay info.
     */
    private void requestQrCode() {
        if (requesting) {
            return;
        }
        requesting = true;
        pendingRequest = true;
        viewModel.resetQrCode();
        setConnectTipsVisible(false);
        viewModel.startPayQrCode(payType, contentId, albumType, payInfo, h5Exts);
    }

    private void setConnectTipsVisible(boolean show) {
        if (connectTips == null) {
            return;
        }

        // INVISIBLE rather than GONE, so the hidden tip keeps its space in the layout.
        if (!show) {
            connectTips.setVisibility(View.INVISIBLE);
        } else {
            connectTips.setVisibility(View.VISIBLE);
        }
    }

    public void requestIfPending() {
        if (!pendingRequest) {
            return;
        }

        requestQrCode();
    }

    /**
     * Only stores the values; they take effect on the next request or MiPay attempt, so call this
     * before observe.
     */
    public void setPayParams(PayType payType, String contentId, int albumType) {
        this.contentId = contentId;
        this.payType = payType;
        this.albumType = albumType;
    }

    private Observer<Resource<Boolean>> getObserverLoginStatue() {
        return new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(Resource<Boolean> booleanResource) {
                Log.v("MQSerivce", "getObserverLoginStatue onChanged: " + booleanResource);
                if (booleanResource == null) {
                    return;
                }
                // On SUCCESS, a Login flow closes the page with status false, while a payment flow
                // only shows a toast. ERROR shows a load-error tip; LOADING does nothing.
                if (booleanResource.status == Resource.Status.SUCCESS) {
                    if (payType == PayType.Login) {
                        notifyPageFinish(false);
                    } else {
                        ToastUtils.showShortToastById(getContext(), R.string.tip_login_success);
                    }
                }
                if (booleanResource.status == Resource.Status.ERROR) {
                    statusTip.setText(R.string.tip_login_info_load_error);
                    statusLayout.showChild(R.id.login_qrcode_success);
                }
            }
        };
    }

    private void notifyPageFinish(boolean status) {
        if (listener != null) {
            listener.doPageFinish(status, null);
        }
    }

    private Observer<Resource<String>> getObserverPay() {
        return new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> booleanResource) {
                // Every status other than SUCCESS takes the failure branch, which shows the error
                // toast and finishes the page with status true.
                if (booleanResource.status == Resource.Status.SUCCESS) {
                    ToastUtils.showShortToastById(getContext(), R.string.tip_pay_success);
                    handlePaySuccess(payType, contentId, listener);
                } else {
                    ToastUtils.showShortToastById(getContext(), R.string.tip_pay_error);
                    notifyPageFinish(true);
                }
            }
        };
    }

    /**
     * Runs the follow-up for the pay type. VIP types refresh the account state. PEP books post a
     * PepPaySuccessEvent on the default EventBus. ORT reports completion with contentId parsed as
     * a long. Anything else, Login included, notifies album payment success.
     */
    public static void handlePaySuccess(PayType payType, String contentId, QrCodeListener listener) {
        if (payType == PayType.PayVip || payType == PayType.PayContinuousVip) {
            AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
            accountService.refreshAccountState(new TingService.CallbackAdapter<Void>() {
                @Override
                protected void handleSuccess(Void data) {
                    super.handleSuccess(data);
                }
            });
        } else if (payType == PayType.PayPEPBook) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PepPaySuccessEvent());
        } else if (payType == PayType.PayORT) {
            ORTPayNotifyHelper.INSTANCE.notifyPayComplete(DensityUtils.parseLong(contentId));
        } else {
            AlbumPaymentQrCodePopupWindow.notifyPaymentSuccess();
        }

        // The listener is called right away in every case, without waiting for the account refresh
        // to finish.
        if (listener != null) {
            listener.doPageFinish(false, payType);
        }
    }

    private Observer<Resource<LoginQrCodeData.QrCode>> getObserverQrCode() {
        return new Observer<Resource<LoginQrCodeData.QrCode>>() {
            @Override
            public void onChanged(Resource<LoginQrCodeData.QrCode> qrCodeResource) {
                if (qrCodeResource == null) {
                    return;
                }
                // Every non-null resource is cached before the switch. SUCCESS and ERROR clear
                // requesting so a new request can start; LOADING leaves it set.
                QRCodeView.this.qrCodeResource = qrCodeResource;
                switch (qrCodeResource.status) {
                    case SUCCESS:
                        requesting = false;
                        qrCodeImage.setImageBitmap(qrCodeResource.data.getBitmap());
                        statusLayout.showChild(R.id.login_qrcode_success);
                        // A tip set through setDefaultQrCodeTip overrides the text that comes with
                        // the code.
                        statusTip.setText(defaultQrCodeTip == null ? qrCodeResource.data.getText() : defaultQrCodeTip);
                        if (titleView != null) {
                            titleView.setText(qrCodeResource.data.getTitle());
                        }
                        break;
                    case LOADING:
                        statusLayout.showChild(R.id.login_loading);
                        statusTip.setText(R.string.tip_loading_qrcode);
                        break;
                    case ERROR:
                        requesting = false;
                        statusLayout.showChild(R.id.login_qrcode_load_fail);
                        if (!DensityUtils.isNetworkConnected(getContext())) {
                            statusTip.setText(R.string.tip_qrcode_load_error_network);
                        } else {
                            statusTip.setText(R.string.tip_qrcode_load_error);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void observe(LifecycleOwner owner) {
        // The QR code observer is always attached. When MiPay takes over, the method returns
        // early, so the pay observers are not attached and no code is requested.
        viewModel.getQrCodeLiveData().observe(owner, getObserverQrCode());
        if (AppPreferences.getDefault().isOpenThirdPartyPay()) {
            if (tryPayWithMiPay()) {
                return;
            }
        }
        viewModel.getPayResultLiveData().observe(owner, getObserverLoginStatue());
        viewModel.getPayMessageLiveData().observe(owner, getObserverPay());
        requestQrCode();
    }

    public void release() {
        // Login flows and any device other than xiaoai clear the view model. A non-login flow on
        // xiaoai releases the MiPay service instead, and any exception from that is only printed.
        if (payType == PayType.Login || !"xiaoai".equals(DeviceUtils.getDeviceType())) {
            viewModel.onCleared();
        } else {
            try {
                MIPayService payService = MIPayServiceLocator.getService();
                payService.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-applies the tip only when the cached code loaded successfully, so a tip changed after the
     * code arrived can still be shown.
     */
    public void refreshStatusTip() {
        if (qrCodeResource != null && statusTip != null
                && qrCodeResource.status == Resource.Status.SUCCESS && qrCodeResource.data != null) {
            statusTip.setText(defaultQrCodeTip == null ? qrCodeResource.data.getText() : defaultQrCodeTip);
        }
    }

    /**
     * Pays with the current account id, the pay info's price and title, and an empty order
     * callback. If locating the service or paying throws, the view model's QR code is cleared.
     */
    private void startMiPay(String payContentId, int payMode) {
        try {
            MIPayService payService = MIPayServiceLocator.getService();
            String accountId = AccountManager.getInstance().getAccountId();
            payService.pay(accountId, payMode, payContentId, payInfo.payPrice,
                    payInfo.title, new MIPayOrder() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.clearQrCode();
        }
    }

    /**
     * Returns true whenever MiPay is used, which happens only for a non-login pay type on a xiaoai
     * device; the caller then skips the QR request.
     */
    private boolean tryPayWithMiPay() {
        if (payType == PayType.Login) {
            return false;
        }
        if (!"xiaoai".equals(DeviceUtils.getDeviceType())) {
            return false;
        }
        // Map the pay type code to the mi pay mode
        int payMode = -1;
        // PayAlbum has code 5 and gets mode 2; PayVip and PayContinuousVip have code 4 and get
        // mode 6. Codes 10 and 101 match no branch, so the mode stays -1 and is passed on
        // unchanged.
        int code = payType.code;
        if (code == 1) {
            payMode = 1;
        } else if (code == 2 || code == 5) {
            payMode = 2;
        } else if (code == 3) {
            payMode = 3;
        } else if (code == 4) {
            payMode = 6;
        }
        viewModel.resetQrCode();
        JaltalorLog.debug("QRCodeView", "doMIPay: contentId " + contentId);
        // Mode 2 first resolves contentId to an xm album id, and payment starts only from that
        // callback; a failed lookup clears the QR code.
        if (payMode == 2) {
            final int mPayMode = payMode;
            albumViewModel.loadXmAlbumId(contentId, new XXMAlbumDetailViewModel.Navigator() {
                @Override
                public void onFailed() {
                    viewModel.clearQrCode();
                }

                @Override
                public void onXMAlbumId(String xmAlbumId) {
                    JaltalorLog.debug("QRCodeView", "doMIPay: onXMAlbumId: " + xmAlbumId);
                    startMiPay(xmAlbumId, mPayMode);
                }
            });
        } else {
            startMiPay(contentId, payMode);
        }
        return true;
    }

    @Override
    protected void setupViews() {
        // The view model is created directly rather than through a ViewModelProvider, so its
        // onCleared runs only when this view calls it from release or onVisibilityChanged.
        this.viewModel = new QrCodeLoginViewModel(((Application) getContext().getApplicationContext()));
        albumViewModel = new XXMAlbumDetailViewModel();
    }

    @Override
    protected void findViews() {
        qrCodeImage = findViewById(R.id.login_qrcode);
        statusLayout = findViewById(R.id.login_statue);
        statusTip = findViewById(R.id.tv_status_tip);
        connectTips = findViewById(R.id.tv_connect_tips);

        View loadFail = findViewById(R.id.login_qrcode_load_fail);
        loadFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure view retries with MiPay when it applies, otherwise with a
                // new QR request. Unlike observe, this check ignores the third-party pay
                // preference.
                if (tryPayWithMiPay()) {
                    return;
                }
                requestQrCode();
            }
        });
    }

    /**
     * Returns the share URL when the loaded code has one; otherwise it decodes the bitmap back to
     * its text. Returns null when the code is not loaded or decoding finds no QR code.
     */
    public String getQrCodeUrl() {
        if (qrCodeResource == null) return null;
        if (qrCodeResource.status != Resource.Status.SUCCESS) return null;
        if (qrCodeResource.data == null) return null;
        if (qrCodeResource.data.getBitmap() ==null) return null;
        if (!TextUtils.isEmpty(qrCodeResource.data.getWechatShareUrl())) {
            return qrCodeResource.data.getWechatShareUrl();
        }
        Bitmap bitmap = qrCodeResource.data.getBitmap();
        try {
            return QrCodeUtil.decodeQrCode(QrCodeUtil.toBinaryBitmap(bitmap));
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TextView getTvStatusTip() {
        return statusTip;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both branches act on the view model only above API 22. At API 22 and below, showing the
        // view never re-requests and hiding it never clears the view model.
        if (visibility == View.VISIBLE) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestIfPending();
            }
        } else {
            // Cleared on every hide, at any API level, so the next show can start a new request.
            requesting = false;
            if (viewModel != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                viewModel.onCleared();
            }
        }
    }

    /**
     * Passing null switches back to the text from the loaded code. Call refreshStatusTip to apply
     * a change to a code that is already shown.
     */
    public void setDefaultQrCodeTip(CharSequence defaultQrCodeTip) {
        this.defaultQrCodeTip = defaultQrCodeTip;
    }

    public void setH5Exts(String[] h5Exts) {
        this.h5Exts = h5Exts;
    }

    public void setPayInfo(PayDialogActivity.PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setQrCodeListener(QrCodeListener listener) {
        this.listener = listener;
    }

    public void setTvTitle(TextView tvTitle) {
        this.titleView = tvTitle;
    }

    public void hideStatusTip() {
        statusTip.setVisibility(GONE);
    }

    /**
     * code is what tryPayWithMiPay maps to a MiPay mode. PayVip and PayContinuousVip share both
     * type and code, so only enum identity tells them apart.
     */
    public enum PayType {
        Login("login", 0),
        PayVip("buy", 4),
        PayContinuousVip("buy", 4),
        PayAlbum("buy", 5),
        PayORT("buy", 10),
        PayPEPBook("buy", 101),;

        public String type;
        public int code;

        PayType(String type, int code) {
            this.type = type;
            this.code = code;
        }
    }

    /**
     * status is true after a failed payment and false after a successful login or payment. payType
     * is null for both login finishes and payment failures.
     */
    public interface QrCodeListener {
        void doPageFinish(boolean status, PayType payType);
    }
}
