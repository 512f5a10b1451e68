/*
 * Shows a login QR code inside LoginActivity. initViews configures the QR view for login, with a
 * listener that finishes the host activity when the page completes. onActivityCreated starts the
 * view's observation with this fragment and registers a refresher as the activity's agreement
 * callback, and onDestroyView releases the view and clears that callback. The refresher sets the
 * QR tip according to the agreement box, then lets the view send any pending request.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.trace.TraceEventId;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.miroria.pad.tingkid.R;

public class QrCodeLoginFragment extends Fragment {
    private QRCodeView qrCodeView;

    private void initViews(View contentView) {
        qrCodeView = contentView.findViewById(R.id.qr_code_view);
        qrCodeView.setPayParams(QRCodeView.PayType.Login, null, 0);
        qrCodeView.setQrCodeListener(new QRCodeView.QrCodeListener() {
            @Override
            public void doPageFinish(boolean isSuccess, QRCodeView.PayType payType) {
                if (!isSuccess) {
                    TraceReporter.report(TraceEventId.LOGIN_DONE_METHOD, "qrcode");
                    LoginActivity.saveLoginInfo(10);
                    MainActivity.needsPlayerRestore = true;
                }
                // Whatever the result, a LoginActivity host is finished.
                if (getActivity() instanceof LoginActivity) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before this callback, so qrCodeView is already assigned here.
        qrCodeView.observe(this);
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setAgreementCallback(qrCodeRefresher);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_qrcode, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        qrCodeView.release();
        // Clearing the callback stops LoginActivity from running the refresher against a released
        // view.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setAgreementCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * 刷新二维码
     * 若用户未勾选协议，需要提示先勾选
     */
    private Runnable qrCodeRefresher = new Runnable() {
        @Override
        public void run() {
            // Returns early when the fragment is detached or the view was never created.
            if (getContext() == null || qrCodeView == null) {
                return;
            }
            // An unchecked agreement shows the prompt as the default tip. A checked one passes
            // null, and the pending request is retried in both cases.
            if (getActivity() instanceof LoginActivity
                    && !((LoginActivity) getActivity()).isAgreementChecked()) {
                qrCodeView.setDefaultQrCodeTip(getContext().getString(R.string.tips_check_agreement));
            } else {
                qrCodeView.setDefaultQrCodeTip(null);
            }
            qrCodeView.requestIfPending();
        }
    };

}
