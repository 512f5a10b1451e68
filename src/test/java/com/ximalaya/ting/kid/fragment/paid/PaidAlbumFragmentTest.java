package com.ximalaya.ting.kid.fragment.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.payment.xipoint.XiPointViewModel;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.viewmodel.album.PaidAlbumViewModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * J32 My purchases, for a returning signed-in user (the account an earlier sign-in saved is read
 * back from the app's own store).
 */
public class PaidAlbumFragmentTest extends ScreenFixture {

    private static final long UID = 5_200_003L;

    /** A returning user's device: privacy agreed to and the account saved on an earlier run. */
    @Before
    @Override
    public void startMain() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restoreSignedInAccount(savedAccount(UID), new Child().setId(33L).setName("Kiki"));
        super.startMain();
    }

    /**
     * J32: signed in, the purchases link opens the page itself instead of asking to log in.
     * Offline, every load fails (albums and balance at once, PEP books always): the page renders
     * its empty list, i.e. the empty view with its go-and-listen button.
     */
    @Test
    public void signedInUserOpensPurchasesWithoutLogin() throws InterruptedException {
        SchemaController.jump(main, "itingkid://wireless/me_paid");
        PaidAlbumFragment page = awaitTop(PaidAlbumFragment.class);
        assertEquals(string(R.string.paid_album), texts(page.getView()).get(0));
        assertEquals(null, shadowOf(TingApplication.getInstance()).getNextStartedActivity());

        // No network fails both requests at once, inside the page's enter animation: hold the
        // clock until both failures have come back, then let the page settle.
        PaidAlbumViewModel albums = ViewModelProviders.of(page).get(PaidAlbumViewModel.class);
        XiPointViewModel balance = XiPointViewModel.getInstance();
        for (int i = 0; i < 200 && !(albums.getPaidAlbums().getValue() != null
                && albums.getPaidAlbums().getValue().getError() != null
                && balance.getXiPointLiveData().getValue().isError()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View empty = page.getView().findViewById(R.id.empty_view);
        assertTrue(await(empty::isShown));
        assertEquals(View.GONE, page.getView().findViewById(R.id.recycler_view).getVisibility());
        assertEquals(Collections.singletonList(string(R.string.lbl_go_and_listen)), texts(empty));
    }
}
