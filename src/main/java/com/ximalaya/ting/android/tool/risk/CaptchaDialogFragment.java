/*
 * Shows a full-screen dialog whose WebView loads a captcha page and reports its result. The URL
 * travels through the fragment arguments: newInstance stores it, onCreate reads it, onCreateView
 * attaches a CaptchaWebViewHelper, and onActivityCreated sets cookies and loads the page. A
 * success, a page error or the close button each reach the VerifyListener with a token or an error
 * code, and then the dialog is dismissed. setVerifyListener must be called before the view is
 * created, because the helper's listener is wired only if one is present at that point.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 验证码弹框
 */
public class CaptchaDialogFragment extends SafeDialogFragment implements View.OnClickListener {

    public interface VerifyListener {
        void onSuccess(String token);

        void onFail(int errCode, String errMsg);
    }

    private VerifyListener listener;
    private String loadUrl;
    private CaptchaWebViewHelper webController;
    private ImageView closeButton;

    public static CaptchaDialogFragment newInstance(String loadUrl) {
        CaptchaDialogFragment dialogFragment = new CaptchaDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("risk_verify_load_url", loadUrl);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Does nothing until onCreateView has made the helper and a URL is set. Cookies are set before
     * loadUrl; without a config or a device provider, the page loads with no cookies set.
     */
    private void loadCaptcha() {
        if (webController != null && !TextUtils.isEmpty(loadUrl)) {
            RiskConfig config = RiskVerifyManager.getInstance().getConfig();
            if (config != null && config.deviceProvider != null) {
                String signedUrl = config.deviceProvider.signUrl(loadUrl).replace(".vendor.example", "");
                webController.setCookies(signedUrl);
            }
            webController.loadUrl(loadUrl);
        }
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.listener = verifyListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.risk_verify_iv_close) {
            if (listener != null) {
                // Code 2 marks a cancel by the user; page errors from the web helper arrive as
                // code 1.
                listener.onFail(2, "用户取消");
            }
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            loadUrl = argument.getString("risk_verify_load_url");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            return null;
        }
        // Together with setCancelable(false), this means neither an outside touch nor the back key
        // closes the dialog, so the close button is the user's way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is sized to the whole screen with a transparent background, which leaves
            // all visible layout to the inflated view.
            params.width = ScreenUtils.getScreenWidth(getContext());
            params.height = ScreenUtils.getScreenHeight(getContext());
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.color.risk_verify_transparent);
            window.setWindowAnimations(R.style.risk_verify_dialog_push_in_out);
        }
        setCancelable(false);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.risk_verify_fragment_dialog, container, false);
        WebView mWebView = (WebView) view.findViewById(R.id.risk_verify_webview);
        webController = new CaptchaWebViewHelper();
        webController.attachWebView(mWebView);

        // The outer listener is checked again inside the callbacks because setVerifyListener may
        // change it later. Each result dismisses the dialog after notifying.
        if (listener != null) {
            webController.setListener(new CaptchaWebViewHelper.CaptchaListener() {
                @Override
                public void onError(String errMsg) {

                    if (listener != null) {
                        listener.onFail(1, errMsg);
                    }

                    dismiss();
                }

                @Override
                public void onSuccess(String token) {

                    if (listener != null) {
                        listener.onSuccess(token);
                    }

                    dismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (webController != null) {
            webController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = (ImageView) view.findViewById(R.id.risk_verify_iv_close);
        closeButton.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Places the close button 68 dp above the top of a centred square as wide as the screen.
        // Example: 1080x1920 at density 3 gives (1920-1080)/2 - 204 = 216 px.
        int topMargin = (screenHeight - screenWidth) / 2 - ScreenUtils.dp2px(getActivity(), (float) 68);
        // Landscape example: 1920x1080 gives 840/2 - 840/4 = 210 px.
        if (screenWidth > screenHeight) {
            // 横屏时，关闭按钮位置特殊处理
            topMargin = (screenWidth - screenHeight) / 2 - (screenWidth - screenHeight) / 4;
        }

        params.topMargin = topMargin;
        closeButton.setLayoutParams(params);
    }
}
