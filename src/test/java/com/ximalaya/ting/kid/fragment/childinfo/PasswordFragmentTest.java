package com.ximalaya.ting.kid.fragment.childinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J18: the set-password and change-password forms (the built copies in fragment/childinfo). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PasswordFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppScreens.startMain();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Set password: confirm waits for both fields; a matching pair locks the form against later edits. */
    @Test
    public void matchingPasswordsLockTheSetForm() {
        BaseFragment form = AppScreens.open(activity, new Intent(activity, SetPasswordFragment.class));
        View root = form.getView();
        View confirm = root.findViewById(R.id.btn_confirm);
        type(root, R.id.txt_password, "abc12345");
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_password_2, "abc12345");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_password_2, "abc123456");
        assertFalse(confirm.isEnabled());
    }

    /** Change password: all three fields are needed, and a mismatch is reported and leaves confirm usable. */
    @Test
    public void mismatchOnResetFormIsReported() {
        BaseFragment form = AppScreens.open(activity, new Intent(activity, ResetPasswordFragment.class));
        View root = form.getView();
        View confirm = root.findViewById(R.id.btn_confirm);
        type(root, R.id.txt_password, "abc12345");
        type(root, R.id.txt_password_2, "abc99999");
        assertFalse(confirm.isEnabled());
        type(root, R.id.txt_old_password, "old");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        AppScreens.idle();
        assertEquals(activity.getString(R.string.t_password_is_not_same), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isEnabled());
    }
}
