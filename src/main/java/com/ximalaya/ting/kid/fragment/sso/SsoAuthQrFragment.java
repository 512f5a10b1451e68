/*
 * Confirms a device login from a scanned QR code. The URL arrives in the fragment arguments, and
 * the screen closes itself at once if the URL is missing or empty. It shows the app icon, the app
 * name and two fixed permission entries. On confirm, it parses the URL as a deep link and asks the
 * passport service to verify it. Every outcome of the confirm path, whether unparseable link,
 * success or error, shows a toast and closes the screen.
 */
package com.ximalaya.ting.kid.fragment.sso;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.DeepLinkParser;
import com.ximalaya.ting.kid.widget.SsoScopeView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备扫码授权页面
 */

public class SsoAuthQrFragment extends SlideTitleFragment {

    private String qrUrl;

    private TextView titleCancelView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cancel view is matched by identity, while the confirm button is matched by its
            // id.
            if (v == titleCancelView) {
                popBack2();
            } else if (v.getId() == R.id.btn_confirm) {
                confirmQrLogin();
            }
        }
    };

    private SsoScopeInfo createScopeInfo(String scope, String scopeDesc) {
        SsoScopeInfo scopeInfo = new SsoScopeInfo();
        scopeInfo.setScope(scope);
        scopeInfo.setScopeDesc(scopeDesc);
        return scopeInfo;
    }

    private void confirmQrLogin() {
        // A link that does not parse shows a fixed toast and closes the screen without calling the
        // service.
        DeepLinkParser.DeepLink deepLink = DeepLinkParser.parseDeepLink(qrUrl);
        if (deepLink == null) {
            showToast2("无法识别的二维码");
            popBack2();
            return;
        }
        showLoadingDialog();
        // The service gets the URL from the parsed link, not the raw scanned string.
        getPassportService().verifyQRCode(deepLink.getUrl(), new IDataCallBackUseLogin<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoadingDialog();
                showToastFromRes(R.string.t_oauth_login_success);
                popBack2();
            }

            @Override
            public void onError(int code, String message) {
                Logger2.log(logTag, "verifyQRCode code=" + code + ", message=" + message);
                // Prefers the server's message and falls back to the generic failure string when
                // that message is empty.
                if (TextUtils.isEmpty(message)) {
                    showToastFromRes(R.string.t_oauth_login_failure);
                } else {
                    showToast2(message);
                }
                dismissLoadingDialog();
                popBack2();
            }
        });
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qrUrl = getArguments().getString("key_url");
        }
        // A missing argument leaves the URL null, which counts as empty here, so the screen closes
        // before any view is built.
        if (TextUtils.isEmpty(qrUrl)) {
            popBackNow();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_sso_auth_for_qr;
    }

    @Override
    protected int getLeftIconRes() {
        return -1;
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Swiping is turned off, so the screen can only be left through the cancel view or a
        // confirm result.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleCancelView = (TextView) getLayoutInflater().inflate(R.layout.view_title_cancel, null);
        titleCancelView.setOnClickListener(clickListener);
        setLeftExtraView(titleCancelView);

        findChild(R.id.btn_confirm).setOnClickListener(clickListener);

        ImageView iconView = findChild(R.id.img_icon);
        TextView nameView = findChild(R.id.txt_name);
        SsoScopeView scopeView = findChild(R.id.scope_view);

        nameView.setText(R.string.app_name);
        GlideRequestBuilder<Drawable> glideRequestBuilder =
                GlideRequestFactory.withFragment(this)
                        .load(R.mipmap.ic_launcher);
        // Rounds the launcher icon's corners using a radius of 20 dp converted to pixels for this
        // device.
        glideRequestBuilder.transformBitmap(new RoundedCorners(ScreenUtils.dpToPx(requireContext(),20f)));
        glideRequestBuilder.into(iconView);

        List<SsoScopeInfo> scopes = new ArrayList<>();
        // Each entry uses the same text for both its scope and its description.
        scopes.add(createScopeInfo("获取你的登录状态", "获取你的登录状态"));
        scopes.add(createScopeInfo("访问你的基础资料", "访问你的基础资料"));
        scopeView.setData(scopes);

    }

}
