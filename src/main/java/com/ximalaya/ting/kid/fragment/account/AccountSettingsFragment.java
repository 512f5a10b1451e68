/*
 * Shows the signed-in account's phone number and its WeChat, QQ and Weibo bindings, and lets the
 * user change the phone or bind and unbind each third party. The three binding rows all go through
 * toggleThirdPartyBinding, which either starts a bind through the passport service or opens an
 * unbind popup. That popup's confirm button unbinds the id stored in pendingThirdPartyId.
 * refreshBindInfo copies the current account's basic info into basicInfo, which findThirdPartyInfo
 * and isThirdPartyBound then search, so it must run before any binding check. An account listener
 * and a special return-code handler are registered and cleared around the fragment's lifecycle.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.IHandleRequestCode;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.listener.AccountListener;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.widget.popup.UnbindThirdPartyPopupWindow;

import java.lang.ref.WeakReference;

public class AccountSettingsFragment extends UpstairsFragment {

    private TextView phoneText;
    private TextView weixinNameText;
    private TextView qqNameText;
    private TextView weiboNameText;

    /**
     * Basic info stored by the last refreshBindInfo call; every bind-status lookup reads whatever
     * was stored here.
     */
    private Account.BasicInfo basicInfo;

    private AccountListener accountListener = new AccountSettingsAccountListener(this);

    private IDataCallBackUseLogin<BaseResponse> bindCallback = new BindThirdPartyCallback(this);
    private IDataCallBackUseLogin<BaseResponse> unbindCallback = new UnbindThirdPartyCallback(this);

    /**
     * Id of the last tapped binding row; the unbind popup's confirm action sends this id, so it is
     * set before the popup is shown.
     */
    private int pendingThirdPartyId;

    // Third-party ids: 4 = WeChat, 2 = QQ, 1 = Weibo
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_change_phone:
                sendClick(new Event.Item().setItem("change-phone-number"));
                // An account that already has a password opens the reset screen; otherwise the
                // set-password screen opens.
                boolean setPwd = getAccountService().getCurrentAccount().getBasicInfo().setPwd;
                Class<?> cl = setPwd ? ResetPasswordFragment.class : SetPasswordFragment.class;
                startFragment(new Intent(activity, cl));
                break;
            case R.id.btn_bind_weixin:
                sendClick(new Event.Item().setItem("weixin"));
                toggleThirdPartyBinding(4);
                break;
            case R.id.btn_bind_qq:
                sendClick(new Event.Item().setItem("qq"));
                toggleThirdPartyBinding(2);
                break;
            case R.id.btn_bind_weibo:
                sendClick(new Event.Item().setItem("weibo"));
                toggleThirdPartyBinding(1);
                break;
        }
    };

    /**
     * Kept in a field because onResumeView gives the passport service only a weak reference; this
     * strong reference keeps the handler reachable while the fragment exists.
     */
    private IHandleRequestCode requestCodeHandler = new SpecialRetCodeHandler(this);
    private UnbindThirdPartyPopupWindow unbindPopup;
    /**
     * Shared by every showing of the popup; it reads pendingThirdPartyId at click time rather than
     * capturing an id.
     */
    private UnbindThirdPartyPopupWindow.OnUnbindClickListener unbindClickListener = () -> {
        showProgressDialog();
        getPassportService().unbind3rd(pendingThirdPartyId, unbindCallback);
    };

    /**
     * Chooses bind or unbind with the same lookups refreshBindInfo uses for the labels, so a row
     * that shows a nickname opens the unbind popup.
     */
    private void toggleThirdPartyBinding(int thirdPartyId) {
        pendingThirdPartyId = thirdPartyId;
        if (isThirdPartyBound(thirdPartyId)) {
            showUnbindPopup(thirdPartyId);
        } else {
            showProgressDialog();
            getPassportService().bind3rdParty(activity, thirdPartyId, bindCallback);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_settings;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_account;
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page().setPage("me-setting-account");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated.
        getAccountService().unregisterAccountListener(accountListener);
    }

    @Override
    public void onDestroyView() {
        // The popup is created lazily and may not exist; hiding it here keeps its window from
        // outliving the view.
        if (unbindPopup != null) {
            unbindPopup.hide();
        }
        super.onDestroyView();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // Cleared while paused and installed again in onResumeView, so the handler is set only
        // while the fragment is resumed.
        getPassportService().setSpecialRetCodeHandler(null);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        getPassportService().setSpecialRetCodeHandler(
                new WeakReference<>(requestCodeHandler)
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneText = (TextView) findViewById(R.id.text_phone);
        weixinNameText = (TextView) findViewById(R.id.text_weixin_name);
        qqNameText = (TextView) findViewById(R.id.text_qq_name);
        weiboNameText = (TextView) findViewById(R.id.text_weibo_name);

        findViewById(R.id.btn_change_phone).setOnClickListener(clickListener);
        findViewById(R.id.btn_bind_weixin).setOnClickListener(clickListener);
        findViewById(R.id.btn_bind_qq).setOnClickListener(clickListener);
        findViewById(R.id.btn_bind_weibo).setOnClickListener(clickListener);

        // refreshBindInfo runs first so that basicInfo is filled before any click or listener
        // callback reads it.
        refreshBindInfo();
        getAccountService().registerAccountListener(accountListener);
    }

    final void refreshBindInfo() {
        basicInfo = getAccountService().getCurrentAccount().getBasicInfo();
        phoneText.setText(basicInfo.mPhone);

        // WeChat is looked up first under the id getKidThirdId maps 4 to, then under the raw id 4,
        // so a binding stored under either id shows its nickname.
        int thirdPartyId = getPassportService().getKidThirdId(4);
        Account.ThirdPartyUserInfo wxInfo = findThirdPartyInfo(thirdPartyId);
        if (wxInfo == null) {
            wxInfo = findThirdPartyInfo(4);
        }
        weixinNameText.setText(wxInfo == null ? getString(R.string.user_not_bind) :
                wxInfo.thirdpartyNickname);

        // QQ is looked up only under its mapped id, with no fallback to the raw id.
        thirdPartyId = getPassportService().getKidThirdId(2);
        Account.ThirdPartyUserInfo qqInfo = findThirdPartyInfo(thirdPartyId);
        qqNameText.setText(qqInfo == null ? getString(R.string.user_not_bind) :
                qqInfo.thirdpartyNickname);

        Account.ThirdPartyUserInfo weiboInfo = findThirdPartyInfo(1);
        weiboNameText.setText(weiboInfo == null ? getString(R.string.user_not_bind) :
                weiboInfo.thirdpartyNickname);
    }

    /**
     * Any id other than 4 or 2 falls through to the Weibo hint.
     */
    private String getBindHint(int thirdPartyId) {
        switch (thirdPartyId) {
            case 4:
                return getString(R.string.module_account_unbind_weixin_hint);
            case 2:
                return getString(R.string.module_account_unbind_qq_hint);
            default:
                return getString(R.string.module_account_unbind_weibo_hint);
        }
    }

    private Account.ThirdPartyUserInfo findThirdPartyInfo(int thirdPartyId) {
        // A null bindStatus means no bindings, so every row reads as not bound.
        if (basicInfo.bindStatus == null) {
            return null;
        }
        for (Account.ThirdPartyUserInfo info : basicInfo.bindStatus) {
            if (thirdPartyId == info.thirdpartyId) {
                return info;
            }
        }
        return null;
    }

    private boolean isThirdPartyBound(int thirdPartyId) {
        // WeChat counts as bound if either the mapped id or the raw id 4 has an entry, matching
        // the label logic.
        if (thirdPartyId == 4) {
            int kidId = getPassportService().getKidThirdId(4);
            return findThirdPartyInfo(kidId) != null || findThirdPartyInfo(4) != null;
        }
        // Weibo is shown under the raw id 1, so it counts as bound under that id.
        if (thirdPartyId == 1) {
            return findThirdPartyInfo(1) != null;
        }
        // Any other id, here QQ (2), is checked only under its mapped id.
        int kidId = getPassportService().getKidThirdId(thirdPartyId);
        return findThirdPartyInfo(kidId) != null;
    }

    private void showUnbindPopup(int thirdPartyId) {
        // Built once and reused; only the message changes on each call.
        if (unbindPopup == null) {
            unbindPopup = new UnbindThirdPartyPopupWindow(activity);
            unbindPopup.setOnUnbindClickListener(unbindClickListener);
        }
        unbindPopup.setMessage(getBindHint(thirdPartyId));
        unbindPopup.show();
    }
}
