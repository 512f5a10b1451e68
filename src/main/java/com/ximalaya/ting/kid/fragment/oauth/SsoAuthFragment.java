/*
 * Shows a single-sign-on authorisation page for a third-party app. Before the page is shown, it
 * asks the account service for that app's info, using the auth info that the host activity
 * supplies as an OAuthController. The authorise button shows a progress dialog and calls doSsoAuth
 * with that auth info and the held scopes. The resulting token goes back to the host through
 * saveAccessToken. Pressing back finishes the whole host activity.
 */
package com.ximalaya.ting.kid.fragment.oauth;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.common.OAuthController;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoThirdAppInfo;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.widget.SsoScopeView;

import java.util.List;

public class SsoAuthFragment extends AnalyticFragment {
    /**
     * One listener handles both the cancel header and the authorise button.
     */
    private View.OnClickListener clickListener = new SsoAuthClickListener(this);

    private TingService.Callback<SsoThirdAppInfo> thirdAppCallback =
            new ThirdAppInfoCallback(this);

    TingService.Callback<List<SsoScopeInfo>> scopeCallback =
            new ScopeCallback(this);

    private TingService.Callback<SsoAuth2AccessToken> tokenCallback = new TokenCallback(this);

    TextView headerView;

    ImageView logoView;
    TextView titleView;
    SsoScopeView scopeView;

    /**
     * Sent unchanged to doSsoAuth; while it has not been assigned it is null, and that null is
     * what gets passed.
     */
    List<SsoScopeInfo> scopeInfos;

    final void authorize() {
        showProgressDialog();
        getAccountService().doSsoAuth(
                getAuthInfo(),
                scopeInfos,
                tokenCallback
        );
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_sso_auth;
    }

    final SsoAuthInfo getAuthInfo() {
        // Returns null when the host is not an OAuthController, and callers pass that null
        // straight to the account service.
        return activity instanceof OAuthController ?
                ((OAuthController) activity).getSsoAuthInfo() :
                null;
    }

    @Override
    protected void onBeforeShow() {
        // Runs before the page is shown, so the third-party app's info is requested each time it
        // is about to appear.
        getAccountService().getSsoThirdAppInfo(
                getAuthInfo(),
                thirdAppCallback
        );
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        // Returning true marks the back press as handled after the activity is finished.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with a null parent, so layout attributes on the header's root are not applied
        // here.
        headerView = (TextView) getLayoutInflater().inflate(R.layout.view_title_cancel, null);
        headerView.setOnClickListener(clickListener);
        setBackgroundIfNone(headerView);

        findView(R.id.btn_authorize).setOnClickListener(clickListener);
        logoView = findView(R.id.iv_logo);
        titleView = findView(R.id.tv_title2);
        scopeView = findView(R.id.scope_view);
    }

    void saveAccessToken(SsoAuth2AccessToken accessToken) {
        // If the host is not an OAuthController, the token is dropped.
        if (this.activity instanceof OAuthController) {
            ((OAuthController) this.activity).setAccessToken(accessToken);
        }
    }
}
