package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.widget.popup.UnbindThirdPartyPopupWindow;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/**
 * J17 Account bindings (the built copy, fragment/childinfo/AccountSettingsFragment.kt). The user is
 * a returning one: the account an earlier sign-in saved is read back from the app's own store.
 * The third-party bind SDKs are stand-ins; only the screen's handling of their answers is tested.
 */
public class AccountSettingsFragmentTest extends ScreenFixture {

    private static final long UID = 5_200_001L;
    private static final int WEIBO = 1;
    private static final int QQ_THIRD_ID = 26; // PassportServiceImpl's login-flag table: QQ (2) -> 26

    private Account account;

    /**
     * A returning user's device: privacy was agreed to and the account saved on an earlier run
     * (AccountManager's own files, read back as at start).
     */
    @Before
    @Override
    public void startMain() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restartPassport();
        account = savedAccount(UID);
        account.getBasicInfo().mPhone = "138****5678";
        account.getBasicInfo().bindStatus = new ArrayList<>();
        restoreSignedInAccount(account, new Child().setId(31L).setName("Kiki"));
        super.startMain();
        // ClickFilter keeps the last passed click of an earlier test, whose clock ran further.
        allowClicks();
    }

    private void bind(int thirdPartyId, String nickname) {
        Account.ThirdPartyUserInfo bound = new Account.ThirdPartyUserInfo();
        bound.thirdpartyId = thirdPartyId;
        bound.thirdpartyNickname = nickname;
        AccountManager.getInstance().getAccount().getBasicInfo().bindStatus.add(bound);
    }

    /** Settings' account row opens the bindings page, as the app does. */
    private AccountSettingsFragment openBindings() {
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        settings.getView().findViewById(R.id.btn_account_setting).performClick();
        return awaitTop(AccountSettingsFragment.class);
    }

    /** J17: the page shows the saved phone number, the QQ nickname as bound, Weibo as not bound. */
    @Test
    public void showsPhoneAndBindings() {
        bind(QQ_THIRD_ID, "QQ Kiki");
        View page = openBindings().getView();

        assertEquals("138****5678", text(page, R.id.tvPhone));
        assertEquals("QQ Kiki", text(page, R.id.tvQQBindInfo));
        assertTrue(((CompoundButton) page.findViewById(R.id.tglQQ)).isChecked());
        assertEquals(string(R.string.lbl_unbind), text(page, R.id.tvWeiboBindInfo));
        assertFalse(((CompoundButton) page.findViewById(R.id.tglWeibo)).isChecked());
        assertEquals(View.GONE, page.findViewById(R.id.clWechat).getVisibility());
    }

    /** A failed QQ bind (the SDK refuses authorisation) shows its message and leaves QQ unbound. */
    @Test
    public void failedBindShowsMessageAndRedrawsToggle() {
        View page = openBindings().getView();
        page.findViewById(R.id.tglQQ).performClick();
        await(() -> lastToastText() != null);

        assertEquals("授权失败", lastToastText());
        assertFalse(((CompoundButton) page.findViewById(R.id.tglQQ)).isChecked());
        assertEquals(string(R.string.lbl_unbind), text(page, R.id.tvQQBindInfo));
    }

    /** A bound QQ asks before unbinding; a failed unbind keeps it shown as bound. */
    @Test
    public void confirmedUnbindThatFailsKeepsBinding() {
        bind(QQ_THIRD_ID, "QQ Kiki");
        View page = openBindings().getView();
        page.findViewById(R.id.tglQQ).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof UnbindThirdPartyPopupWindow && popup.isShowing());

        popup.getContentView().findViewById(R.id.btn_unbind).performClick();
        await(() -> lastToastText() != null);

        assertNotNull(lastToastText());
        assertTrue(((CompoundButton) page.findViewById(R.id.tglQQ)).isChecked());
        assertEquals("QQ Kiki", text(page, R.id.tvQQBindInfo));
    }

    /** The toggle shows Weibo as bound, so tapping it must ask to unbind, not start another bind. */
    @Test
    public void boundWeiboAsksToUnbind() {
        bind(WEIBO, "Weibo Kiki");
        View page = openBindings().getView();
        assertTrue(((CompoundButton) page.findViewById(R.id.tglWeibo)).isChecked());

        page.findViewById(R.id.tglWeibo).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof UnbindThirdPartyPopupWindow && popup.isShowing());
    }

    /** Signed out while open (the session expired elsewhere): the page has nothing to show and closes. */
    @Test
    public void closesWhenAccountIsSignedOut() {
        openBindings();
        AccountManager.getInstance().logout(null);

        assertTrue(await(() -> !(main.getTopFragment() instanceof AccountSettingsFragment)));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(TingApplication.getInstance()).getLatestPopupWindow();
    }

}
