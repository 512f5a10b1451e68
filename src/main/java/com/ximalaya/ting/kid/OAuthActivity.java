package com.ximalaya.ting.kid;

import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.kid.common.OAuthController;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.fragment.oauth.SsoAuthFragment;

/**
 * Host of SsoAuthFragment when another app asks for access: the request's extras carry the keys
 * SsoAuthInfo.parseBundleData reads, and the granted token goes back as this activity's result.
 */
public class OAuthActivity extends KidActivity implements OAuthController {

    private SsoAuthInfo authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        authInfo = SsoAuthInfo.parseBundleData(extras == null ? new Bundle() : extras);
        if (savedInstanceState == null) {
            startFragment(new Intent(this, SsoAuthFragment.class));
        }
    }

    @Override
    public SsoAuthInfo getSsoAuthInfo() {
        return authInfo;
    }

    @Override
    public void setAccessToken(SsoAuth2AccessToken accessToken) {
        setResult(RESULT_OK, new Intent().putExtras(accessToken.getAuthBundle()));
    }
}
