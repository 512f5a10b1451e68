package com.ximalaya.ting.kid.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J3: back on the home asks whether to leave the app. */
public class ExitAppDialogTest extends ScreenFixture {

    /** The prompt shows its question, its two buttons' words and a close control, which closes it. */
    @Test
    public void backOnTheHomeShowsTheWordedExitPrompt() {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAppDialog && dialog.isShowing());
        View content = dialog.findViewById(R.id.btn_confirm).getRootView();
        assertTrue(texts(content).containsAll(Arrays.asList("确定要退出吗？", "退出", "再听一会")));
        ImageView close = dialog.findViewById(R.id.btn_close);
        assertTrue(close.isShown() && close.getDrawable() != null);

        close.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
