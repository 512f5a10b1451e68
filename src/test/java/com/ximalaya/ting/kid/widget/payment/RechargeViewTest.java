package com.ximalaya.ting.kid.widget.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.paid.PaidAlbumFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.Before;
import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

/**
 * J98 Xi-point recharge, opened from My purchases' recharge button by a returning signed-in user.
 * Offline the recharge SKUs never load, so no order can be placed.
 */
public class RechargeViewTest extends ScreenFixture {

    private static final long UID = 5_200_098L;

    /** A returning user's device: privacy agreed to and the account saved on an earlier run. */
    @Before
    @Override
    public void startMain() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restoreSignedInAccount(savedAccount(UID), new Child().setId(34L).setName("Kiki"));
        super.startMain();
    }

    /** J98: the recharge sheet opens; offline its SKU list fails, showing the error state only. */
    @Test
    public void rechargeButtonOpensSheetThatShowsLoadErrorOffline() {
        SchemaController.jump(main, "itingkid://wireless/me_paid");
        PaidAlbumFragment page = awaitTop(PaidAlbumFragment.class);
        page.requireView().findViewById(R.id.tv_recharge).performClick();
        PopupWindow popup = shadowOf(TingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(String.valueOf(popup), popup != null && popup.isShowing());
        RechargeView recharge = popup.getContentView().findViewById(R.id.recharge_view);
        View error = recharge.findViewById(R.id.grp_error);
        assertTrue(await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.grp_content).getVisibility());
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.grp_loading).getVisibility());
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.payment_mode_view).getVisibility());
    }
}
