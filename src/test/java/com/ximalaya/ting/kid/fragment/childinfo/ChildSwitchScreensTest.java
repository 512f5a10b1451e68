/*
 * Drives the main activity through the child manager screen for a signed-in account. It adds two
 * children, each through the add dialog's notice, the sex-and-birthday form and the name form, and
 * then taps one row to switch the selected child. After each step the test reads the
 * AccountService fetched in setUp to see which child is selected. It finds RecyclerView rows by
 * their shown name to check each row's check mark. StandInServer is started once before any test,
 * and each test starts its own MainActivity through AppScreens.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.widget.dialog.baby.BabyAddDialog;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * J21 + J22 for a signed-in user whose children the servers' stand-in keeps; a class of its own,
 * as the signed-in account outlives the test in the app's singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class ChildSwitchScreensTest {

    // Runs once for the whole class, so the server is already up when setUp starts the main
    // activity for each test.
    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    private MainActivity activity;
    private AccountService accounts;

    @Before
    public void setUp() {
        activity = AppScreens.startMain();
        // The account service comes from the application's service manager. It is the same
        // instance the screens change, so it reflects selections made through the UI.
        accounts = TingApplication.getInstance().getServiceManager().getAccountService();
    }

    /**
     * J21 + J22 signed in: each child added through the two forms is kept by the server and
     * listed in the manager (the last added selected); tapping the other one switches to it and
     * moves the check mark.
     */
    @Test
    public void signedInUserAddsChildrenAndSwitchesBetweenThem() {
        PrivacyService.INSTANCE.grantPrivacy();
        Account account = ScreenFixture.signedInAccount("13800062001");
        ScreenFixture.restoreSignedInAccount(account, null);
        // The returned fragment is kept so later checks can test by identity that the manager is
        // back on top once the add forms have closed.
        BaseFragment manager = AppScreens.open(activity, new Intent(activity, ChildManagerFragment.class));
        // The order matters: the child added last ("Momo") is the one expected to be selected
        // afterwards.
        addChild("Lulu");
        addChild("Momo");
        // The condition is polled rather than checked once. It passes only when the manager is the
        // top fragment again and both names are found in its view.
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() == manager
                && ChildScreensTest.findText(manager.getView(), "Lulu") != null && ChildScreensTest.findText(manager.getView(), "Momo") != null));
        assertEquals("Momo", accounts.getSelectedChild().getName());

        View lulu = ChildScreensTest.findText(manager.getView(), "Lulu");
        // findText returns the text view itself, but the click listener sits on an ancestor. The
        // loop climbs parents until it reaches one with a listener. If no ancestor has one, the
        // walk reaches a parent that is not a View and the cast throws.
        while (!lulu.hasOnClickListeners()) {
            lulu = (View) lulu.getParent();
        }
        lulu.performClick();
        // Runs the work the click posted, so the selection change has happened before the account
        // service is read.
        AppScreens.idle();
        assertEquals("Lulu", accounts.getSelectedChild().getName());
        // The check mark follows the switch.
        RecyclerView list = manager.getView().findViewById(R.id.recyclerView);
        // The selected row shows its check mark as VISIBLE. The other row keeps it INVISIBLE, so
        // it still holds its space but is not drawn.
        assertEquals(View.VISIBLE, row(list, "Lulu").findViewById(R.id.img_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Momo").findViewById(R.id.img_selected).getVisibility());
    }

    /** The manager's add button, its notice, sex and birthday, then the name. */
    private void addChild(String name) {
        // The add label is looked up in the whole window's decor view, not only in the manager's
        // view.
        ChildScreensTest.findText(activity.getWindow().getDecorView(), activity.getString(R.string.lbl_add)).performClick();
        AppScreens.idle();
        // Confirming the BabyAddDialog notice is what opens the sex-and-birthday form read next.
        AppScreens.shown(activity, BabyAddDialog.class).getView().findViewById(R.id.btnConfirm).performClick();
        AppScreens.idle();
        View form = activity.getTopFragment().getView();
        form.findViewById(R.id.btn_male).performClick();
        ((DatePicker) form.findViewById(R.id.datePicker)).setDate(2020, 5, 1);
        // The next button is expected to become enabled only after both sex and birthday are set,
        // so its state is polled.
        assertTrue(ScreenFixture.await(() -> form.findViewById(R.id.btn_next).isEnabled()));
        form.findViewById(R.id.btn_next).performClick();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() instanceof EnterChildNameFragment));
        View names = activity.getTopFragment().getView();
        ((TextView) names.findViewById(R.id.txt_name)).setText(name);
        names.findViewById(R.id.btn_next).performClick();
        // Waits until neither the name form nor the sex-and-birthday form is on top, which means
        // the add flow has finished.
        assertTrue(ScreenFixture.await(() -> !(activity.getTopFragment() instanceof EnterChildNameFragment)
                && !(activity.getTopFragment() instanceof InputChildInfoFragment)));
    }

    // Scans only the RecyclerView's currently attached child views, so a row outside the laid-out
    // area is not found. contentEquals compares the name with the row's CharSequence text. A
    // missing row fails the test with an AssertionError naming it.
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.txt_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
