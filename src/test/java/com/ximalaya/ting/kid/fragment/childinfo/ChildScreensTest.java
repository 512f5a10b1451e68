/*
 * Robolectric tests that drive the real MainActivity's child screens by tapping views and idling
 * the looper, then check which fragment or dialog is showing. Each test starts from a fresh
 * activity and account service built in setUp. Dialogs are found through AppScreens.shown, and
 * buttons through their visible label with findText. One test reads AccountManager's private
 * listener set by reflection to check that closing a screen leaves its size unchanged.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;
import com.ximalaya.ting.kid.widget.dialog.PrivacyRejectConfirmDialog;
import com.ximalaya.ting.kid.widget.dialog.baby.BabyAddDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Child screens: J20 default-child onboarding, J21 add a child, J22 child manager, J23 edit child.
 * Signed out throughout (ChildSwitchScreensTest signs in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChildScreensTest {

    private MainActivity activity;
    private AccountService accounts;

    @Before
    public void setUp() {
        // startMain also clears the application's record of started activities, so nextStarted
        // later sees only the intents a test itself causes.
        activity = AppScreens.startMain();
        accounts = TingApplication.getInstance().getServiceManager().getAccountService();
    }

    /** J20: a first start has no default child, so the home screen asks for sex and birthday under its title; create waits for both. */
    @Test
    public void firstStartAsksForTheDefaultChild() {
        // On a first start the account service has no default child yet, so this is null until the
        // onboarding form creates one.
        assertEquals(null, accounts.getDefaultChild());
        BaseFragment top = activity.getTopFragment();
        assertTrue("top is " + top, top instanceof InputDefaultChildFragment);
        assertEquals(activity.getString(R.string.settings_children),
                ((TextView) top.getView().findViewById(R.id.tv_title)).getText().toString());
        // Create is disabled before either sex or birthday is picked; after the male tap the test
        // checks only that the two sex buttons are mutually exclusive.
        assertFalse(top.getView().findViewById(R.id.btn_create).isEnabled());

        top.getView().findViewById(R.id.btn_male).performClick();
        assertTrue(top.getView().findViewById(R.id.btn_male).isSelected());
        assertFalse(top.getView().findViewById(R.id.btn_female).isSelected());
    }

    /** J20: declining the consent asks once more before leaving; going back shows the consent again. */
    @Test
    public void declinedConsentAsksAgainBeforeLeaving() {
        // The consent dialog stays open after startMain, so its negative button can be tapped
        // straight away.
        AppScreens.shown(activity, PrivacyPolicyDialog2.class).getDialog().findViewById(R.id.button_negative).performClick();
        // The idle runs the pending dialog transaction; without it the confirm dialog would not
        // yet be in the fragment manager.
        AppScreens.idle();
        PrivacyRejectConfirmDialog confirm = AppScreens.shown(activity, PrivacyRejectConfirmDialog.class);
        assertNotNull(confirm);

        confirm.getDialog().findViewById(R.id.button_positive).performClick();
        AppScreens.idle();
        // After the confirm's positive button, the confirm is gone and the consent dialog is still
        // shown.
        assertEquals(null, AppScreens.shown(activity, PrivacyRejectConfirmDialog.class));
        assertNotNull(AppScreens.shown(activity, PrivacyPolicyDialog2.class));
    }

    /** J22 + J21: the manager's add button shows the notice dialog; its confirm opens step one of adding a child. */
    @Test
    public void addChildGoesThroughNoticeToChildForm() {
        BaseFragment manager = AppScreens.open(activity, new Intent(activity, ChildManagerFragment.class));
        assertTrue(manager instanceof ChildManagerFragment);
        // The whole window is searched for a visible text equal to the add label, rather than
        // looking the button up by id.
        View add = findText(activity.getWindow().getDecorView(), activity.getString(R.string.lbl_add));
        assertNotNull(add);

        add.performClick();
        AppScreens.idle();
        BabyAddDialog dialog = AppScreens.shown(activity, BabyAddDialog.class);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        AppScreens.idle();

        BaseFragment form = activity.getTopFragment();
        assertTrue("top is " + form, form instanceof InputChildInfoFragment);
        assertFalse(form.getView().findViewById(R.id.btn_next).isEnabled());
    }

    /** J22: closing the child manager must stop it hearing child changes (no listener left behind). */
    @Test
    public void closedChildManagerLeavesNoChildrenListener() throws Exception {
        // The count is taken first because other listeners may already be registered; the test
        // compares sizes, not emptiness.
        int before = childrenListeners().size();
        BaseFragment manager = AppScreens.open(activity, new Intent(activity, ChildManagerFragment.class));
        assertTrue(manager instanceof ChildManagerFragment);
        // commitNow removes the fragment synchronously, and the idle that follows lets its
        // teardown callbacks finish before the count is read.
        activity.getSupportFragmentManager().beginTransaction().remove(manager).commitNow();
        AppScreens.idle();
        assertEquals(before, childrenListeners().size());
    }

    /** J23: the edit-child deep link asks a signed-out user to log in instead of opening the child. */
    @Test
    public void editChildLinkSignedOutOpensLogin() {
        // A default child is added first; the link is then followed while no account is signed in.
        accounts.addDefaultChild(new Child());
        AppScreens.idle();
        SchemaController.jump(activity, "itingkid://open/edit_child_info");
        AppScreens.idle();
        assertFalse(activity.getTopFragment() instanceof ChildInfoFragment);
        // Login is started as a separate activity through Android, not pushed as a fragment, so it
        // is read from the started-activity record.
        Intent next = AppScreens.nextStarted(activity);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> childrenListeners() throws Exception {
        // The field is read by name through reflection; if it is renamed this throws
        // NoSuchFieldException instead of failing an assertion.
        Field field = AccountManager.class.getDeclaredField("childrenListeners");
        field.setAccessible(true);
        return (Set<Object>) field.get(AccountManager.getInstance());
    }

    static View findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never visited
        // even if they are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters, so styled or spanned text still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked last to first, so when two views carry the label, the one later
            // in drawing order (by default drawn on top) is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
