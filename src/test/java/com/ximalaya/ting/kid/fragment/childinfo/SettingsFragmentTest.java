package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragment.DownloadQualityFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.widget.dialog.ExitLoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J34 settings (the built copy, fragment/childinfo), with the screens it leads to: J17 account
 * settings and J19 logout. Sign-in fails in this build, so the account is always signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class SettingsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppScreens.startMain();
    }

    private BaseFragment openSettings() {
        return AppScreens.open(activity, new Intent(activity, SettingsFragment.class));
    }

    /** J34: signed out, settings offer sign-in instead of account, children and logout;  */
    @Test
    public void signedOutSettingsOfferOnlyLogin() {
        BaseFragment settings = openSettings();
        assertTrue(settings instanceof SettingsFragment);
        View root = settings.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.grp_login).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.grp_account).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.grp_children).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_logout).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.tv_version)).getText().toString().startsWith("v"));
    }

    /** J34: the entries are labelled rows, one below another; test mode stays hidden outside the debug build. */
    @Test
    public void entriesAreLabelledRowsOneBelowAnother() {
        View root = openSettings().getView();
        assertTrue(com.ximalaya.ting.kid.fragment.ScreenFixture.texts(root).containsAll(
                java.util.Arrays.asList("用户协议", "隐私政策", "清除缓存", "登录")));
        View agreement = root.findViewById(R.id.btn_agreement);
        assertTrue(agreement.getHeight() > 0 && root.findViewById(R.id.btn_privacy).getTop() >= agreement.getBottom());
        assertEquals(View.GONE, root.findViewById(R.id.btn_test_mode).getVisibility());
    }

    /** Opened from an error page, the sign-in row only logs and opens nothing. */
    @Test
    public void loginFromErrorPageOpensNothing() {
        Intent intent = new Intent(activity, SettingsFragment.class);
        intent.putExtra("key_from_error_page", true);
        BaseFragment settings = AppScreens.open(activity, intent);

        settings.getView().findViewById(R.id.btn_login).performClick();
        AppScreens.idle();
        assertEquals(null, AppScreens.nextStarted(activity));
    }

    /** The app's deep link to settings reaches the same screen (a default child is needed for any link). */
    @Test
    public void deepLinkOpensSettings() {
        com.ximalaya.ting.kid.TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new com.ximalaya.ting.kid.domain.model.account.Child());
        SchemaController.jump(activity, "itingkid://wireless/me_setting");
        AppScreens.idle();
        assertTrue(activity.getTopFragment() instanceof SettingsFragment);
    }

    /** The download-quality row (shown when downloads are open) opens the quality screen. */
    @Test
    public void downloadQualityRowOpensQualityScreen() {
        BaseFragment settings = openSettings();
        View row = settings.getView().findViewById(R.id.btn_download_quality);
        if (row.getVisibility() != View.VISIBLE) {
            return; // downloads closed by the server flag: the row is hidden, nothing to open
        }
        row.performClick();
        AppScreens.idle();
        assertTrue(activity.getTopFragment() instanceof DownloadQualityFragment);
    }

}
