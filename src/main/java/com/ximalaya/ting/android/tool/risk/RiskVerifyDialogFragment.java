/*
 * Shows a risk verification web page in a fixed-size dialog that the user can close only through
 * its close button. newInstance stores the page URL in the arguments, and onCreate reads it back.
 * onCreateDialog sizes the window from the shorter screen side, and onCreateView sizes the web
 * view from the same values. onActivityCreated loads the page, first setting a signed cookie when
 * a device provider is configured. A result listener set before the view is made is wired to the
 * web view through DialogVerifyCallback, and the close button reports a cancel to it as failure
 * code 2.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RiskVerifyDialogFragment extends RickVerifyBaseDialogFragment implements View.OnClickListener {

    public interface VerifyResultListener {
        void onSuccess(String result);

        void onFail(int code, String msg);
    }

    public static RiskVerifyDialogFragment newInstance(String url) {
        RiskVerifyDialogFragment fragment = new RiskVerifyDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the URL survives the fragment being recreated.
        args.putString("ricky_verify_load_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private RiskVerifyWebView webView;
    private ImageView closeButton;

    private int contentWidth;
    private int contentHeight;

    private String url;

    /**
     * Not kept in the arguments, so a recreated fragment has none. It must be set before
     * onCreateView for the web view callback to be installed.
     */
    VerifyResultListener resultListener;

    public void setResultListener(VerifyResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("ricky_verify_load_url");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) return null;
        /*触摸不消失*/
        dialog.setCanceledOnTouchOutside(false);
        /*去掉Dialog默认的Title*/
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();

            // Both sizes come from the shorter screen side. At 1080x1920 px with 20dp giving 60
            // px, contentWidth is 1080 - 60 - 60 = 960 and contentHeight is 1080.
            int mainSide = Math.min(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));

            int dialogPadding = ScreenUtils.dp2px(getActivity(), 20.0F);

            contentWidth = mainSide - dialogPadding - dialogPadding;
            contentHeight = mainSide;

            lp.width = contentWidth;/*设置Dialog宽度*/
            // The window is 12dp taller than contentHeight and the web view 12dp shorter: 1116 and
            // 1044 px in that example at density 3. This leaves 24dp above the bottom-aligned web
            // view.
            lp.height = contentHeight + ScreenUtils.dp2px(getActivity(), 12.0F);/*设置Dialog高度*/
            // Overrides the bottom gravity set on the window above, so the dialog opens centered.
            lp.gravity = Gravity.CENTER;/*居中弹出*/
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.risk_verify_transparent);
            window.setWindowAnimations(R.style.risk_verify_dialog_push_in_out);
        }
        // Together with setCanceledOnTouchOutside(false), neither back presses nor outside taps
        // close the dialog, leaving the close button as the user's only way out.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.risk_verify_fragment_dialog, container, false);

        webView = view.findViewById(R.id.risk_verify_webview);
        // The cast needs the web view's parent in the layout to be a RelativeLayout. contentWidth
        // and contentHeight are already set, because DialogFragment creates the dialog before it
        // inflates the view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight - ScreenUtils.dp2px(getActivity(), 12.0F);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The callback is installed only if a listener was set before this point.
        if (resultListener != null) {
            webView.setWebVerifyCallback(new DialogVerifyCallback(this));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the view exists, so webView is set.
        loadVerifyPage();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.risk_verify_iv_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.risk_verify_iv_close) {
            if (resultListener != null) {
                // Code 2 with the cancel message is reported before the dialog closes.
                resultListener.onFail(2, "用户取消");
            }
            dismiss();
        }
    }

    private void loadVerifyPage() {
        if (webView != null && !TextUtils.isEmpty(this.url)) {
            // Without a config or device provider the page still loads, only with no cookie set.
            RiskConfig config = RiskVerifyManager.getInstance().getConfig();
            if (config != null && config.deviceProvider != null) {
                String cookie = config.deviceProvider.signUrl(url);
                // signUrl must not return null here. Every occurrence of that domain text is
                // removed before the cookie is set.
                cookie = cookie.replace(".sample-media.example", "");
                webView.setCookies(cookie);
            }
            webView.loadVerifyUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // webView is null if the view was never created, so the destroy call is skipped then.
            webView.destroyWebView();
        }
    }
}
