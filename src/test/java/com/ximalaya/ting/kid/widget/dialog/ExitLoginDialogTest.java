package com.ximalaya.ting.kid.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceRecorder;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.exception.quota.QuotaException;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/**
 * J19 Logout: ExitLoginDialog from settings, and LogoutReporter when the server ends the session.
 * The user is a returning one: the account an earlier sign-in saved is read back from the app's
 * own store.
 */
public class ExitLoginDialogTest extends ScreenFixture {

    private static final long UID = 5_200_002L;
    private static final long DAY = 24L * 3600 * 1000;

    private DataStore store;
    private Account account;

    /**
     * A returning user's device: privacy was agreed to and the account saved on an earlier run
     * (AccountManager's own files, read back as at start), signed in three days ago.
     */
    @Before
    @Override
    public void startMain() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        account = savedAccount(UID);
        account.getBasicInfo().accessToken = savedToken(System.currentTimeMillis() - 3 * DAY - 60_000);
        restoreSignedInAccount(account, new Child().setId(32L).setName("Kiki"));
        store = new DataStore(TingApplication.getAppContext());
        super.startMain();
        // ClickFilter keeps the last passed click of an earlier test, whose clock ran further.
        allowClicks();
    }

    /** Settings' logout button shows the dialog and returns it with the settings page. */
    private ExitLoginDialog askToLogout(SettingsFragment settings) {
        settings.getView().findViewById(R.id.btn_logout).performClick();
        ExitLoginDialog[] dialog = new ExitLoginDialog[1];
        assertTrue(await(() -> (dialog[0] = child(main.getSupportFragmentManager(), ExitLoginDialog.class)) != null));
        return dialog[0];
    }

    private static String title(ExitLoginDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString();
    }

    /** J19: confirming logout signs the user out; the saved account is gone, settings offer sign-in. */
    @Test
    public void confirmLogsOutAndForgetsSavedAccount() {
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        ExitLoginDialog dialog = askToLogout(settings);
        assertEquals(string(R.string.exit_login_tips), title(dialog));

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        await(() -> settings.getView().findViewById(R.id.grp_login).getVisibility() == View.VISIBLE);

        assertFalse(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());
        assertNull(store.getObject("current_account"));
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.grp_login).getVisibility());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.btn_logout).getVisibility());
    }

    /** A VIP is warned that membership benefits stop with logout. */
    @Test
    public void vipIsWarnedAboutBenefits() {
        AccountManager.getInstance().getAccount().setVipType(1);
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));

        assertEquals(string(R.string.exit_login_tips_vip), title(askToLogout(settings)));
    }

    /** Cancel keeps the user signed in and (for a non-VIP) offers the recommendation dialog. */
    @Test
    public void cancelKeepsSignedInAndRecommends() {
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        askToLogout(settings).getView().findViewById(R.id.btn_cancel).performClick();

        assertTrue(await(() -> child(main.getSupportFragmentManager(), RecommendDialog.class) != null));
        assertTrue(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());
        assertNull(child(main.getSupportFragmentManager(), ExitLoginDialog.class));
    }

    /** J19 LogoutReporter: a session the server ended is reported with user, days signed in and API, then signed out. */
    @Test
    @SuppressWarnings("unchecked")
    public void expiredSessionIsReportedAndSignedOut() {
        TraceRecorder recorder = TraceRecorder.install(TingApplication.getAppContext());
        EventBus.getDefault().post(new QuotaException());
        await(() -> !TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());

        Map<String, String> props = null;
        for (Map<String, Object> event : recorder.events) {
            if (Integer.valueOf(TraceEventId.STATISTICAL_API_LOGOUT.getEventId()).equals(event.get("metaId"))) {
                props = (Map<String, String>) event.get("props");
            }
        }
        assertNotNull("no logout report in " + recorder.events, props);
        assertEquals(String.valueOf(UID), props.get("extValue"));
        assertEquals("3", props.get("extVal3"));
        assertTrue(props.get("extVal4"), props.get("extVal4").contains("\"logoutApi\":\"MainApiLogout\""));
        assertFalse(TingApplication.getInstance().getServiceManager().getAccountService().hasLogin());
    }
}
